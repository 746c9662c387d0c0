/*
 * Parses a Graph answer into a JSONObject and throws a RequestError when the answer is an error
 * object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON answers.
 */
public final class JsonUtil
{
	/** the JSON object of text; an error object is thrown as a RequestError with its message */
	public static JSONObject parseObject(String text) throws JSONException, RequestError
	{
		JSONObject json = new JSONObject(text);
		// optString yields "" when the error object has no "message". getJSONObject throws
		// JSONException when "error" is not an object, and text that is not a JSON object throws
		// the same.
		if (json.has("error"))
		{
			throw new RequestError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
