/*
 * Stand-in for the maker's codec library, which is not served here:
 * only what the world ranking calls, hex text to bytes.
 */
package com.ratti.codec;

public final class Cod8bit {

	private Cod8bit() { }

	/** Two hex digits a byte, upper or lower case; "4D61" gives {0x4D, 0x61}. */
	public static byte[] stringExtoByte(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
