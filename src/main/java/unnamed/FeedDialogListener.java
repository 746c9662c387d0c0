/*
 * Receives the outcome of the sign-in that FeedRequestRunnable started. All three paths report to
 * the level variable given by UltimateFun.getFeedRequestId: 1 on success, 0 on failure. Success
 * also stores the token and fetches "me" through ProfileCallback. Failure sets login state 2 and
 * shows its message.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * The sign-in's outcome. Success keeps the token, reports the login and fetches the profile;
 * cancel reports it; an error reports a failed login and shows its message.
 */
final class FeedDialogListener implements FeedCallbacks
{
	final FeedRequestRunnable owner;

	FeedDialogListener(FeedRequestRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess(Bundle values)
	{
		UltimateFun fun = owner.fun;
		FacebookSession session = UltimateFun.getFacebookSession(fun);
		// Token and expiry are written to the prefsName preferences, so a later session can load
		// them. commit() writes synchronously.
		SharedPreferences.Editor editor = fun.getApplicationContext().getSharedPreferences(UltimateFun.prefsName, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", session.getAccessToken());
		editor.putLong("access_expires", session.getAccessExpires());
		editor.commit();
		// The login state becomes 1 on success and 2 in fail().
		UltimateFun.setLoginState(fun, 1);
		ResultReporter.loginSucceeded(UltimateFun.getFeedRequestId(fun));
		// The profile request runs on its own thread and reports to the same request id.
		UltimateFun.getRequestRunner(fun).request("me", new ProfileCallback(fun, UltimateFun.getFeedRequestId(fun)));
	}

	@Override
	public void onCancel()
	{
		owner.fun.onLoginCancelled();
	}

	@Override
	public void onError(RequestError error)
	{
		fail(error.getMessage());
	}

	@Override
	public void onException(ClientError e)
	{
		fail(e.getMessage());
	}

	private void fail(String message)
	{
		UltimateFun.setLoginState(owner.fun, 2);
		ResultReporter.loginFinished(UltimateFun.getFeedRequestId(owner.fun), 0);
		// The alert is shown before dialogOpen is set, and DismissListener gets this listener.
		new AlertDialog.Builder(owner.fun).setMessage(message).setPositiveButton("OK", new DismissListener(this)).show();
		AppContext.dialogOpen = true;
	}
}
