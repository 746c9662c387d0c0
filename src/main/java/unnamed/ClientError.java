/*
 * Checked exception that brings a failed page load from AuthWebViewClient.onReceivedError to
 * FeedCallbacks.onException.
 */
package unnamed;

/**
 * A web dialog's page that failed to load: the message, the error code and the address.
 */
public class ClientError extends Exception
{
	final int code;
	final String url;

	public ClientError(String message, int code, String url)
	{
		super(message);
		this.code = code;
		this.url = url;
	}
}
