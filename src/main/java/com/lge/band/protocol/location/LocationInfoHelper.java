package com.lge.band.protocol.location;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.lge.band.protocol.exception.GeoLocationAccurayException;
import com.lge.band.protocol.exception.GeoLocationQueryException;
import com.lge.band.protocol.exception.GeoLocationQueryException.REASON;
import com.lge.band.protocol.exception.TooBigMeasureTimeException;
import com.lge.band.provider.info.BandContract;
import com.lge.band.settings.place.PlaceAutoCompleteUtil;
import com.lge.band.utils.CLog;
import com.lge.band.utils.ZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * What the location parsers ask of the band's rows and of Google's web services. The system property
 * "band.maps.url" (a base URL such as http://127.0.0.1:8089) points the web calls at another server;
 * unset, they go to Google's hosts.
 */
class LocationInfoHelper {

	private static final int TIMEOUT = 30 * 1000;

	/** The text between '[' and ']' of a header token such as "BAND:GPS[GwgBwA]", or null. */
	static String extractKey(String header) {
		int start = header.indexOf('[');
		int end = header.indexOf(']', start + 1);
		return (start < 0 || end < 0) ? null : header.substring(start + 1, end);
	}

	/** The band's MCC, MNC and radio type from its row; nulls for an unknown band. */
	static Integer[] getMccMncRadio(Context context, String number) {
		Integer[] mccMncRadio = new Integer[3];
		Cursor cursor = queryBand(context, number, "mcc", "mnc", "radio_type");
		if (cursor.moveToLast()) {
			for (int i = 0; i < 3; i++) {
				mccMncRadio[i] = cursor.getInt(i);
			}
		}
		cursor.close();
		return mccMncRadio;
	}

	private static Cursor queryBand(Context context, String number, String... columns) {
		Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, "bands").buildUpon()
				.appendQueryParameter("bandNumber", number).build();
		return context.getContentResolver().query(uri, columns, null, null, null);
	}

	/**
	 * The band's measure time is the UTC time of day as the decimal hhmmss (134502 is 13:45:02 UTC).
	 * Returns the last such moment not after now, in epoch milliseconds.
	 */
	static String convertMeasureTime(Context context, long time) throws TooBigMeasureTimeException {
		long hours = time / 10000, minutes = time / 100 % 100, seconds = time % 100;
		if (hours > 23 || minutes > 59 || seconds > 59) {
			throw new TooBigMeasureTimeException("measure time " + time);
		}
		long day = 24 * 3600 * 1000L;
		long now = System.currentTimeMillis();
		long measured = now - now % day + ((hours * 60 + minutes) * 60 + seconds) * 1000;
		return String.valueOf(measured > now ? measured - day : measured);
	}

	/**
	 * Asks the geolocation service where the band's cell towers and Wi-Fi access points lie.
	 * Returns latitude, longitude, accuracy in metres and the band's measure time.
	 */
	static Double[] getLatLon(BandLocation location) {
		String answer;
		try {
			JSONObject request = new JSONObject();
			request.put("homeMobileCountryCode", location.getHomeMobileCountryCode());
			request.put("homeMobileNetworkCode", location.getHomeMobileNetworkCode());
			request.putOpt("radioType", location.getRadioType() == null ? null : location.getRadioType().name());
			request.putOpt("carrier", location.getCarrier());
			request.put("considerIp", false);
			JSONArray cells = new JSONArray();
			for (CellTower cell : location.getCellTowers()) {
				cells.put(new JSONObject().put("cellId", cell.getCellId())
						.put("locationAreaCode", cell.getLocationAreaCode())
						.put("mobileCountryCode", cell.getMobileCountryCode())
						.put("mobileNetworkCode", cell.getMobileNetworkCode())
						.putOpt("signalStrength", cell.getSignalStrength()));
			}
			request.put("cellTowers", cells);
			JSONArray aps = new JSONArray();
			for (WifiAP ap : location.getWifiAP()) {
				aps.put(new JSONObject().put("macAddress", ap.getMacAddress())
						.putOpt("signalStrength", ap.getSignalStrength()));
			}
			request.put("wifiAccessPoints", aps);
			answer = post(PlaceAutoCompleteUtil.serverUrl("https://www.googleapis.com/geolocation/v1/geolocate"), request.toString());
		} catch (JSONException e) {
			throw new GeoLocationQueryException(REASON.JSON, e.toString());
		}
		if (answer.isEmpty()) {
			throw new GeoLocationQueryException(REASON.EMPTY, "no answer");
		}
		try {
			JSONObject reply = new JSONObject(answer);
			JSONObject latLng = reply.getJSONObject("location");
			double accuracy = reply.optDouble("accuracy");
			if (!(accuracy >= 0)) {
				throw new GeoLocationAccurayException("accuracy " + reply.opt("accuracy"));
			}
			return new Double[] { latLng.getDouble("lat"), latLng.getDouble("lng"), accuracy,
					(double) location.getTimeStamp() };
		} catch (JSONException e) {
			throw new GeoLocationQueryException(REASON.JSON, e + " in " + answer);
		}
	}

	private static String post(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new GeoLocationQueryException(REASON.CLIENT_PROTOCOL, "HTTP " + status + " from " + url);
				}
				return PlaceAutoCompleteUtil.read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (UnsupportedEncodingException e) {
			throw new GeoLocationQueryException(REASON.UNSUPPORTD_ENCODING, e.toString());
		} catch (IOException e) {
			throw new GeoLocationQueryException(REASON.IOEXCEPTION, e.toString());
		}
	}

	/**
	 * The address of a point: the platform Geocoder first, then the geocoding service; "" when
	 * neither knows one.
	 */
	static String getAddress(Context context, String latitude, String longitude) {
		double lat = Double.parseDouble(latitude), lng = Double.parseDouble(longitude);
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			CLog.d("Geocoder: " + e);
		}
		try {
			String url = PlaceAutoCompleteUtil.serverUrl("https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=" + lat + "," + lng
					+ "&language=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				JSONArray results = new JSONObject(PlaceAutoCompleteUtil.read(connection.getInputStream())).getJSONArray("results");
				return results.length() > 0 ? results.getJSONObject(0).getString("formatted_address") : "";
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			CLog.d("geocode: " + e);
			return "";
		}
	}

	/**
	 * The _id of the band's place nearest to the point among those whose circle (radius data4, else
	 * ZoneUtils.MIN_RADIUS) comes within range metres of it; "" when there is none.
	 */
	static String getZone(Context context, String number, String latitude, String longitude, long range) {
		String zone = "";
		Cursor band = queryBand(context, number, "_id");
		String bandId = band.moveToLast() ? band.getString(0) : null;
		band.close();
		if (bandId == null) {
			return zone;
		}
		LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		Cursor cursor = context.getContentResolver().query(BandContract.Data.CONTENT_URI,
				new String[] { "_id", "data2", "data3", "data4" },
				"(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)",
				new String[] { bandId, "vnd.lge.cursor.item/zone" }, null);
		double nearest = Double.MAX_VALUE;
		while (cursor.moveToNext()) {
			double distance = ZoneUtils.toRadiusMeters(new LatLng(cursor.getDouble(1), cursor.getDouble(2)), point);
			double radius = cursor.isNull(3) ? ZoneUtils.MIN_RADIUS : cursor.getDouble(3);
			if (distance <= radius + range && distance < nearest) {
				nearest = distance;
				zone = cursor.getString(0);
			}
		}
		cursor.close();
		return zone;
	}
}
