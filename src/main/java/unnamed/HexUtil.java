/*
 * Turns each byte into two lowercase hex digits; an empty array gives "".
 */
package unnamed;

/**
 * Hex text of bytes: two lowercase digits each.
 */
public final class HexUtil
{
	public static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			// The 0xf masks drop the sign bits that a signed byte carries into the shift. For
			// example, 0xAB (-85) gives digits 0xA and 0xB, that is "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
