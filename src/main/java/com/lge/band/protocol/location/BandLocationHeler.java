package com.lge.band.protocol.location;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The byte stream of a GEOLOCATION reply, in this order (numbers big-endian, unsigned):
 * <pre>
 * 3 bytes     measure time (BandLocation.setTimeStamp)
 * 1 byte      Wi-Fi AP count (bits 4-7), cell tower count (bits 2-3), radio (bits 0-1: BandLocation.Radio
 *             ordinal, 3 when unknown)
 * 12 bytes    each cell tower: cell id (2), location area code (2), grid (7, see CellTower), signal level (1)
 * (n+1)/2     the n Wi-Fi signal levels, one nibble each, high nibble first
 * 6 bytes     each Wi-Fi AP's MAC address
 * </pre>
 * MCC and MNC are not in the stream: they are the band's own, from its row.
 */
class BandLocationHeler {

	static byte[] toByteStream(BandLocation location) {
		ArrayList<CellTower> cells = location.getCellTowers();
		ArrayList<WifiAP> aps = location.getWifiAP();
		if (cells.size() > 3 || aps.size() > 15) {
			throw new IllegalArgumentException("cells=" + cells.size() + " aps=" + aps.size());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long time = location.getTimeStamp();
		out.write((int) (time >> 16));
		out.write((int) (time >> 8));
		out.write((int) time);
		int radio = location.getRadioType() == null ? 3 : location.getRadioType().ordinal();
		out.write(aps.size() << 4 | cells.size() << 2 | radio);
		for (CellTower cell : cells) {
			out.write(cell.getCellId() >> 8);
			out.write(cell.getCellId());
			out.write(cell.getLocationAreaCode() >> 8);
			out.write(cell.getLocationAreaCode());
			out.write(cell.getGridCoordiation(), 0, 7);
			out.write(cell.getSignalStrength() == null ? 0 : cell.getSignalStrength());
		}
		for (int i = 0; i < aps.size(); i += 2) {
			out.write(level(aps, i) << 4 | level(aps, i + 1));
		}
		for (WifiAP ap : aps) {
			long mac = Long.parseLong(ap.getMacAddress().replace(":", ""), 16);
			for (int shift = 40; shift >= 0; shift -= 8) {
				out.write((int) (mac >> shift));
			}
		}
		return out.toByteArray();
	}

	private static int level(ArrayList<WifiAP> aps, int i) {
		Integer signal = i < aps.size() ? aps.get(i).getSignalStrength() : null;
		return signal == null ? 0 : signal & 0x0F;
	}

	/**
	 * Throws when the stream is shorter or longer than its counts say.
	 */
	static BandLocation fromByteStream(byte[] array, Integer[] mccMncRadio) {
		ByteBuffer in = ByteBuffer.wrap(array);
		byte[] time = new byte[3];
		in.get(time);
		int counts = in.get() & 0xFF;
		int radio = counts & 3;
		BandLocation location = new BandLocation(mccMncRadio[0], mccMncRadio[1],
				radio < 3 ? BandLocation.Radio.values()[radio] : null);
		location.setTimeStamp(time);
		for (int i = 0; i < (counts >> 2 & 3); i++) {
			int cellId = in.getShort() & 0xFFFF;
			int areaCode = in.getShort() & 0xFFFF;
			byte[] grid = new byte[7];
			in.get(grid);
			location.addCellTower(new CellTower(cellId, areaCode, mccMncRadio[0], mccMncRadio[1], in.get() & 0xFF, grid));
		}
		int count = counts >> 4;
		byte[] levels = new byte[(count + 1) / 2];
		in.get(levels);
		for (int i = 0; i < count; i++) {
			StringBuilder mac = new StringBuilder();
			for (int j = 0; j < 6; j++) {
				mac.append(String.format("%02x", in.get()));
			}
			location.addWifiAP(new WifiAP(mac.toString(), levels[i / 2] >> (i % 2 == 0 ? 4 : 0) & 0x0F));
		}
		if (in.hasRemaining()) {
			throw new IllegalArgumentException(in.remaining() + " bytes left over");
		}
		return location;
	}

	static String encodeBase64(byte[] array) {
		return Base64.encodeToString(array, Base64.NO_WRAP);
	}

	static byte[] decodeBase64(String encoded) {
		return Base64.decode(encoded, Base64.NO_WRAP);
	}
}
