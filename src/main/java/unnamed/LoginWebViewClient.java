/*
 * Builds an AuthWebViewClient from a WebAuthDialog's fields, so sign-in pages get the same
 * redirect, error and progress handling.
 */
package unnamed;

/**
 * The web view client of a WebAuthDialog: the same as AuthWebViewClient.
 */
final class LoginWebViewClient extends AuthWebViewClient
{
	LoginWebViewClient(WebAuthDialog dialog)
	{
		super(dialog, dialog.listener, dialog.webView, dialog.closeButton, dialog.progress);
	}
}
