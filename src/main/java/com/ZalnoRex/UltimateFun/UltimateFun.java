/*
 * Hosts the app's single full-screen view in an Android activity and keeps its shared state in
 * static fields that other classes read and set. View changes from other threads become Bundle
 * messages to uiHandler. Setup runs through onCreate and initScreen, which must run before most
 * helpers here, since they use instance, uiHandler and rootLayout. The file also holds screen wake
 * locks by mode, finds raw resources with a language fallback, and runs the session, feed, like
 * and logout flows, with each outcome sent to ResultReporter under the caller's request id.
 * Accelerometer readings are normalised into static integers.
 */
package com.ZalnoRex.UltimateFun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.DataTable;
import unnamed.BrowserView;
import unnamed.ResultReporter;
import unnamed.RequestBuilder;
import unnamed.BrowserClient;
import unnamed.FacebookSession;
import unnamed.FeedLoader;
import unnamed.ResetBrightness;
import unnamed.WebAuthDialog;
import unnamed.MaxBrightness;
import unnamed.SetFlagOn;
import unnamed.SetFlagOff;
import unnamed.OffClickListener;
import unnamed.ApplyClickListener;
import unnamed.FeedRequestRunnable;
import unnamed.ProgressWebDialog;
import unnamed.ErrorCallback;
import unnamed.ProfileCallback;
import unnamed.UiHandler;
import unnamed.SoundPlayer;
import unnamed.IconCanvas;
import unnamed.HexUtil;
import unnamed.InputKeyListener;
import unnamed.LikeCallback;
import unnamed.ShowWebAuthRunnable;


