/*
 * Holds one location report: home MCC and MNC, radio type, optional carrier name, cell towers,
 * Wi-Fi access points and a 24-bit timestamp. The static helpers turn a report into a byte stream
 * through BandLocationHeler, then turn that stream into Base64 text, then turn the text into an
 * encrypted string through Security. The from methods read each form back.
 */
package com.lge.band.protocol.location;

import com.lge.band.protocol.security.Security;

import java.util.ArrayList;
import java.util.Arrays;

public class BandLocation {

	private static final String		TAG	= "BandLocation";

	private Integer					mHomeMobileCountryCode;
	private Integer					mHomeMobileNetworkCode;
	private Radio					mRadioType;
	private String					mCarrier;
	private ArrayList<CellTower>	mCellTowers;
	private ArrayList<WifiAP>		mWifiAccessPoints;
	private long					mTimeStamp;

	public enum Radio {
		gsm,
		cdma,
		wcdma;
	}

	/**
	 * This form leaves the carrier name null.
	 */
	public BandLocation(Integer homeMCC, Integer homeMNC, Radio radioType) {
		this(homeMCC, homeMNC, radioType, null);
	}

	public BandLocation(Integer homeMCC, Integer homeMNC, Radio radioType, String carrier) {
		// Both lists start empty, so the add methods and getters never meet a null list.
		mCellTowers = new ArrayList<CellTower>();
		mWifiAccessPoints = new ArrayList<WifiAP>();

		mHomeMobileCountryCode = homeMCC;
		mHomeMobileNetworkCode = homeMNC;
		mRadioType = radioType;
		mCarrier = carrier;
	}

	public Integer getHomeMobileCountryCode() {
		return mHomeMobileCountryCode;
	}

	public Integer getHomeMobileNetworkCode() {
		return mHomeMobileNetworkCode;
	}

	public Radio getRadioType() {
		return mRadioType;
	}

	public String getCarrier() {
		return mCarrier;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this location.
	 */
	public ArrayList<CellTower> getCellTowers() {
		return mCellTowers;
	}

	public ArrayList<WifiAP> getWifiAP() {
		return mWifiAccessPoints;
	}

	public boolean addCellTower(CellTower cellTower) {
		return mCellTowers.add(cellTower);
	}

	public boolean addCellTower(CellTower[] cellTower) {
		return mCellTowers.addAll(Arrays.asList(cellTower));
	}

	public boolean addCellTower(ArrayList<CellTower> cellTower) {
		return mCellTowers.addAll(cellTower);
	}

	public boolean addWifiAP(WifiAP wifiAP) {
		return mWifiAccessPoints.add(wifiAP);
	}

	public boolean addWifiAP(WifiAP[] wifiAP) {
		return mWifiAccessPoints.addAll(Arrays.asList(wifiAP));
	}

	public boolean addWifiAP(ArrayList<WifiAP> wifiAP) {
		return mWifiAccessPoints.addAll(wifiAP);
	}

	/**
	 * Reads three bytes as an unsigned big-endian 24-bit value: {0x01, 0x02, 0x03} gives 0x010203
	 * = 66051. A null array or any other length returns false and keeps the previous value.
	 */
	public boolean setTimeStamp(byte[] array) {
		boolean result = false;
		if (array != null && array.length == 3) {
			mTimeStamp = 0;
			// Masking with 0xFF stops sign extension, so a byte 0x80 adds 128 rather than setting
			// all upper bits.
			mTimeStamp |= array[0] & 0x000000FF;
			mTimeStamp <<= 8;
			mTimeStamp |= array[1] & 0x000000FF;
			mTimeStamp <<= 8;
			mTimeStamp |= array[2] & 0x000000FF;

			result = true;
		}

		return result;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	@Override
	public String toString() {

		final String mobile_country_code = "\nHOME MOBILE COUNTRY CODE = " + mHomeMobileCountryCode;
		final String mobile_network_code = "\nHOME MOBILE NETWORK CODE = " + mHomeMobileNetworkCode;
		final String radio_type = "\nRADIO TYPE = " + mRadioType;
		final String carrier = "\nCARRIER = " + mCarrier;
		final String cell_towers = "\nCELL TOWERS = " + mCellTowers;
		final String wifi_aps = "\nWIFI APS = " + mWifiAccessPoints;
		final String time_stamp = "\nTIME STAMP = " + mTimeStamp;
		return "[BandLocation]" + mobile_country_code + mobile_network_code + radio_type + carrier + cell_towers + wifi_aps + time_stamp;
	}

	public static byte[] toByteStream(BandLocation location) {
		return BandLocationHeler.toByteStream(location);
	}

	public static String toEncodedString(BandLocation location) {
		return BandLocationHeler.encodeBase64(toByteStream(location));
	}

	/**
	 * The layers are byte stream, then Base64, then encryption under key. fromEncryptedString
	 * undoes them in reverse order and needs the same key.
	 */
	public static String toEncryptedString(String key, BandLocation location) {
		return Security.encryptionDataS2S(key, toEncodedString(location));
	}

	public static BandLocation fromByteStream(byte[] array, Integer[] mcc_mnc) {
		return BandLocationHeler.fromByteStream(array, mcc_mnc);
	}

	public static BandLocation fromEncodedString(String encoded_string, Integer[] mcc_mnc) {
		return fromByteStream(BandLocationHeler.decodeBase64(encoded_string), mcc_mnc);
	}

	public static BandLocation fromEncryptedString(String key, String encrypted_string, Integer[] mcc_mnc) {
		return fromEncodedString(Security.decryptionDataS2S(key, encrypted_string), mcc_mnc);
	}
}
