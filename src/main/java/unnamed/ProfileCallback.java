/*
 * Turns a profile response into stored user fields and reports success or failure under the
 * request id given at construction.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

import org.json.JSONObject;

/**
 * Stores the user's name, id and birthday from a JSON profile. onError, which receives a
 * RequestError, reports failure.
 */
public class ProfileCallback extends BaseCallback
{
	final UltimateFun fun;
	private int requestId;

	public ProfileCallback(UltimateFun fun, int requestId)
	{
		super(fun);
		this.fun = fun;
		this.requestId = requestId;
	}

	@Override
	public void onError(RequestError error, Object state)
	{
		ResultReporter.reportFailure(requestId);
	}

	@Override
	public void onResponseText(String data, Object state)
	{
		try
		{
			// If any of the three keys is missing, getString throws before a setter runs, so
			// nothing is stored and the catch reports failure; a parse error ends the same way.
			JSONObject values = JsonUtil.parseObject(data);
			String name = values.getString("name");
			String id = values.getString("id");
			String birthday = values.getString("birthday");

			UltimateFun.setUserId(fun, id);
			UltimateFun.setUserName(fun, name);
			UltimateFun.setBirthday(fun, birthday);
			ResultReporter.reportResult(requestId);
		}
		catch (Throwable e)
		{
			ResultReporter.reportFailure(requestId);
		}
	}
}