public class UltimateFun
extends Activity
implements SensorEventListener {
    /**
     * Created in initScreen; onCreate, onPause, onResume and onDestroy drive its run state and its
     * stop flags.
     */
    public static AppContext appView;
    public static UltimateFun instance;
    public static boolean reservedFlag=false;
    public static Context context;
    /**
     * Key of the nested bundle that onCreate looks for in a restored state; if the restored state
     * lacks it, the app view gets run state 0.
     */
    private static String savedStateKey="RapidM-view";
    public static ViewGroup rootLayout=null;
    public static boolean reservedSwitch=true;
    public static boolean initialized=false;
    public static boolean reservedOption=true;
    public static SoundPlayer soundPlayer;
    public static boolean launched=true;
    public static String resourcePrefix="";
    /**
     * After initScreen both hold the portrait size, the same values as naturalWidth and
     * naturalHeight.
     */
    public static int screenWidth=0,screenHeight=0;
    public static boolean reservedMarker=false;
    public static double scaleX=1,scaleY=1;
    private static PowerManager powerManager;
    public static int reservedX,reservedY;
    private static int wakeLockMode=0;
    public static String customUserAgent;
    public static UiHandler uiHandler;
    public static String launchUrl=null;
    /**
     * naturalWidth is the shorter display side and naturalHeight the longer, swapped if needed in
     * initScreen; setOrientation compares the two to pick portrait or landscape.
     */
    public static int naturalWidth=0,naturalHeight=0;
    /**
     * Readable label that setOrientation writes next to each orientation request.
     */
    public static String orientationName="not defined";
    public static String webViewUserAgent=null;
    private static byte reservedByte=-1;
    private static boolean paused=false;
    public static String applyLabel="Apply";
    public static String cancelLabel="Cancel";
    public static String inputTitle="";
    /**
     * True from openBrowser to closeBrowser. While it is set, the back key goes to the browser
     * view and the options menu holds only the cancel item.
     */
    public static boolean browserShown=false;
    protected static PowerManager.WakeLock dimWakeLock;
    protected static PowerManager.WakeLock brightWakeLock;
    public static BrowserView browserView=null;
    public static EditText inputField=null;
    public static Button titleButton=null;
    public static View inputBackground=null;
    public static Button applyButton=null;
    public static Button cancelButton=null;
    public static LinearLayout reservedLayout=null;
    /**
     * Set by showInput once the input views are built and cleared by closeInput.
     */
    public static boolean inputShown=false;
    static boolean keyboardHidden=true;
    static boolean orientationNormal=true;
    static boolean orientationTurned=false;
    /**
     * Guard in closeInput: while a close is running, a second call does nothing, so the text is
     * stored and the views hidden only once.
     */
    public static boolean closingInput=false;
    final Activity activity = this;
    public static long feedTime=0;
    /**
     * Private preferences file that holds the app id, the access token and its expiry;
     * facebookLogin writes the app id and initFacebook reads all three.
     */
    public static String prefsName = "C4MFACEBOOK_PREFS";
    public static String appIdKey = "C4MFACEBOOK_APPID";
    /**
     * Stays null until initFacebook finds a stored app id. After that it is reused for the life of
     * the activity.
     */
    private FacebookSession facebookSession;

    /** data bundle for the attributes of a feed post (see FeedLoader) */
    public Bundle feedParams = new Bundle();

    /**
     * Stored together with dialogRequestId by showWebDialog before the dialog runnable is queued.
     */
    public static String dialogData;
    /** when set, the sign-in first asks the Facebook app's sign-on (see FeedRequestRunnable) */
    public static boolean featureEnabled=false;
    /**
     * Allows at most one feed post at a time. publishFeed sets it; feedFailed, onFBFeedCancelled
     * and setFeedPending clear it.
     */
    private static boolean feedPending=false;

    /**
     *  id of the pending Facebook request
     */
    private int feedRequestId;

    /**
     *  result status of Feed request (see {@link #getFeedResult()})
     */
    private int feedResult = 1;

    /**
     *  status of the recent login attempt
     *  (see {@link #getLoginState()})
     */
    private int loginState = 2;

    private static int sensorRange=100;
    /** accelerometer readout, scaled to -100..100 */
    public static int accelerationX=0;
    public static int accelerationY=0;
    public static int accelerationZ=0;
    /**
     * set once the accelerometer listener has been registered
     */
    private static boolean sensorStarted = false;

    /**
     * Created only together with facebookSession in initFacebook, so within this class it is null
     * exactly while no session exists.
     */
    private RequestBuilder requestRunner;
    /** sensor manager for the accelerometer */
    private static SensorManager sensorManager;
    /** accelerometer sensor */
    private static Sensor accelerometer;

    /** switches between the dim and the bright screen wake lock */
    public static void setScreenDimmed(boolean dimmed){
        // Both locks are made lazily from powerManager, which onCreate assigns before its first
        // call here, so this method must not run before onCreate.
        if(dimWakeLock==null)dimWakeLock=powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                                    "MySCREEN_DIM_WAKE_LOCK");
        if(brightWakeLock==null)brightWakeLock=powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
            "MySCREEN_BRIGHT_WAKE_LOCK");
        // onResume acquires the lock of the current mode again, so neither lock counts references:
        // one release always frees it.
        dimWakeLock.setReferenceCounted(false);
        brightWakeLock.setReferenceCounted(false);
        // wakeLockMode is 0 before any request, 1 while the bright lock is wanted and 2 while the
        // dim lock is wanted. Repeating the current mode returns early.
        if(dimmed&&wakeLockMode==2)return;
        if(!dimmed&&wakeLockMode==1)return;
        if(dimmed){
            wakeLockMode=2;
            try{
                appView.setKeepScreenOn(false);
                // The bright lock is not held on the first switch to dim.
                brightWakeLock.release();
            }catch(Throwable th){}
            try{dimWakeLock.acquire();}catch(Throwable th){}
            // The brightness runnable is posted only once the UI handler exists; during the first
            // onCreate uiHandler is still null and the post is skipped.
            if(uiHandler!=null)uiHandler.post(new ResetBrightness());
        }
        else{
            wakeLockMode=1;
            // Releasing a lock that is not held throws; it is caught so that the bright lock is
            // still acquired.
            try{dimWakeLock.release();}catch(Throwable th){}
            try{brightWakeLock.acquire();}catch(Throwable th){System.err.println("th "+th.toString());}
            if(uiHandler!=null)uiHandler.post(new MaxBrightness());
        }
    }

    /**
     * Unlike setScreenDimmed this does not check uiHandler, so it may only be called after
     * initScreen has created the handler.
     */
    public static void postScreenFlag(boolean on){
        if(on){
            uiHandler.post(new SetFlagOn());
        }else{
            uiHandler.post(new SetFlagOff());
        }
    }

    /**
     * setFlags(value, mask) changes only the fullscreen bit: value 0 clears it and shows the
     * status bar, the flag itself sets it and hides the bar. Needs instance, which onCreate sets
     * first.
     */
    public static void setStatusBarVisible(boolean visible){
        Window window=instance.getWindow();
        if(visible){
            window.setFlags(0,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

   /** adds a view to the root layout and brings it to front */
   public static void attachView(View view){
       try{
           rootLayout.addView(view);
           view.bringToFront();
           view.requestFocus();
           // For the text field the soft keyboard is forced open, because the field is attached in
           // response to an input request and needs typing at once.
           if(view!=null)if(view==UltimateFun.inputField){
               ((InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE)).
                                showSoftInput(UltimateFun.inputField,InputMethodManager.SHOW_FORCED);
           }
       }catch(Exception exc){}
    }

   /** removes a view from the root layout */
   public static void detachView(View view){
       try{
           // Errors are swallowed, for example a null rootLayout before initScreen has run.
           rootLayout.removeView(view);
       }
       catch(Exception exc){}
   }

   /** Requests the text input views on the UI thread.
    * @param variable : variable that receives the entered text
    * @param type     : input type of the text field
    * @param style    : UI aspect */
   public static void requestInput(int variable,int type,int style){
       // showInput and closeInput read these three statics on the UI thread, so they are set
       // before the message is queued.
       UltimateFun.inputVariable=variable;
       UltimateFun.inputType=type;
       UltimateFun.inputStyle=style;
       Message m=uiHandler.obtainMessage();
       Bundle params=new Bundle();
       // Message type 4 asks the UI handler for the input views; showView and hideView use types 2
       // and 3 with a view code.
       params.putInt("type",4);
       m.setData(params);
       uiHandler.sendMessage(m);
   }

   /**
    * Shared between requestInput, which writes them, and showInput and closeInput, which read
    * them.
    */
   static int inputVariable,inputType,inputStyle;

   public static void showView(int type){
       Message m=uiHandler.obtainMessage();
       Bundle params=new Bundle();
       // The view code is one of the codes getView resolves, for example 1 for the text field or 2
       // for the browser.
       params.putInt("type",2);
       params.putInt("view",type);
       m.setData(params);
       uiHandler.sendMessage(m);
   }

   public static void hideView(int type){
       Message m=uiHandler.obtainMessage();
       Bundle params=new Bundle();
       params.putInt("type",3);
       params.putInt("view",type);
       m.setData(params);
       uiHandler.sendMessage(m);
   }

   public static View getView(int type){
       // Resolves the codes used by showView and hideView to the current static views. Any other
       // code gives null, and a view that has not been built yet is also null.
       switch(type){
           case 1:return UltimateFun.inputField;
           case 6:return UltimateFun.titleButton;
           case 7:return UltimateFun.inputBackground;
           case 2:return UltimateFun.browserView;
           case 4:return UltimateFun.applyButton;
           case 5:return UltimateFun.cancelButton;
           default:return null;
       }
   }

   /** builds the fully qualified raw resource name of a file, optionally with a language suffix */
   public static String rawResourceName(String name,String lang){
     // A dot at index 0 or none at all means no extension is split off. Apostrophes are dropped
     // and each plus becomes plus_rm before the extension is cut, using the extension length taken
     // from the unchanged name.
     int p1=name.lastIndexOf(".");
     String ext="";
     String baseName=CLevel.replace(name, "'", "");
     baseName=CLevel.replace(baseName, "+", "plus_rm");
     if(p1>0){
         ext=name.substring(p1+1);
         baseName=baseName.substring(0,baseName.length()-ext.length()-1);
     }
     StringBuffer qualifiedName=new StringBuffer(baseName);
     if(lang!=null){
         qualifiedName.append("_");
         qualifiedName.append(lang);
     }
     // Example for "/a.txt" with no language: the base is "/a", inserting 'r' at index 1 gives
     // "/ra", the extension makes "/ratxt", and the prefixes give
     // "com.ZalnoRex.UltimateFun:raw/ratxt", the package:type/entry form that getIdentifier
     // accepts. With language "de" the base becomes "/ra_de".
     qualifiedName.insert(1,'r');
     qualifiedName.append(ext);
     qualifiedName.insert(0,":raw");
     qualifiedName.insert(0,"UltimateFun");
     qualifiedName.insert(0,"com.ZalnoRex.");
     return qualifiedName.toString();
   }

    public void initScreen(){
        // Sets the screen sizes, the app view, the UI handler and the root layout that the static
        // helpers rely on, and marks initialized at the end.
        instance=this;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        screenWidth=display.getWidth();
        screenHeight=display.getHeight();
        System.err.println("display mScreenSize "+screenWidth+"x"+screenHeight);
        naturalWidth=screenWidth;
        naturalHeight=screenHeight;
        int tmp;
        // Example: a display reporting 800x480 gives naturalWidth 480 and naturalHeight 800, so
        // the sizes always describe portrait.
        if(naturalWidth>naturalHeight){
            tmp=naturalHeight;naturalHeight=naturalWidth;naturalWidth=tmp;
        }
        screenWidth=naturalWidth;
        screenHeight=naturalHeight;
        // With the swapped sizes naturalHeight is never below naturalWidth, so this not-turned
        // request asks for portrait.
        setOrientation(false);
        System.err.println("mScreenSize "+screenWidth+"x"+screenHeight);
        appView=new AppContext(this);
        uiHandler=new UiHandler(this);
        try{
            // A throwaway WebView is built only to read the platform's default user agent; on
            // failure webViewUserAgent stays null.
            webViewUserAgent=new WebView(UltimateFun.context).getSettings().getUserAgentString();
        }catch(Exception exc){}
        UltimateFun.rootLayout=new RelativeLayout(instance);
        ViewGroup.LayoutParams rp=new ViewGroup.LayoutParams(
                             ViewGroup.LayoutParams.FILL_PARENT,
                             ViewGroup.LayoutParams.FILL_PARENT);
        UltimateFun.rootLayout.setLayoutParams(rp);
        // The app view is added to the root layout before that layout becomes the content view, so
        // it is the bottom child under any views attached later.
        attachView(appView);
        setContentView(UltimateFun.rootLayout);
        initialized=true;
    }

    public static int dialogRequestId;

    public void showWebDialog(String data,int requestId){
        // The close icon and the request data are stored in statics before the runnable is queued,
        // because the dialog is shown later on the UI thread.
        WebAuthDialog.closeIconRes=R.drawable.close;
        UltimateFun.dialogRequestId=requestId;
        dialogData=data;
        runOnUiThread(new ShowWebAuthRunnable(this));
    }

    public static void initSoundPlayer(){
        if(soundPlayer==null)soundPlayer=new SoundPlayer();
    }

    @Override
    public void onCreate(Bundle state){
       // Order matters here: instance is needed by setStatusBarVisible, powerManager by
       // setScreenDimmed, and requestWindowFeature must come before initScreen calls
       // setContentView.
       super.onCreate(state);
       Uri url=getIntent().getData();
       if(url!=null)launchUrl=url.toString();
       instance=this;
       launched=true;
       // Must be assigned before setScreenDimmed, which builds its wake locks from it.
       powerManager=(PowerManager)
            getSystemService(POWER_SERVICE);
       setStatusBarVisible(false);
       setScreenDimmed(true);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       context=this;
       ConnectionMonitor.start();
       initScreen();
       // A fresh start gives run state 1. A restored start either restores the saved bundle or
       // falls back to run state 0.
       if(state==null)appView.setRunState(1);
       else{
           Bundle astate=state.getBundle(savedStateKey);
           if(astate!=null)appView.restoreState(astate);
           else{
               appView.setRunState(0);
           }
       }
    }

    @Override
    protected void onSaveInstanceState(Bundle bs){
        super.onSaveInstanceState(bs);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Uri url=intent.getData();
        if(url!=null){
            launchUrl=url.toString();
            Log.d("launch","url "+launchUrl);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The menu is rebuilt before every display, so it follows browserShown and the data of the
        // level in use at that moment.
        buildMenu(menu);
        return true;
    }

    /** fills the options menu from the menu resource of the running level */
    public void buildMenu(Menu menu){
        menu.clear();
        // While the browser is shown the menu has one item with id 1, which onOptionsItemSelected
        // turns into closeBrowser.
        if(browserShown){
            menu.add(Menu.NONE,1,Menu.NONE,cancelLabel);
        }
        else if(CLevel.menuEnabled){
            // Reads through DataTable: the value at field offset 86 names a record, whose field 87
            // names the menu record. That record's field 85 is the item count and field 84 the
            // item array. Each field read whose index reaches past fieldOffsets gives 0, which
            // skips the step.
            int rscReserved=DataTable.values[ResultReporter.fieldOffsets[86]];
            if(rscReserved!=0){
                int ourMenuRsc=87>=ResultReporter.fieldOffsets.length?0:
                        DataTable.values[DataTable.offsets[rscReserved]+ResultReporter.fieldOffsets[87]];
                if(ourMenuRsc!=0){
                    int numItemsEnabled=85>=ResultReporter.fieldOffsets.length?0:
                            DataTable.values[DataTable.offsets[ourMenuRsc]+ResultReporter.fieldOffsets[85]];
                    int menuArray=84>=ResultReporter.fieldOffsets.length?0:
                            DataTable.values[DataTable.offsets[ourMenuRsc]+ResultReporter.fieldOffsets[84]];
                    // Each item record gives its title (field 88), bitmap (field 89) and menu id
                    // (field 90). The loop index is used as the item's order in the menu.
                    for(int idx=0;idx<numItemsEnabled;idx++){
                        int item=ResultReporter.elementAt(menuArray,idx);
                        int title=88>=ResultReporter.fieldOffsets.length?0:
                                DataTable.values[DataTable.offsets[item]+ResultReporter.fieldOffsets[88]];
                        int bitmap=89>=ResultReporter.fieldOffsets.length?0:
                                DataTable.values[DataTable.offsets[item]+ResultReporter.fieldOffsets[89]];
                        int id=90>=ResultReporter.fieldOffsets.length?0:
                                DataTable.values[DataTable.offsets[item]+ResultReporter.fieldOffsets[90]];
                        String titleText=title!=0?CLevel.toText(ResultReporter.stringAt(
                                14>=ResultReporter.fieldOffsets.length?0:
                                DataTable.values[DataTable.offsets[title]+ResultReporter.fieldOffsets[14]])):"";
                        Bitmap icon=null;
                        // The bitmap record gives the first image index, the layer count, a layer
                        // mask, the icon size and the drawing offsets (fields 0 to 6).
                        if(bitmap!=0){
                            int image=ResultReporter.fieldOffsets.length<=0?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[0]];
                            int nImages=1>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[1]];
                            int layerMask=2>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[2]];
                            int width=3>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[3]];
                            int height=4>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[4]];
                            int offx=5>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[5]];
                            int offy=6>=ResultReporter.fieldOffsets.length?0:
                                    DataTable.values[DataTable.offsets[bitmap]+ResultReporter.fieldOffsets[6]];
                            icon=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            IconCanvas canvas=new IconCanvas(icon);
                            // The image is drawn shifted by the negated offsets, so the point
                            // (offx, offy) lands on the icon's top-left corner.
                            // each set bit of the mask selects one image layer to draw
                            for(int idy=0;idy<nImages;idy++,layerMask>>=1,image++){
                                // Example: nImages 3 and layerMask 5 (binary 101) draw the images
                                // at image and image+2, because the mask shifts right by one and
                                // image grows by one on each step.
                                if((layerMask&0x01)==0x01){
                                    CLevel.game.drawImage(canvas, image,
                                              -offx, -offy,
                                                 false);
                                }
                            }
                        }
                        // An item whose title is 0 gets an empty title, and one whose bitmap is 0
                        // gets no icon.
                        MenuItem mi=menu.add(Menu.NONE,id,idx,titleText);
                        if(icon!=null)mi.setIcon(new BitmapDrawable(AppContext.resources,icon));
                    }
                }
            }
        }
    }

    public InputStream openContentResource(String name){
        InputStream is;
        // With no resource prefix configured, no content resource can be found and the result is
        // null.
        if(resourcePrefix.length()==0){
            is=null;
        }else{
            // Example: prefix "data/" and name "/a.txt" give "/data/a.txt". The leading slash is
            // stripped first so it is not doubled.
            String path=name.indexOf("/")==0?name.substring(1):name;
            is=getResourceAsStream("/"+resourcePrefix+path);
        }
        return is;
    }

    public InputStream getResourceAsStream(String nm){
        InputStream is=null;
        try{
            // The lookup is tried three times: without a language suffix, then with the device
            // language, then with "en". openRawResource throws for an unknown identifier, so each
            // failure moves on to the next try.
            String fn=rawResourceName(nm,null);
            int idres=AppContext.resources.getIdentifier(fn, null, null);
            is=AppContext.resources.openRawResource(idres);
        }
        catch(Exception exc){
            System.err.println("getResourceAsStream ex "+exc.getMessage());
            is=null;
        }
        // Reached only when the plain name failed; the device language from Locale gives names
        // such as "/ra_de..." for German.
        if(is==null){
            try{
                String lang=Locale.getDefault().getLanguage();
                String fn=rawResourceName(nm,lang);
                int idres=AppContext.resources.getIdentifier(fn, null, null);
                is=AppContext.resources.openRawResource(idres);
            }
            catch(Exception exc){}
        }
        // The last fallback is English; if that also fails the caller gets null.
        if(is==null){
            try{
                String fn=rawResourceName(nm,"en");
                int idres=AppContext.resources.getIdentifier(fn, null, null);
                is=AppContext.resources.openRawResource(idres);
            }
            catch(Exception exc){}
        }
        return is;
    }

    public static RequestBuilder getRequestRunner(UltimateFun fun){
        return fun.requestRunner;
    }

    @Override
    public void onDestroy(){
            System.err.println("onDestroy");
        try{
            // The flags are set first so the app view can stop its work before the activity and
            // level are torn down.
            appView.stopRequested=true;
            appView.destroyed=true;
        }
        catch(Exception exc){}
        try{

            try{
                // Releases only the lock of the current mode. Mode 0 means no lock was ever
                // acquired, so there is nothing to release.
                switch(wakeLockMode){
                    case 1:
                        if(brightWakeLock!=null)brightWakeLock.release();break;
                    case 2:
                        if(dimWakeLock!=null)dimWakeLock.release();break;
                }
            }
            catch(Throwable th){
                System.err.println("wakelock acquire exception "+th.toString());
            }
            System.err.println("super.onDestroy");
            // After the platform teardown the connection monitor started in onCreate is stopped
            // and the level is shut down with code 0.
            super.onDestroy();
            ConnectionMonitor.stop();
            CLevel.shutdown(0);
            }catch(Exception exc){System.err.println("onDestroy ex: "+exc.getMessage());}
            System.err.println("onDestroy finished");
    }

    /** shorter side of the display */
    public static int getNaturalWidth(){
        return naturalWidth;
    }


    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        System.err.println("CGame onkeyDown");
        // While the browser is shown the back key goes to the browser view and is consumed, so it
        // does not close the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK&&browserShown){
            browserView.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        buildMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi){
        boolean rc=false;
        int id=mi.getItemId();
        // In browser mode only id 1 is handled and reported as consumed. Otherwise the id goes to
        // ResultReporter and false is returned, so the platform goes on with its default handling.
        if(browserShown){
            switch(id){
                case 1:closeBrowser();rc=true;break;
            }
        }
        else{
            ResultReporter.menuItemSelected(id);
        }
        return rc;
    }

    /** closes the text input views, optionally storing the entered text */
    public void closeInput(boolean ok){
        if(!closingInput){
            closingInput=true;
            // Only a confirm stores the text, written into the variable that requestInput named. A
            // cancel leaves the variable as it was.
            if(ok){
                CLevel.setVariable(inputVariable, inputField.getText().toString());
            }
            ((InputMethodManager)instance.getSystemService(
                                Context.INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(inputField.getWindowToken(),0);
            UltimateFun.hideView(7);
            UltimateFun.hideView(6);
            UltimateFun.hideView(1);
            UltimateFun.hideView(4);
            UltimateFun.hideView(5);
            inputShown=false;
            CLevel.uiPending=false;
            // Restores the orientation that the level wants, using its turned flag.
            setOrientation(CLevel.turnedOrientation);
            closingInput=false;
        }
    }

    /** removes the browser view */
    public void closeBrowser(){
        // browserView is kept: the queued hide looks it up by its code when it runs.
        UltimateFun.hideView(2);
        browserShown=false;
        CLevel.uiPending=false;
   }

    public void onLoginCancelled(){
        // Goes back to state 2 and reports the login finished with 1 under the pending request id,
        // then clears the id.
        this.loginState=2;
        ResultReporter.loginFinished(this.feedRequestId, 1);
        this.feedRequestId=0;
    }

    /** builds and shows the text input views */
    public void showInput(){
        try{
            // The field starts out holding the variable's current text. Any failure while the
            // views are built is swallowed, so no input views appear.
            String strValue=CLevel.toText(CLevel.readVariable(inputVariable));
            InputKeyListener ikl=new InputKeyListener(this);
            ikl.setInputType(inputType);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                   ViewGroup.LayoutParams.FILL_PARENT,60);
            inputBackground=new View(UltimateFun.context);
            inputBackground.setBackgroundColor(Color.rgb(0x1a,0x1a,0x1d));
            inputBackground.setLayoutParams(params);
            params=new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,60);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(0, 0, 0, 0);
            // The ids let RelativeLayout rules refer to the views: 13 for the title, 10 for the
            // field, 12 for cancel and 11 for apply.
            titleButton=new Button(UltimateFun.context);titleButton.setId(13);
            titleButton.setMinimumHeight(30);
            // Sizes are pixels. The title leaves room for the 120-pixel cancel button on the right.
            titleButton.setWidth(CLevel.viewWidth-120);
            titleButton.setLayoutParams(params);
            titleButton.setPadding(0,0,0,0);
            titleButton.setBackgroundColor(Color.rgb(0x1a,0x1a,0x1d));
            titleButton.setTextColor(Color.rgb(200,200,200));
            titleButton.setTypeface(Typeface.DEFAULT);
            titleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
            inputField=new EditText(UltimateFun.context);
            RelativeLayout.LayoutParams lp2;
            inputField.setId(10);
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
            inputField.setMinimumHeight(30);
            lp2=new RelativeLayout.LayoutParams(
                          ViewGroup.LayoutParams.FILL_PARENT, 60);
            lp2.setMargins(0,0, 0, 0);
            // The field sits below the title (id 13) and spans the full width, 60 pixels high.
            lp2.addRule(RelativeLayout.BELOW,13);
            inputField.setLayoutParams(lp2);
            RelativeLayout.LayoutParams lp;
            cancelButton=new Button(instance);cancelButton.setId(12);
            cancelButton.setText(cancelLabel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            cancelButton.setWidth(120);
            cancelButton.setOnClickListener(new OffClickListener(this));
            lp=new RelativeLayout.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT,60);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL,13);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancelButton.setLayoutParams(lp);
            applyButton=new Button(instance);
            applyButton.setId(11);applyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
            applyButton.setText(applyLabel);
            applyButton.setOnClickListener(new ApplyClickListener(this));
            lp=new RelativeLayout.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT,60);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL,13);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            applyButton.setLayoutParams(lp);
            inputField.setKeyListener(ikl);
            inputField.setText(strValue);
            // inputShown is set before the views are queued, so it is already true while the UI
            // thread attaches them.
            titleButton.setText(inputTitle);inputShown=true;
            // Queues the background, the title, the field and the cancel button, in that order,
            // each as a type 2 message.
            showView(7);
            showView(6);
            showView(1);
            showView(5);
        }catch(Exception exc){}
    }

    public static boolean isPaused(){
        return paused;
    }

    public static boolean setFeedPending(boolean pending){
        UltimateFun.feedPending=pending;
        return pending;
    }

    @Override
    protected void onPause(){
        // Frees the wake lock of the current mode; onResume takes it again using the same
        // wakeLockMode.
        paused=true;
        try{
            switch(wakeLockMode){
                case 1:
                    if(brightWakeLock!=null)brightWakeLock.release();break;
                case 2:
                    if(dimWakeLock!=null)dimWakeLock.release();break;
            }
        }
        catch(Throwable th){
            System.err.println("wakelock acquire exception "+th.toString());
        }
        // sensorManager is non-null only after startSensor, so the listener is unregistered only
        // if it was started.
        if(sensorManager!=null)sensorManager.unregisterListener(this);
        super.onPause();
        // Run state 0 while paused and 2 after a resume; onCreate sets 1 on a fresh start.
        appView.setRunState(0);
        appView.pause();
    }

    @Override
    public void onResume(){
        // Takes the wake lock of the current mode again; mode 0 takes none.
        paused=false;
        try{
            switch(wakeLockMode){
                case 1:
                    if(brightWakeLock!=null)brightWakeLock.acquire();break;
                case 2:
                    if(dimWakeLock!=null)dimWakeLock.acquire();break;
            }
        }catch(Throwable th){}
        // Registers the listener again only if startSensor ran before; the sensor is not started
        // here.
        if(sensorManager!=null)sensorManager.registerListener(this,accelerometer,
                          SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
        appView.setRunState(2);
        appView.resume();
   }

    /** requests landscape or portrait depending on the natural display shape and the turned flag */
    public static void setOrientation(boolean turned){
       int portrait=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
       int landscape=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
       // or is 1 when the display is naturally portrait. Turned swaps the choice: a portrait
       // device turned asks for landscape, and a landscape device turned asks for portrait. Not
       // turned keeps the natural shape.
       int or=naturalHeight>=naturalWidth?1:0;
       orientationTurned=turned;
       if(CLevel.sensorRotation){
           // The sensor orientations exist only from API level 9. Older devices keep the fixed ones.
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
               landscape=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
               portrait=ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
           }
       }
       try{
            if(turned){
                if(or==1){
                        instance.setRequestedOrientation(landscape);
                        orientationName="landscape, turned";
                }else{
                        instance.setRequestedOrientation(portrait);
                        orientationName="portrait, turned";
                }
                orientationNormal=false;
            }
            else{
                if(or==1){
                        instance.setRequestedOrientation(portrait);
                        orientationName="portrait, not-turned";
                }else{
                        instance.setRequestedOrientation(landscape);
                        orientationName="landscape, not-turned";
                }
                orientationNormal=true;
            }
       }catch(Exception es){}
    }

    /**
     * Finishes the activity and exits the process.
     */
    public static void exitApp(){
            // The process exits right after finish is requested.
            instance.finish();
            System.exit(0);
    }

    public void openBrowser(String url){
        try{
           System.err.println("browser url "+url);
           // A new browser view is built on each call. Its client, size, JavaScript setting and
           // user agent are all set before the load starts.
           browserView=new BrowserView(this,context);
           browserView.setWebViewClient(new BrowserClient(this,null));
           RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT,
                       ViewGroup.LayoutParams.FILL_PARENT);
           browserView.setLayoutParams(rp);
           browserView.setMinimumHeight(CLevel.viewHeight);
           browserView.setMinimumWidth(CLevel.viewWidth);
           browserView.getSettings().setJavaScriptEnabled(true);
           // Uses the cached user agent, building it on the first call.
           String ua=getUserAgent();
           System.err.println("set webview UA to: " + ua);
           browserView.getSettings().setUserAgentString(ua);
           browserView.loadUrl(url);
           showView(2);
           // Set after showView(2) is queued. If setup throws, it stays unchanged and nothing is
           // shown.
           browserShown=true;
    }catch(Exception exc){}
    }

    /**
     * state of the last login request
     */
    public int getLoginState(){
        return this.loginState;
    }


    /** builds a browser user agent string for the device, once */
    public static String getUserAgent(){
       // A non-empty customUserAgent is returned as is, so the string is built once and can also
       // be set in advance.
       if(customUserAgent!=null&&!customUserAgent.equals(""))return customUserAgent;
       StringBuffer sb=new StringBuffer();
       String release=Build.VERSION.RELEASE;
       if(release.length()>0){
           sb.append(release);
       }else{
           sb.append("1.0");
       }
       sb.append("; ");
       Locale locale=Locale.getDefault();
       String lang=locale.getLanguage();
       if(lang!=null){
           sb.append(lang.toLowerCase());
           String country=locale.getCountry();
           if(country!=null){
               sb.append("-");
               sb.append(country.toLowerCase());
           }
       }else{
           sb.append("en");
       }
       String model= Build.MODEL;
       if(model.length()>0){
           sb.append("; ");
           sb.append(model);
       }
       String id=Build.ID;
       if(id.length()>0){
           sb.append(" Build/");
           sb.append(id);
       }
       // Example: release "R", language "en", country "US", model "M" and build id "B" give the
       // part "R; en-us; M Build/B" inside "(Linux; U; Android ...)". The result is cached in
       // customUserAgent.
       customUserAgent=String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2",sb);
        return customUserAgent;
    }

    public static boolean isFeedPending(){
        return feedPending;
    }

    public void publishFeed(String json,int returnId){
        System.err.println("FacebookPublishFeed "+json);
        // A second feed while one is pending is dropped with no report, so its return id never
        // gets a result.
        if(feedPending){
            System.err.println("FacebookPublishFeed skipped as other feed is pending");
            return;
        }
        feedPending=true;
        this.feedRequestId=returnId;
        // Clears the attributes of the previous feed. feedResult 0 marks the feed as in progress
        // until it ends.
        this.feedParams.clear();
        this.feedResult=0;
        JSONObject fb;
        try{
            fb=new JSONObject(json);
            Iterator<String> iter=fb.keys();
            while(iter.hasNext()){
                String key=iter.next();
                // Every JSON value, nested ones included, is stored as its string form under its
                // key. A parse error ends the feed as a failure.
                this.feedParams.putString(key, fb.get(key).toString());
            }
        }
        catch(Exception je){
            feedFailed();
            return;
        }
        initFacebook();
        if(this.facebookSession!=null){
            this.runOnUiThread(new FeedLoader(this));
        }else{
            // With no stored app id there is no session: the feed ends as a failure, as above.
            feedFailed();
        }
    }

    /** ends the pending feed as a failure, reported finished with 0 */
    private void feedFailed(){
        // Clears the pending flag so the next feed can start, and reports finished with 0 under
        // the stored request id.
        feedPending=false;
        this.feedResult=1;
        ResultReporter.feedFinished(this.feedRequestId, 0);
    }

    public int getFeedResult(){
        return this.feedResult;
    }

    /** creates the Facebook session from the stored app id; returns whether it is valid */
    private boolean initFacebook(){
        boolean rc=false;
        ProgressWebDialog.closeIconRes=R.drawable.close;
        // An existing session is reused as is and counts as valid here. The stored app id is read
        // only until a session has been created.
        if(this.facebookSession==null){
            SharedPreferences sp=getApplicationContext().getSharedPreferences(
                                     prefsName, MODE_PRIVATE);
            String appid=sp.getString(appIdKey, null);
            // With no stored app id the session stays null and false is returned. publishFeed and
            // facebookLogout handle that case.
            if(appid!=null){
                this.facebookSession=new FacebookSession(appid);
                this.requestRunner=new RequestBuilder(this.facebookSession);
                String token=sp.getString("access_token", null);
                long expiresInMillis=sp.getLong("access_expires",0);
                if(token!=null)this.facebookSession.setAccessToken(token);
                    if(expiresInMillis!=0)
                        this.facebookSession.setAccessExpires(expiresInMillis);
                // The stored token and a non-zero expiry are set before the validity check, so a
                // saved login counts without a new sign-in.
                rc=this.facebookSession.isSessionValid();
            }            
        }else{
            // Reports true for any existing session without checking it again.
            rc=true;
        }
        return rc;
    }

    public void facebookLogin(String appid,
                   int returnId,
                    String permissions[]){
        SharedPreferences sp=getApplicationContext().getSharedPreferences(
                                     prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // The app id is saved before initFacebook so that a first call can create the session from
        // it.
        editor.putString(appIdKey, appid);
        editor.commit();
        initFacebook();
        this.feedRequestId=returnId;
        this.loginState=0;
        // State 0 means the login is in progress. An invalid session starts the sign-in on the UI
        // thread with the requested permissions; a valid one reports success at once (state 1) and
        // asks for the "me" profile.
        if(!this.facebookSession.isSessionValid()){
            this.runOnUiThread(new FeedRequestRunnable(this,
                                                 permissions));
        }else{
           this.loginState=1;
           ResultReporter.loginSucceeded(this.feedRequestId);
           requestRunner.request("me",
                  new ProfileCallback(this,this.feedRequestId));
        }
    }

    public void checkLike(String pageId,int returnId){
        // Only a valid session queries "me/likes/" plus the page id. Otherwise the like check is
        // reported as failed and the pending request id is cleared.
        if(initFacebook()){
            requestRunner.request("me/likes/"+pageId, new LikeCallback(this,returnId));
        }else{
            ResultReporter.likeFailed(returnId);
            this.feedRequestId=0;
        }
    }

    public void facebookLogout(int returnId){
        this.feedRequestId=returnId;
        initFacebook();
        // No request runner means no session was ever created, so the logout finishes at once:
        // reported only for a non-zero id, then state 2 with the id cleared.
        if(this.requestRunner==null){
            if(this.feedRequestId!=0)
                ResultReporter.logoutFinished(this.feedRequestId);
            this.loginState=2;
            this.feedRequestId=0;
        }
        else{
            this.requestRunner.logout(this,
                     new ErrorCallback(this));
        }
    }

    public void onFBFeedCancelled(){
      // A cancel with a feed pending reports finished with 1 and sets feedResult 1. With none
      // pending only the feed time is reset and nothing is reported.
      if(feedPending){
          feedPending=false;
          feedTime=0;
          this.feedResult=1;
          ResultReporter.feedFinished(this.feedRequestId,1);
          this.feedRequestId=0;
      }else{
          feedTime=0;
          System.err.println("supressed onFBFeedCancelled");
      }
    }

    public String getAccessToken(){
        // Returns "invalid" while no session exists.
        if(this.facebookSession==null)return "invalid";
        return this.facebookSession.getAccessToken();
    }

    public String getUserId(){
        return this.userId;
    }

    private String userId="unknown";
    private String userName="unknown";
    
    public String getUserName(){
        return this.userName;
    }
    
    public String getSystemProperty(String key){
        return System.getProperty(key);
    }

    /** SHA hash of the first signature of the given package, as hex */
    public String getSignatureHash(String packageName){
        try{
            // The digest covers only the first signature. A missing package, no signatures or any
            // other error gives "unknown".
            Signature[] signatures=getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if(0<signatures.length){
                // The "SHA" algorithm name gives SHA-1 in the Java security providers, so the hex
                // result is 40 characters long.
                MessageDigest md=MessageDigest.getInstance("SHA");
                md.update(signatures[0].toByteArray());
                return HexUtil.toHex(md.digest());
            }
        }catch(Exception exc){}
        return "unknown";
    }


    public static int getNaturalHeight() {
        return naturalHeight;
    }

    public static FacebookSession getFacebookSession(UltimateFun fun) {
        return fun.facebookSession;
    }

    public static int getFeedRequestId(UltimateFun fun) {
        return fun.feedRequestId;
    }

    public static int setFeedResult(UltimateFun fun,int value) {
        fun.feedResult=value;
        return value;
    }

    public static int setLoginState(UltimateFun fun,int value) {
        fun.loginState=value;
        return value;
    }

    public static int setFeedRequestId(UltimateFun fun, int value) {
        fun.feedRequestId=value;
        return value;
    }

    public static String setBirthday(UltimateFun fun, String value) {
        fun.birthday=value;
        return value;
    }

    public static String setUserName(UltimateFun fun, String value) {
        fun.userName=value;
        return value;
    }

    public static String setUserId(UltimateFun fun, String value) {
        fun.userId=value;
        return value;
    }


    private String birthday="01/01/1970";
    
    public String getBirthday(){
        return this.birthday;
    }

    public void startSensor(){
        // The flag is set before the try, so a failed registration is not tried again by later
        // calls.
        if(sensorStarted)return;
        sensorStarted=true;
        try{
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            accelerometer= sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this,accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        catch(Exception exc){}
    }
    /** normalises the accelerometer vector to -100..100 per axis */
    @Override
    public void onSensorChanged(SensorEvent se) {
        try{
            float accel_x=se.values[0];
            float accel_y=se.values[1];
            float accel_z=se.values[2];
            // Dividing by the vector length gives each axis in -1..1; the values are negated and
            // scaled by 100, then cut to int.
            float magnitude=(float)Math.sqrt(accel_x*accel_x+
                                          accel_y*accel_y+
                                           accel_z*accel_z);
            // Example: readings (0, 9.81, 0) give magnitude 9.81, so Y is -100 and X and Z are 0.
            // An all-zero reading divides 0 by 0, giving NaN, which the int cast turns into 0.
            accelerationX=(int)(-(accel_x/magnitude)*100.0);
            accelerationY=(int)(-(accel_y/magnitude)*100.0);
            accelerationZ=(int)(-(accel_z/magnitude)*100.0);
            // With sensor rotation on, a display turned 180 degrees flips X so that tilting keeps
            // the same direction on screen.
            if(CLevel.sensorRotation&&((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation()==Surface.ROTATION_180){
                accelerationX=-accelerationX;
            }
        }catch(Exception exc){}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode,
                                     int resultCode,
                                      Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes sign-in activity results to the session; before initFacebook has created one they
        // are ignored.
        if (this.facebookSession != null) {
          this.facebookSession.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig){
try{
        // Records whether the hardware keyboard is hidden before the app view is told about the
        // change; any exception is swallowed.
        keyboardHidden=newconfig.keyboardHidden==Configuration.KEYBOARDHIDDEN_YES;
        super.onConfigurationChanged(newconfig);
        appView.configurationChanged();
     }catch(Exception exc){}
   }
}
