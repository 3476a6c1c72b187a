package com.lge.band.protocol.location;

/**
 * A Wi-Fi access point's MAC address. It takes twelve hex digits, bare or split by ':', '-' or '.',
 * and prints them as lower-case pairs joined by ':' (the form that the geolocation service reads).
 */
class MacAddress {

	private final long mValue;

	MacAddress(String address) {
		String hex = address.replaceAll("[:.-]", "");
		if (!hex.matches("[0-9a-fA-F]{12}")) {
			throw new IllegalArgumentException("Invalid MAC address " + address);
		}
		mValue = Long.parseLong(hex, 16);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int shift = 40; shift >= 0; shift -= 8) {
			builder.append(String.format(shift == 40 ? "%02x" : ":%02x", (mValue >> shift) & 0xFF));
		}
		return builder.toString();
	}
}
