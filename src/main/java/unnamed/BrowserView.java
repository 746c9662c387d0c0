/*
 * WebView subclass that takes over only the back key. It walks the page history and calls the
 * activity's closeBrowser() when no page is left to go back to.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * The in-app browser. Back goes back a page, or closes the browser on the first page.
 */
public final class BrowserView extends WebView
{
	final UltimateFun fun;

	public BrowserView(UltimateFun fun, Context context)
	{
		super(context);
		this.fun = fun;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			// Keys other than back get the default handling.
			return super.onKeyDown(keyCode, event);
		}
		if (canGoBack())
		{
			goBack();
		}
		else
		{
			fun.closeBrowser();
		}
		// Back is always consumed, so the activity never receives it from here.
		return true;
	}
}
