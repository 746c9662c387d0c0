/*
 * Keeps the access token and its expiry, and opens Facebook web dialogs as ProgressWebDialogs
 * addressed with the app id, the SUCCESS redirect and the token. Sign-in first tries the Facebook
 * app's sign-on for an activity result, which authorizeCallback completes, and otherwise opens the
 * "oauth" dialog. During sign-in the session is its own listener: onSuccess stores the token, then
 * every outcome is passed to authListener. complete() sorts any dialog or sign-on answer into
 * success, cancel or error.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Facebook session: the access token and its expiry, the web dialogs and the sign-in. The
 * dialogs' base address is the setting (system property) "facebook.dialog".
 */
public class FacebookSession implements FeedCallbacks
{
	/** the address a dialog redirects to when it ends */
	static final String SUCCESS = "fbconnect://success";

	private final String appId;
	private String accessToken = null;
	/** when the token expires, in milliseconds; 0 means never */
	private long accessExpires = 0;
	private FeedCallbacks authListener;
	/**
	 * -1 means no app sign-on is pending; sendRequest stores only codes of 0 or more.
	 */
	private int authCode = -1;

	public FacebookSession(String appId)
	{
		this.appId = appId;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessExpires(long millis)
	{
		accessExpires = millis;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public boolean isSessionValid()
	{
		// The session is valid only when a token is present and either its expiry is 0 or the
		// current time is before the expiry.
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** opens the dialog action with params; listener receives its outcome */
	public void sendRequest(Context context, String action, Bundle params, FeedCallbacks listener)
	{
		// For action "feed" the address becomes the base plus
		// "feed?display=touch&redirect_uri=...&client_id=...". appendQueryParameter encodes each
		// value.
		Uri.Builder url = Uri.parse(System.getProperty("facebook.dialog", "https://m.facebook.com/dialog/") + action)
		        .buildUpon().appendQueryParameter("display", "touch")
		        .appendQueryParameter("redirect_uri", SUCCESS).appendQueryParameter("client_id", appId);
		if (isSessionValid())
		{
			// The token is added only while the session is valid, so an expired token is never
			// sent.
			url.appendQueryParameter("access_token", accessToken);
		}
		for (String key : params.keySet())
		{
			// Every param is read with getString, so all params must be strings.
			url.appendQueryParameter(key, params.getString(key));
		}
		new ProgressWebDialog(context, url.toString(), listener).show();
	}

	/**
	 * Signs in: with a code of 0 or more through the Facebook app's sign-on, started for a result
	 * with that code, when an app answers it; else through the "oauth" dialog.
	 */
	public void sendRequest(Activity activity, String[] permissions, int code, FeedCallbacks listener)
	{
		authListener = listener;
		// {"email", "user_likes"} becomes "email,user_likes".
		String scope = TextUtils.join(",", permissions);
		if (code >= 0)
		{
			Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
			        .putExtra("client_id", appId).putExtra("scope", scope);
			// resolveActivity returns null when no app answers the intent, and sign-in then falls
			// through to the web dialog.
			if (activity.getPackageManager().resolveActivity(intent, 0) != null)
			{
				// The code is remembered so authorizeCallback can recognize this result among the
				// activity's other results.
				authCode = code;
				activity.startActivityForResult(intent, code);
				return;
			}
		}
		Bundle params = new Bundle();
		params.putString("type", "user_agent");
		params.putString("scope", scope);
		// The session is passed as the listener, so onSuccess stores the token before authListener
		// hears of the sign-in.
		sendRequest(activity, "oauth", params, this);
	}

	/** completes the app's sign-on that sendRequest started with requestCode; ignores other codes */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// Results with other codes belong to other activities and leave the pending code
		// untouched.
		if (requestCode != authCode)
		{
			return;
		}
		// authCode is reset before the result is handled, so a repeat of the same result is
		// ignored.
		authCode = -1;
		if (resultCode == Activity.RESULT_OK)
		{
			complete(this, data.getExtras());
		}
		else
		{
			onCancel();
		}
	}

	/**
	 * hands a dialog's or sign-on's answer to listener: success, denied or cancelled (error code
	 * 4201) as onCancel, or error
	 */
	static void complete(FeedCallbacks listener, Bundle values)
	{
		// "error" is read first, and "error_code" is used only when "error" is absent.
		String error = values.getString("error", values.getString("error_code"));
		if (error == null)
		{
			listener.onSuccess(values);
		}
		else if (error.equals("access_denied") || error.equals("4201"))
		{
			listener.onCancel();
		}
		else
		{
			listener.onError(new RequestError(error));
		}
	}

	/** a signed-in answer: keeps its token and expiry (seconds from now, 0 for never) */
	@Override
	public void onSuccess(Bundle values)
	{
		setAccessToken(values.getString("access_token"));
		// "3600" gives an expiry of now plus 3,600,000 ms. A missing value gives 0, meaning no
		// expiry. A value that is not a number makes parseLong throw NumberFormatException.
		long expires = Long.parseLong(values.getString("expires_in", "0"));
		setAccessExpires(expires == 0 ? 0 : System.currentTimeMillis() + expires * 1000);
		// authListener is the listener the last sign-in sendRequest stored.
		authListener.onSuccess(values);
	}

	@Override
	public void onCancel()
	{
		authListener.onCancel();
	}

	@Override
	public void onError(RequestError error)
	{
		authListener.onError(error);
	}

	@Override
	public void onException(ClientError e)
	{
		authListener.onException(e);
	}
}
