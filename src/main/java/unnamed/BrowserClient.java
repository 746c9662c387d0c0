/*
 * Web view client of the in-app browser. It decides per address whether the page loads in the web
 * view or is sent to another app, and shows or hides the optional progress dialog as pages load.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Keeps http and https pages in the browser view and hands other addresses (mailto:, tel:,
 * market:) to the system. The progress dialog, when given, shows while a page loads.
 */
public final class BrowserClient extends WebViewClient
{
	final UltimateFun fun;
	final ProgressDialog progress;

	public BrowserClient(UltimateFun fun, ProgressDialog progress)
	{
		this.fun = fun;
		this.progress = progress;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.startsWith("http:") || url.startsWith("https:"))
		{
			// Returning false keeps http and https pages inside the web view.
			return false;
		}
		// Every other scheme goes out as an ACTION_VIEW intent, and returning true stops the web
		// view from loading it.
		fun.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// progress may be null, and then loading shows nothing.
		if (progress != null)
		{
			progress.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (progress != null)
		{
			progress.dismiss();
		}
	}
}
