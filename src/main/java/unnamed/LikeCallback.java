/*
 * Checks "me/likes/PAGE" for the request id given: a non-empty "data" array stores 1, and any
 * other answer or failure stores 0.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Answer of "me/likes/PAGE": a data list that is not empty means the page is liked.
 */
public final class LikeCallback extends BaseCallback
{
	private final int requestId;

	public LikeCallback(UltimateFun fun, int requestId)
	{
		super(fun);
		this.requestId = requestId;
	}

	@Override
	public void onError(RequestError error, Object state)
	{
		ResultReporter.likeFailed(requestId);
	}

	@Override
	public void onResponseText(String data, Object state)
	{
		try
		{
			// A JSON error, an error object or a missing "data" array all end in the catch block
			// and fall through to likeFailed.
			if (JsonUtil.parseObject(data).getJSONArray("data").length() > 0)
			{
				ResultReporter.reportResult(requestId);
				return;
			}
		}
		catch (Exception e)
		{
		}
		ResultReporter.likeFailed(requestId);
	}
}
