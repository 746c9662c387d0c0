/*
 * Web view client of a ProgressWebDialog, or of a dialog built from the same parts. Redirects go
 * through shouldOverrideUrlLoading, which reports through FacebookSession.complete. Load errors
 * are reported through onException. Both outcomes then dismiss the progress dialog and the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives the web view of a web dialog. A redirect to FacebookSession.SUCCESS ends the dialog with
 * the parameters of that address; a load error ends it with a ClientError. The progress dialog
 * shows while a page loads, and the web view and close button once it has loaded.
 */
public class AuthWebViewClient extends WebViewClient
{
	final Dialog dialog;
	final FeedCallbacks listener;
	final View webView;
	final View closeButton;
	final ProgressDialog progress;

	AuthWebViewClient(ProgressWebDialog dialog)
	{
		this(dialog, dialog.listener, dialog.webView, dialog.closeButton, dialog.progress);
	}

	AuthWebViewClient(Dialog dialog, FeedCallbacks listener, View webView, View closeButton, ProgressDialog progress)
	{
		this.dialog = dialog;
		this.listener = listener;
		this.webView = webView;
		this.closeButton = closeButton;
		this.progress = progress;
	}

	/** the parameters of an address, from its query and its fragment */
	static Bundle parseUrl(String url)
	{
		Bundle values = new Bundle();
		int start = url.indexOf('?') < 0 ? url.indexOf('#') : url.indexOf('?');
		for (String pair : url.substring(start + 1).replace('#', '&').split("&"))
		{
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs with no '=' and pairs with an empty key. If a key appears twice,
			// the later value overwrites the earlier one.
			if (eq > 0)
			{
				values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return values;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (!url.startsWith(FacebookSession.SUCCESS))
		{
			// Returning false lets the web view load every other address itself.
			return false;
		}
		// The listener gets the result before end() dismisses the dialog. Returning true stops the
		// web view from loading the fbconnect address.
		FacebookSession.complete(listener, parseUrl(url));
		end();
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		listener.onException(new ClientError(description, errorCode, failingUrl));
		end();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		progress.show();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		progress.dismiss();
		// The web view and the close button become visible only after a page has finished loading.
		webView.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
	}

	private void end()
	{
		progress.dismiss();
		dialog.dismiss();
	}
}
