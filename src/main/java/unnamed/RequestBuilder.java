/*
 * Sends Graph requests for a FacebookSession. Each request gets a new thread that opens the base
 * address plus the path with the token as a query parameter. The answer text, or the matching
 * failure, goes to the RequestCallback on that thread, not on the UI thread. logout clears the
 * session and the stored token, then asks the server to remove the app's permissions.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.ZalnoRex.UltimateFun.UltimateFun;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Graph requests of a session, each on a background thread. The Graph base address is the
 * setting (system property) "facebook.graph".
 */
public class RequestBuilder
{
	final FacebookSession session;

	public RequestBuilder(FacebookSession session)
	{
		this.session = session;
	}

	/** GETs the Graph path with the session's token; callback receives the answer or the failure */
	public void request(String path, RequestCallback callback)
	{
		// The token is taken as it stands, valid or not.
		send(path, "GET", session.getAccessToken(), callback);
	}

	/** ends the session here and on the server; callback receives the server's answer */
	public void logout(Context context, RequestCallback callback)
	{
		// The token is saved before it is cleared, so the DELETE request is still authorized.
		String token = session.getAccessToken();
		session.setAccessToken(null);
		session.setAccessExpires(0);
		// Removing the stored keys keeps a later start from restoring the old session.
		context.getSharedPreferences(UltimateFun.prefsName, Context.MODE_PRIVATE).edit()
		        .remove("access_token").remove("access_expires").commit();
		send("me/permissions", "DELETE", token, callback);
	}

	private static void send(final String path, final String method, final String token, final RequestCallback callback)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HttpURLConnection conn = (HttpURLConnection)new URL(System.getProperty("facebook.graph",
					        "https://graph.facebook.com/") + path + "?access_token=" + Uri.encode(token)).openConnection();
					conn.setRequestMethod(method);
					// An error answer's text is read too: it holds the error object.
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
					// The answer is decoded as UTF-8 whatever charset the server declares.
					String text = new String(in.readAllBytes(), "UTF-8");
					in.close();
					// The state passed to the callback is always null.
					callback.onResponseText(text, null);
				}
				catch (FileNotFoundException e)
				{
					callback.onFileNotFound(e, null);
				}
				catch (MalformedURLException e)
				{
					callback.onMalformedUrl(e, null);
				}
				catch (IOException e)
				{
					callback.onIoError(e, null);
				}
			}
		}.start();
	}
}
