package unnamed;

import android.view.WindowManager;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Sets the window brightness to full, 1.0; ResetBrightness undoes this with -1. Failures are ignored.
 */
public final class MaxBrightness implements Runnable {
    @Override
    public void run()
    {
        try
        {
            WindowManager.LayoutParams lp = UltimateFun.instance.getWindow().getAttributes();
            lp.screenBrightness = 1f;
            UltimateFun.instance.getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
        }
    }
}
