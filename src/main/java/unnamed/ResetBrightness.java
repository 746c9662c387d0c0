package unnamed;

import android.view.WindowManager;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * BRIGHTNESS_OVERRIDE_NONE returns control of brightness to the system setting. Failures are
 * ignored.
 */
public final class ResetBrightness implements Runnable {
    @Override
    public void run()
    {
        try
        {
            WindowManager.LayoutParams lp = UltimateFun.instance.getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            UltimateFun.instance.getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
        }
    }
}
