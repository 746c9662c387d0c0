package unnamed;

import android.view.WindowManager;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * A screenBrightness below 0 returns control of brightness to the system setting. Failures are
 * ignored.
 */
public final class ResetBrightness implements Runnable {
    @Override
    public void run()
    {
        try
        {
            WindowManager.LayoutParams lp = UltimateFun.instance.getWindow().getAttributes();
            lp.screenBrightness = -1;
            UltimateFun.instance.getWindow().setAttributes(lp);
        }
        catch (Exception e)
        {
        }
    }
}
