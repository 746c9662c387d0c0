/*
 * Makes the status bar visible through UltimateFun; any Throwable thrown is swallowed.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

public final class SetFlagOff implements Runnable {
    @Override
    public void run()
    {
        try
        {
            UltimateFun.setStatusBarVisible(true);
        }
        catch (Throwable e)
        {
        }
    }
}
