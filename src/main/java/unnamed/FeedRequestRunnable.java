/*
 * Sends the stored params through the UltimateFun session with a FeedDialogListener; the request
 * code is 32665 when featureEnabled is set and -1 otherwise.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

public final class FeedRequestRunnable implements Runnable
{
	final String[] params;
	final UltimateFun fun;

	public FeedRequestRunnable(UltimateFun fun, String[] params)
	{
		this.fun = fun;
		this.params = params;
	}

	@Override
	public void run()
	{
		int reqCode = UltimateFun.featureEnabled ? 32665 : -1;

		UltimateFun.getFacebookSession(fun).sendRequest(UltimateFun.instance, this.params, reqCode, new FeedDialogListener(this));
	}
}
