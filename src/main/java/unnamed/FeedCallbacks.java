/*
 * Outcomes the web dialogs report: cancel, error, success values, or exception.
 */
package unnamed;

import android.os.Bundle;

public interface FeedCallbacks
{
	public void onCancel();
	public void onError(RequestError error);
	public void onSuccess(Bundle values);
	public void onException(ClientError e);
}
