/*
 * Shows a full-screen translucent dialog holding a WebView that loads the given URL, with a close
 * button overlaid at the top-left. onCreate builds the close button first, because the web view's
 * padding is half the close icon's width. It then builds the padded web view and adds the button
 * last, on top. Both views start invisible, and the LoginWebViewClient and CloseClickListener are
 * each built with this dialog.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WebAuthDialog extends Dialog
{
	/**
	 * Drawable id for the close button; it must name a real drawable before onCreate, which passes
	 * it to getDrawable.
	 */
	public static int closeIconRes = 0;

	static final float[] closeOffsets = {
	        20, 60
	};

	static final float[] closeOffsetsLarge = {
	        40, 60
	};

	static final FrameLayout.LayoutParams fullLayout = new FrameLayout.LayoutParams(
	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	FeedCallbacks listener;
	WebView webView;
	FrameLayout container;
	String url;
	ImageView closeButton;
	ProgressDialog progress;

	public WebAuthDialog(Context context, String url, FeedCallbacks listener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.url = url;
		this.listener = listener;
	}

	private void setupCloseButton()
	{
		closeButton = new ImageView(getContext());
		closeButton.setOnClickListener(new CloseClickListener(this));

		closeButton.setImageDrawable(getContext().getResources().getDrawable(closeIconRes));
		closeButton.setVisibility(View.INVISIBLE);
	}

	private void setupWebView(int margin)
	{
		LinearLayout webViewContainer = new LinearLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new LoginWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(fullLayout);
		webView.setVisibility(View.INVISIBLE);

		webViewContainer.setPadding(margin, margin, margin, margin);
		webViewContainer.addView(webView);
		container.addView(webViewContainer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		progress = new ProgressDialog(getContext());
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");

		// This must come before addContentView, because requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new FrameLayout(getContext());
		setupCloseButton();

		// Half the icon width pads the web view on every side, e.g. a 24-pixel icon gives 12, so
		// the close button overlaps the web view's corner by half.
		setupWebView(closeButton.getDrawable().getIntrinsicWidth() / 2);

		// Added after the web view container so the FrameLayout draws it on top.
		container.addView(closeButton, new ViewGroup.LayoutParams(
	        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addContentView(container, new ViewGroup.LayoutParams(
	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
}
