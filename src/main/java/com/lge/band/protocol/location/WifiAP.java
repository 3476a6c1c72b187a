package com.lge.band.protocol.location;

/**
 * Wifi AP. This is an immutable type.
 */
public class WifiAP {
	/**
	 * AP mac address. Required.
	 */
	private MacAddress mMacAddress;
	/**
	 * AP signal strength. Optional - can be <code>null</code>.
	 */
	private Integer mSignalStrength;
	/**
	 * MAC age. Optional - can be <code>null</code>.
	 */
	private Long mAge;
	/**
	 * MAC channel. Optional - can be <code>null</code>.
	 */
	private Integer mChannel;
	/**
	 * MAC signalToNoiseRatio. Optional - can be <code>null</code>.
	 */
	private Float mSignalStrengthToNoiseRatio;
	/**
	 * Creates MAC from string and optional parameters.
	 * 
	 * @param macAddress
	 *            macAddress
	 * @param signalStrength
	 *            signalStrength
	 * @param age
	 *            age
	 * @param channel
	 *            channel
	 * @param signalStrengthToNoiseRatio
	 *            signalStrengthToNoiseRatio
	 */
	public WifiAP(String macAddress, Integer signalStrength, Long age, Integer channel, Float signalStrengthToNoiseRatio) {
		if (macAddress == null) {
			throw new IllegalArgumentException("macAddress is required");
		}

		mMacAddress = new MacAddress(macAddress);
		mSignalStrength = signalStrength;
		mAge = age;
		mChannel = channel;
		mSignalStrengthToNoiseRatio = signalStrengthToNoiseRatio;
	}
	/**
	 * 
	 * @see #WifiAP(String, Integer, Long, Integer, Float)
	 * @param macAddress
	 *            macAddress
	 * @param signalStrength
	 *            signalStrength
	 */
	public WifiAP(String macAddress, Integer signalStrength) {
		this(macAddress, signalStrength, null, null, null);
	}
	/**
	 * 
	 * @see #WifiAP(String, Integer, Long, Integer, Float)
	 * @param macAddress
	 *            macAddress
	 */
	public WifiAP(String macAddress) {
		this(macAddress, null, null, null, null);
	}
	
	/**
	 * Returns the mac address string.
	 * 
	 * @return mac address string
	 */
	public String getMacAddress() {
		return mMacAddress.toString();
	}
	
	/**
	 * @return signal strength
	 */
	public Integer getSignalStrength() {
		return mSignalStrength;
	}
	
	/**
	 * @return age
	 */
	public Long getAge() {
		return mAge;
	}
	
	/**
	 * @return channel
	 */
	public Integer getChannel() {
		return mChannel;
	}
	
	/**
	 * @return signal strength to noise ratio.
	 */
	public Float getSignalStrengthToNoiseRatio() {
		return mSignalStrengthToNoiseRatio;
	}
	@Override
	public String toString() {
		String macAddressPart = "MAC ADDRESS = " + mMacAddress;
		String signalStrengthPart = " SIGNAL STRENGTH = " + mSignalStrength;
		String agePart = " AGE = " + mAge;
		String channelPart = " CHANNEL = " + mChannel;
		String signalStrengthToNoiseRatioPart = " SIGNAL STRENGTH TO NOISE RATIO = " + mSignalStrengthToNoiseRatio;

		return macAddressPart + signalStrengthPart + agePart + channelPart + signalStrengthToNoiseRatioPart;
	}
}
