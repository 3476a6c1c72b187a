/*
 * Describes one observed cell: required network identifiers; optional age, signal strength and
 * timing advance; and an optional cell-site position. The position arrives and leaves as a 7-byte
 * grid, which setGridCoordination decodes into degrees and getGridCoordiation re-encodes. Each
 * coordinate is held in hundred-thousandths of a degree as a sign flag plus a magnitude, with
 * latitude in the first 28 bits and longitude in the last 28.
 */
package com.lge.band.protocol.location;

public class CellTower {


	private Integer	mCellId;					/*Identifies an individual base station for the specified location area*/
	private Integer	mLocationAreaCode;			/*Uniquely identifies a location area within the network*/
	private Integer	mMobileCountryCode;			/*Identifies the country of the mobile access network*/
	private Integer	mModileNetworkCode;			/*Identifies the network of the mobile access network*/

	private Long	mAge;						/*Age of this information*/
	private Integer	mSignalStrength;			/*The signal strength for this cell*/

	private Integer	mTimingAdvance;				/*timing-advance*/

	private Double	mCellLatitude;				/*The latitude of the cell site in degrees*/
	private Double	mCellLongitude;				/*The longitude of the cell site in degrees*/
	
	
	/**
	 * Cell id, location area code, MCC, MNC and the grid are required and are checked in that
	 * order. Age, signal strength and timing advance may be null.
	 */
	public CellTower(Integer cellId, Integer locationAreaCode, Integer mobileCountryCode,
			Integer modileNetworkCode, Long age, Integer signalStrength,
			Integer timingAdvance, byte[] gridCoordination) {

		if (cellId == null) {
			throw new IllegalArgumentException("cellId is required");
		}
		if (locationAreaCode == null) {
			throw new IllegalArgumentException("locationAreaCode is required");
		}
		if (mobileCountryCode == null) {
			throw new IllegalArgumentException("mobileCountryCode is required");
		}
		if (modileNetworkCode == null) {
			throw new IllegalArgumentException("mobileNetworkCode is required");
		}
		if (gridCoordination == null) {
			throw new IllegalArgumentException("grid coordination is required");
		}

		mCellId				= cellId;
		mLocationAreaCode	= locationAreaCode;
		mMobileCountryCode	= mobileCountryCode;
		mModileNetworkCode	= modileNetworkCode;
		mAge				= age;
		mSignalStrength		= signalStrength;
		mTimingAdvance		= timingAdvance;
		setGridCoordination(gridCoordination);
	}
	
	public CellTower(Integer cellId, Integer locationAreaCode, Integer mobileCountryCode,
			Integer modileNetworkCode, Integer signalStrength, byte[] gridCoordination) {
		// Leaves age and timing advance null.
		this(cellId, locationAreaCode, mobileCountryCode, modileNetworkCode, null, signalStrength, null, gridCoordination);
	}

	public CellTower(Integer cellId, Integer locationAreaCode, Integer mobileCountryCode, Integer signalStrength, byte[] gridCoordination) {
		this(cellId, locationAreaCode, mobileCountryCode, null, null, signalStrength, null, gridCoordination);
	}

	public Integer getCellId() {
		return mCellId;
	}

	public Integer getLocationAreaCode() {
		return mLocationAreaCode;
	}

	public Integer getMobileCountryCode() {
		return mMobileCountryCode;
	}

	public Integer getMobileNetworkCode() {
		return mModileNetworkCode;
	}

	public Long getAge() {
		return mAge;
	}

	public Integer getSignalStrength() {
		return mSignalStrength;
	}

	public Integer getTimeingAdvance() {
		return mTimingAdvance;
	}

