/*
 * Hides the status bar through UltimateFun; any Throwable thrown is swallowed.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

public final class SetFlagOn implements Runnable {
    @Override
    public void run()
    {
        try
        {
            UltimateFun.setStatusBarVisible(false);
        }
        catch (Throwable e)
        {
        }
    }
}
