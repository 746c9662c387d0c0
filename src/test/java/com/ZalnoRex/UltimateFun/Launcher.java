package com.ZalnoRex.UltimateFun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.FacebookStandIn;

/**
 * Starts the app as its host would, under Robolectric, with the Facebook stand-in, and prints what
 * the screen holds: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        FacebookStandIn server = new FacebookStandIn().point();
        System.out.println("Facebook stand-in at " + server.address());
        ActivityController<UltimateFun> app = Robolectric.buildActivity(UltimateFun.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + UltimateFun.getNaturalWidth() + "x" + UltimateFun.getNaturalHeight()
                + ", orientation " + UltimateFun.orientationName + ", run state " + UltimateFun.appView.runState);
        for (int i = 0; i < UltimateFun.rootLayout.getChildCount(); i++) {
            View view = UltimateFun.rootLayout.getChildAt(i);
            System.out.println("root layout child " + i + ": " + view.getClass().getName() + " "
                    + view.getWidth() + "x" + view.getHeight());
        }
        app.pause().stop().destroy();
        server.stop();
    }
}
