/*
 * Checked exception carrying an error message, built by JsonUtil, FacebookSession.complete and
 * BaseCallback and delivered through onError.
 */
package unnamed;

/**
 * An error answered by the server or a dialog, with its message.
 */
public class RequestError extends Exception
{
	public RequestError(String message)
	{
		super(message);
	}
}
