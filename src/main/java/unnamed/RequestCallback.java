/*
 * One request's outcome, either the response text or a specific failure kind, each delivered with
 * a state object as the second argument.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface RequestCallback
{
	public void onError(RequestError error, Object state);
	public void onFileNotFound(FileNotFoundException e, Object state);
	public void onIoError(IOException e, Object state);
	public void onResponseText(String data, Object state);
	public void onMalformedUrl(MalformedURLException e, Object state);
}
