package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Sends the "feed" request with fun.feedParams; FeedListener settles the outcome.
 */
public final class FeedLoader implements Runnable
{
	final UltimateFun fun;

	public FeedLoader(UltimateFun fun)
	{
		this.fun = fun;
	}

	@Override
	public void run()
	{
		UltimateFun.getFacebookSession(fun).sendRequest(UltimateFun.instance,
		        "feed",
		        fun.feedParams, new FeedListener(this));
	}
}
