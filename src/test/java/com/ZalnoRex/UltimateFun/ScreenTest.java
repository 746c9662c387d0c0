package com.ZalnoRex.UltimateFun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import unnamed.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean fullscreen(UltimateFun fun) {
        return (fun.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void startShowsTheGameViewFullscreenWithPortraitSizes() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ultimatefun://level/2"));
        ActivityController<UltimateFun> c = Robolectric.buildActivity(UltimateFun.class, intent).create();
        UltimateFun fun = c.get();
        assertTrue(fun.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(fullscreen(fun));
        assertEquals(480, UltimateFun.getNaturalWidth());
        assertEquals(800, UltimateFun.getNaturalHeight());
        assertSame(UltimateFun.rootLayout, UltimateFun.appView.getParent());
        assertTrue(UltimateFun.dimWakeLock.isHeld());
        assertEquals(1, UltimateFun.appView.runState);
        assertEquals("ultimatefun://level/2", UltimateFun.launchUrl);
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ultimatefun://level/3")));
        assertEquals("ultimatefun://level/3", UltimateFun.launchUrl);

        Robolectric.buildActivity(UltimateFun.class).create(new Bundle());
        assertEquals(0, UltimateFun.appView.runState);
    }

    @Test
    public void wakeLocksAndBrightnessFollowDimmingAndTheLifecycle() {
        ActivityController<UltimateFun> c = Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun fun = c.get();
        UltimateFun.setScreenDimmed(false);
        idle();
        assertTrue(UltimateFun.brightWakeLock.isHeld());
        assertFalse(UltimateFun.dimWakeLock.isHeld());
        assertEquals(1f, fun.getWindow().getAttributes().screenBrightness, 0f);
        UltimateFun.setScreenDimmed(true);
        idle();
        assertTrue(UltimateFun.dimWakeLock.isHeld());
        assertFalse(UltimateFun.brightWakeLock.isHeld());
        assertEquals(-1f, fun.getWindow().getAttributes().screenBrightness, 0f);
        c.pause();
        assertFalse(UltimateFun.dimWakeLock.isHeld());
        c.resume();
        assertTrue(UltimateFun.dimWakeLock.isHeld());
    }

    @Test
    public void fullscreenFlagIsPostedOnAndOff() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        UltimateFun.setStatusBarVisible(true);
        assertFalse(fullscreen(fun));
        UltimateFun.postScreenFlag(true);
        idle();
        assertTrue(fullscreen(fun));
        UltimateFun.postScreenFlag(false);
        idle();
        assertFalse(fullscreen(fun));
    }

    @Test
    public void orientationTurnsAndFollowsTheSensorWhenAsked() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        UltimateFun.setOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fun.getRequestedOrientation());
        UltimateFun.setOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, fun.getRequestedOrientation());
        CLevel.sensorRotation = true;
        try {
            UltimateFun.setOrientation(true);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, fun.getRequestedOrientation());
            UltimateFun.setOrientation(false);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, fun.getRequestedOrientation());
        } finally {
            CLevel.sensorRotation = false;
        }
    }

    @Test
    public void accelerometerIsScaledAndUnregisteredOnPause() {
        ActivityController<UltimateFun> c = Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun fun = c.get();
        SensorManager sm = (SensorManager) fun.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        fun.startSensor();
        assertTrue(shadowOf(sm).hasListener(fun, accelerometer));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {3f, -4f, 0f}).build());
        assertEquals(-60, UltimateFun.accelerationX);
        assertEquals(80, UltimateFun.accelerationY);
        assertEquals(0, UltimateFun.accelerationZ);
        c.pause();
        assertFalse(shadowOf(sm).hasListener(fun));
    }

    @Test
    public void deviceFactsForTheLevel() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        UltimateFun.customUserAgent = null;
        assertEquals("Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; en-us; " + Build.MODEL
                + " Build/" + Build.ID + ") AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2",
                UltimateFun.getUserAgent());
        shadowOf(fun.getPackageManager()).getInternalMutablePackageInfo(fun.getPackageName()).signatures =
                new Signature[] {new Signature("abcd")};
        // SHA-1 of the two bytes 0xab 0xcd
        assertEquals("32825eb98de842ee3e4df005a07b7d65522a46a0", fun.getSignatureHash(fun.getPackageName()));
        assertEquals("unknown", fun.getSignatureHash("no.such.package"));
        assertEquals(System.getProperty("java.version"), fun.getSystemProperty("java.version"));
    }

    @Test
    public void destroyReleasesTheWakeLockTheMonitorAndTheSound() {
        ActivityController<UltimateFun> c = Robolectric.buildActivity(UltimateFun.class).setup();
        UltimateFun fun = c.get();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) fun.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        fun.sendBroadcast(change);
        idle();
        assertFalse(ConnectionMonitor.connected);
        network.setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        fun.sendBroadcast(change);
        idle();
        assertTrue(ConnectionMonitor.connected);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        UltimateFun.soundPlayer = null;
        UltimateFun.initSoundPlayer();
        SoundPlayer.playBackground("snd1", 1, true);
        assertNotNull(SoundPlayer.effectPlayers[0]);
        c.pause().stop().destroy();
        assertFalse(UltimateFun.dimWakeLock.isHeld());
        assertFalse(shadowOf(fun.getApplication()).hasReceiverForIntent(change));
        assertNull(SoundPlayer.effectPlayers[0]);
        assertNull(SoundPlayer.bgPlayer);
    }

    @Test
    public void exitAppFinishesAndEndsTheProcess() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            UltimateFun.exitApp();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(fun.isFinishing());
    }
}
