/*
 * Posted to the UI thread, it shows a WebAuthDialog built from UltimateFun.dialogData with itself
 * as listener. Each outcome reports to UltimateFun.dialogRequestId as that field stands when the
 * outcome arrives.
 */
package unnamed;

import android.os.Bundle;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Shows the web dialog that showWebDialog asked for, and reports its outcome for
 * UltimateFun.dialogRequestId: 1 on success, 0 when cancelled or failed.
 */
public final class ShowWebAuthRunnable implements Runnable, FeedCallbacks
{
	final UltimateFun fun;

	public ShowWebAuthRunnable(UltimateFun fun)
	{
		this.fun = fun;
	}

	@Override
	public void run()
	{
		// dialogData must be set before this runs, and the dialog must be shown on the UI thread.
		new WebAuthDialog(fun, UltimateFun.dialogData, this).show();
	}

	@Override
	public void onSuccess(Bundle values)
	{
		ResultReporter.reportResult(UltimateFun.dialogRequestId);
	}

	@Override
	public void onCancel()
	{
		ResultReporter.reportFailure(UltimateFun.dialogRequestId);
	}

	@Override
	public void onError(RequestError error)
	{
		ResultReporter.reportFailure(UltimateFun.dialogRequestId);
	}

	@Override
	public void onException(ClientError e)
	{
		ResultReporter.reportFailure(UltimateFun.dialogRequestId);
	}
}
