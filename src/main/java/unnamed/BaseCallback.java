/*
 * Abstract request callback: it turns the three transport failures that RequestBuilder reports
 * into onError with a RequestError and passes the state object on. Subclasses supply onError and
 * onResponseText.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base of the request callbacks: a failed request is passed on as onError with a RequestError,
 * the failure path of each subclass.
 */
public abstract class BaseCallback implements RequestCallback
{
	public BaseCallback(UltimateFun fun)
	{
	}

	@Override
	public void onFileNotFound(FileNotFoundException e, Object state)
	{
		// e.getMessage() can be null, and the RequestError then carries a null message.
		onError(new RequestError(e.getMessage()), state);
	}

	@Override
	public void onIoError(IOException e, Object state)
	{
		onError(new RequestError(e.getMessage()), state);
	}

	@Override
	public void onMalformedUrl(MalformedURLException e, Object state)
	{
		onError(new RequestError(e.getMessage()), state);
	}
}
