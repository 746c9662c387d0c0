/*
 * Static int arrays that ResultReporter.elementAt and stringAt index; offsets maps a record number
 * to its start in values. Both start empty, so any lookup throws until the level fills them.
 */
package unnamed;

/**
 * The level's records. Record n starts at values[offsets[n]]; record 0 is the level's own record
 * at 0. The level fills both tables.
 */
public final class DataTable
{
	public static int[] values = new int[0];
	public static int[] offsets = new int[0];
}
