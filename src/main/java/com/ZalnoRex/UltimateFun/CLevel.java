/*
 * Holds the static state that the shell and the level share: run flags, the game view's size, a
 * synchronized map of level variables keyed by number, resource and image loading, and the sound
 * shutdown. Request threads write their results with setVariable, and the game reads them back
 * with readVariable. openResource feeds loadResource, and loadResource feeds drawImage. shutdown
 * hands all its work to SoundPlayer's static players.
 */
package com.ZalnoRex.UltimateFun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.SoundPlayer;

/**
 * What the shell reads of the running level: its flags, the game view's size, its variables, its
 * resources and images. The level sets the flags; everything starts false or 0.
 */
public class CLevel {
    public static boolean menuEnabled=false;
    public static boolean uiPending=false;
    public static boolean turnedOrientation=false;
    public static boolean sensorRotation=false;
    public static int resourceMode=0;
    /** size of the game view, set by AppContext when its size changes */
    public static int viewWidth=0,viewHeight=0;
    /** the running level */
    public static final CLevel game=new CLevel();

    /** the level variables; Facebook requests report into them from their own threads */
    private static final Map<Integer,Object> variables=
            Collections.synchronizedMap(new HashMap<Integer,Object>());

    /** replaces every occurrence of from in text */
    public static String replace(String text,String from,String to){
        // String.replace matches from literally, with no regular expression, so replace("a.b.c",
        // ".", "-") gives "a-b-c".
        return text.replace(from,to);
    }

    /**
     * The synchronized map makes each put from a request thread and each get from the game atomic.
     * A later call with the same index overwrites the earlier value, and a null value reads back
     * the same as an unset index.
     */
    public static void setVariable(int index,Object value){
        variables.put(index,value);
    }

    /** the value of a level variable, null while unset */
    public static Object readVariable(int index){
        return variables.get(index);
    }

    public static String toText(Object value){
        // Gives "" for null and toString() otherwise, so an Integer 2 becomes "2".
        return value==null?"":value.toString();
    }

    /** a level resource from the content prefix, else from the raw resources; null when missing */
    public static InputStream openResource(String name){
        // The content lookup is tried first, so a content resource hides a raw resource of the
        // same name.
        InputStream is=UltimateFun.instance.openContentResource(name);
        return is!=null?is:UltimateFun.instance.getResourceAsStream(name);
    }

    /** all bytes of the level resource name, null when missing */
    public static byte[] loadResource(String name,boolean flag){
        // A leading "/" is added, so "img3" is opened as "/img3". Try-with-resources closes the
        // stream on both paths, and a read error returns null just as a missing resource does.
        try(InputStream is=openResource("/"+name)){
            return is==null?null:is.readAllBytes();
        }catch(IOException exc){
            return null;
        }
    }

    /** draws level image number image with its top-left corner at (x, y) */
    public void drawImage(Canvas canvas,int image,int x,int y,boolean flag){
        // Image 3 is read from the resource "img3" and decoded again on every call.
        byte[] png=loadResource("img"+image,false);
        if(png==null)return;
        Bitmap bitmap=BitmapFactory.decodeByteArray(png,0,png.length);
        // decodeByteArray returns null for bytes it cannot decode, and then nothing is drawn. A
        // null Paint draws with default settings.
        if(bitmap!=null)canvas.drawBitmap(bitmap,x,y,null);
    }

    /** ends the level's sound: the background track and every effect stopped and released */
    public static void shutdown(int code){
        // The background track is stopped before it is released, and the field is set to null so
        // later checks see no player. Effect slots are only stopped here.
        SoundPlayer.stopBackground(0);
        if(SoundPlayer.bgPlayer!=null){
            SoundPlayer.bgPlayer.release();
            SoundPlayer.bgPlayer=null;
        }
        for(int i=0;i<SoundPlayer.effectPlayers.length;i++)SoundPlayer.stopEffect(i);
    }
}
