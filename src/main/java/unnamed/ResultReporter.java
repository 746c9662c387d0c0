/*
 * Writes request outcomes into CLevel's variables, where the level polls them. The codes are 1 for
 * success, 0 for failure or cancel, 2 for a posted feed, and loginFinished or feedFinished pass
 * their own code on. It also decodes array and string records from DataTable and keeps the menu
 * item picked last.
 */
package unnamed;

import com.ZalnoRex.UltimateFun.CLevel;

/**
 * Reports outcomes to the level: each stores its result in the level variable id, where the level
 * waits for it. Also reads the level's array and string records.
 */
public final class ResultReporter
{
	/** where field f sits inside a record */
	public static int[] fieldOffsets = new int[0];
	/** id of the options menu item picked last */
	public static int selectedMenuItem = 0;

	/** element i of an array record, which starts with its length */
	public static int elementAt(int array, int i)
	{
		// The length at the start of the record is skipped, so if offsets[array] is 10, element 0
		// is values[11]. i is not checked against the length.
		return DataTable.values[DataTable.offsets[array] + 1 + i];
	}

	/** the text of a string record: its length, then one char code each */
	public static String stringAt(int ref)
	{
		int start = DataTable.offsets[ref];
		StringBuilder sb = new StringBuilder();
		// A record starting 2, 72, 105 reads as "Hi". A length of 0 gives "".
		for (int i = 1; i <= DataTable.values[start]; i++)
		{
			sb.append((char)DataTable.values[start + i]);
		}
		return sb.toString();
	}

	public static void loginFinished(int id, int code)
	{
		// The code is boxed as an Integer in the variable map.
		CLevel.setVariable(id, code);
	}

	public static void feedFinished(int id, int code)
	{
		CLevel.setVariable(id, code);
	}

	public static void loginSucceeded(int id)
	{
		CLevel.setVariable(id, 1);
	}

	public static void logoutFinished(int id)
	{
		CLevel.setVariable(id, 1);
	}

	public static void reportResult(int id)
	{
		CLevel.setVariable(id, 1);
	}

	public static void likeFailed(int id)
	{
		CLevel.setVariable(id, 0);
	}

	public static void reportFailure(int id)
	{
		CLevel.setVariable(id, 0);
	}

	/** a feed that posted */
	public static void reportPost(int id)
	{
		CLevel.setVariable(id, 2);
	}

	public static void menuItemSelected(int id)
	{
		// The menu choice is kept in this static field, not in a level variable.
		selectedMenuItem = id;
	}
}
