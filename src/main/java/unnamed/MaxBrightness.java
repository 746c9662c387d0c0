package unnamed;

import android.view.WindowManager;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Sets the window brightness to 100; ResetBrightness undoes this with -1. Failures are ignored.
 */
public final class MaxBrightness implements Runnable {
    @Override
    public void run()
    {
        try
        {
            WindowManager.LayoutParams lp = UltimateFun.instance.getWindow().getAttributes();
            lp.screenBrightness = 100;
            UltimateFun.instance.getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
        }
    }
}