	/**
	 * Returns a fresh array on each call, built from the stored degrees.
	 */
	public byte[] getGridCoordiation() {
		byte[] grid = new byte[7];
		// An unknown location is encoded as all zeros
		long lat = (mCellLatitude == null) ? 0 : Math.round(mCellLatitude * 100000);
		long lon = (mCellLongitude == null) ? 0 : Math.round(mCellLongitude * 100000);

		// Valid Latitude : -90 <= latitude <= 90
		// Valid Longitude : -180 <= longitude <= 180
		if ((lat > 90 * 100000) || (lat < -90 * 100000)
				|| (lon > 180 * 100000) || (lon < -180 * 100000)) {
			throw new IllegalArgumentException("Invalid grid coordination lat=" + lat + " lon=" + lon);
		}

		// The sign and the magnitude are stored separately: the sign goes in a flag bit and the
		// absolute value in the remaining bits.
		boolean neg_lat = (lat < 0 ? true : false);
		boolean neg_lon = (lon < 0 ? true : false);
		lat = Math.abs(lat);
		lon = Math.abs(lon);

		// Latitude 37.5 (3,750,000 = 0x393870) fills bytes 0 to 2 with 0x03, 0x93 and 0x87 and
		// puts 0 in the high nibble of byte 3. For -37.5 only byte 0 differs, becoming 0x83.
		grid[0] |= (neg_lat ? 1 << 7 : 0);
		grid[0] |= ((lat & 0x0ff00000) >> 20);
		grid[1] |= ((lat & 0x000ff000) >> 12);
		grid[2] |= ((lat & 0x00000ff0) >>  4);
		grid[3] |= ((lat & 0x0000000f) <<  4);

		grid[3] |= (neg_lon ? 1 << 3 : 0);
		// Longitude 127.0 (12,700,000 = 0xC1C960) puts 0 in bits 0 to 3 of byte 3 and 0xC1, 0xC9
		// and 0x60 in bytes 4 to 6. Within range, the magnitude never reaches bit 3, which is the
		// sign flag.
		grid[3] |= ((lon & 0x0f000000) >> 24);
		grid[4] |= ((lon & 0x00ff0000) >> 16);
		grid[5] |= ((lon & 0x0000ff00) >>  8);
		grid[6] |= ((lon & 0x000000ff));

		return grid;
	}

	/**
	 * Decodes the constructor's grid. It rejects any array that is not exactly 7 bytes long, and
	 * any values outside ±90 and ±180 degrees.
	 */
	private void setGridCoordination(byte[] array) {
		if (array == null || array.length != 7) {
			throw new IllegalArgumentException("Invalid grid coordination");
		} else {
			boolean neg_lat = (((array[0] & 0x80) > 0) ? true : false);
			boolean neg_lon = (((array[3] & 0x08) > 0) ? true : false);

			long lat = 0;

			// 0x7f drops the latitude sign flag before the magnitude bits are shifted in.
			lat |= (array[0] & 0x7f) << 20;
			lat |= (array[1] & 0xff) << 12;
			lat |= (array[2] & 0xff) <<  4;
			lat |= (array[3] & 0xf0) >>  4;

			lat *= (neg_lat ? -1 : 1);

			long lon = 0;

			// Only three bits of byte 3 belong to the longitude here, since bit 3 is its sign
			// flag.
			lon |= (array[3] & 0x07) << 24;
			lon |= (array[4] & 0xff) << 16;
			lon |= (array[5] & 0xff) <<  8;
			lon |= (array[6] & 0xff);

			lon *= (neg_lon ? -1 : 1);

			// Valid Latitude : -90 <= latitude <= 90
			// Valid Longitude : -180 <= longitude <= 180
			if ((lat > 90 * 100000) || (lat < -90 * 100000)
					|| (lon > 180 * 100000) || (lon < -180 * 100000)) {
				throw new IllegalArgumentException("Invalid grid coordination lat=" + lat + " lon=" + lon);
			} else if ((lat == 0) && (lon == 0)) {
				/* Unknown cell location */
				mCellLatitude = null;
				// A grid whose latitude and longitude are both zero reads back as unknown,
				// including a real position at 0,0.
				mCellLongitude = null;
			} else {
				// Dividing by 100000.0 restores degrees: 3,750,000 gives 37.5.
				mCellLatitude = ( lat / 100000.0 );
				mCellLongitude = ( lon / 100000.0 );
			}
		}
	}

	public Double getCellLatitude() {
		return mCellLatitude;
	}

	public Double getCellLongitude() {
		return mCellLongitude;
	}

	@Override
	public String toString() {
		String cellIdString = "CELL ID = " + mCellId;
		String locationAreaCodeString = " LOCATION AREA CODE = "
				+ mLocationAreaCode;
		String mobileCountryCodeString = " MOBILE COUNTRY CODE = "
				+ mMobileCountryCode;
		String mobileNetworkCodeString = " MOBILE NETWORK CODE = "
				+ mModileNetworkCode;
		String ageString = " AGE = " + mAge;
		String signalStrengthhString = " SIGNAL STRENGTH = " + mSignalStrength;
		String timingAdvanceString = " TIMING ADVANCE = " + mTimingAdvance;
		String cellLatitudeString = " CELL LATITUDE = " + mCellLatitude;
		String cellLongitudeString = " CELL LONGITUDE = " + mCellLongitude;

		return cellIdString + locationAreaCodeString + mobileCountryCodeString
				+ mobileNetworkCodeString + ageString + signalStrengthhString
				+ timingAdvanceString + cellLatitudeString + cellLongitudeString;
	}
}
