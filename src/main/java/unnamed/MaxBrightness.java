package unnamed;

import android.view.WindowManager;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Sets the window brightness to full, 1.0; ResetBrightness undoes this. Failures are ignored.
 */
public final class MaxBrightness implements Runnable {
    @Override
    public void run()
    {
        try
        {
            WindowManager.LayoutParams lp = UltimateFun.instance.getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            UltimateFun.instance.getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
        }
    }
}
