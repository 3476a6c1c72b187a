/*
 * Applies a position-wise shift cipher over the 67-symbol mappingTable. Each byte of code becomes
 * the symbol whose index is its own index plus (encrypt) or minus (decrypt) the index of the key
 * byte at the same position. The key is repeated cyclically and results wrap modulo 67. The public
 * S2S, S2B and B2S wrappers only convert between String and byte arrays around the two private
 * routines.
 */
package com.lge.band.protocol.security;

public class Security {

	public static byte[] mappingTable = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
			'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
			'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
			'x', 'y', 'z', '+', '-', '/', '=', '.' }; // 67

	/**
	 * The result is the code array itself, rewritten in place, and key must be non-empty whenever
	 * code is. Example: key "Z" (index 35) on code "z" (index 61) gives 96 % 67 = 29, which is
	 * 'T'.
	 */
	private static byte[] encryptionData(byte[] key, byte[] code) {

		byte[] encodeCode = code;
		int k = 0;
		for (int i = 0; i < code.length; i++) {
			// code is not TableIndex
			if (getTableIndex(key[k]) == -1 || getTableIndex(code[i])== -1) {
				encodeCode = null;
				break;
			} else {
				int keyIndex = getTableIndex(key[k]);
				int codeIndex = getTableIndex(code[i]) + keyIndex;
				if (codeIndex != 0) {
					codeIndex = codeIndex % mappingTable.length;
				}
				encodeCode[i] = mappingTable[codeIndex];
			}
			k++;
			if (k >= key.length) {
				k = 0;
			}
		}
		return encodeCode;
	}

	/**
	 * Reverses encryptionData: 'T' (29) minus key 'Z' (35) is -6, and adding 67 gives 61, which is
	 * 'z' again. Like encryption, it rewrites the code array in place.
	 */
	private static byte[] decryptionData(byte[] key, byte[] code) {
		byte[] decodeCode = code;
		int k = 0;
		for (int i = 0; i < code.length; i++) {
			// code is not TableIndex
			if (getTableIndex(key[k]) == -1 || getTableIndex(code[i]) == -1) {
				decodeCode = null;
				break;
			} else {
				int keyIndex = getTableIndex(key[k]);
				int codeIndex = getTableIndex(code[i]) - keyIndex;
				if (codeIndex < 0) {
					codeIndex = codeIndex + mappingTable.length;
				}
				decodeCode[i] = mappingTable[codeIndex];
			}
			k++;
			if (k >= key.length) {
				k = 0;
			}
		}
		return decodeCode;
	}

	/**
	 * getBytes and new String both use the platform default charset.
	 */
	public static String encryptionDataS2S(String key, String code) {
		return new String(encryptionData(key.getBytes(), code.getBytes()));
	}

	public static byte[] encryptionDataS2B(String key, String code) {
		return encryptionData(key.getBytes(), code.getBytes());
	}

	public static String encryptionDataB2S(byte[] key, byte[] code) {
		return new String(encryptionData(key, code));
	}

	public static String decryptionDataS2S(String key, String code) {
		return new String(decryptionData(key.getBytes(), code.getBytes()));
	}

	public static byte[] decryptionDataS2B(String key, String code) {
		return decryptionData(key.getBytes(), code.getBytes());
	}

	public static String decryptionDataB2S(byte[] key, byte[] code) {
		return new String(decryptionData(key, code));
	}

	/**
	 * Digits map to 0–9, uppercase letters to 10–35 and lowercase letters to 36–61, then + - / = .
	 * map to 62–66. Any other byte yields 0, the same index as '0'.
	 */
	public static int getTableIndex(byte inCode) {
		int tableIndex = 0;

		if (inCode >= '0' && inCode <= '9')
			tableIndex = inCode - '0';
		else if (inCode >= 'A' && inCode <= 'Z')
			tableIndex = inCode - 'A' + 10;
		else if (inCode >= 'a' && inCode <= 'z')
			tableIndex = inCode - 'a' + 36;
		else if (inCode == '+')
			tableIndex = 62;
		else if (inCode == '-')
			tableIndex = 63;
		else if (inCode == '/')
			tableIndex = 64;
		else if (inCode == '=')
			tableIndex = 65;
		else if (inCode == '.')
			tableIndex = 66;

		return tableIndex;
	}
}
