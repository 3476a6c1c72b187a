package com.lge.band.settings.place;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The web calls of the place search: the autocomplete and details answers of the Places service.
 */
public class PlaceAutoCompleteUtil {

    /** Where the system property "band.maps.url" names a server, the maps web calls go to it instead of url's host. */
    public static String serverUrl(String url) {
        String server = System.getProperty("band.maps.url");
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /** The body of a GET of url. */
    public static String downloadJsonData(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** The whole body of a response, read as UTF-8; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static boolean checkStatus(JSONObject jObject) {
        return "OK".equals(jObject.optString("status"));
    }

    /** The details answer of a place; "" when it can't be read for another reason than the network. */
    public static String getPlaceDetails(String placeId) throws UnknownHostException, ConnectException {
        try {
            return downloadJsonData(serverUrl("https://maps.googleapis.com/maps/api/place/details/json")
                    + "?placeid=" + URLEncoder.encode(placeId, "utf-8")
                    + "&key=YOUR_API_KEY");
        } catch (UnknownHostException | ConnectException e) {
            throw e;
        } catch (IOException e) {
            return "";
        }
    }

    /** The place of a details answer: its "name", "lat" and "lng". */
    public static List<HashMap<String, String>> parseDetailPlace(JSONObject jObject) throws JSONException {
        JSONObject result = jObject.getJSONObject("result");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        HashMap<String, String> place = new HashMap<String, String>();
        place.put("name", result.getString("name"));
        place.put("lat", Double.toString(location.getDouble("lat")));
        place.put("lng", Double.toString(location.getDouble("lng")));
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        places.add(place);
        return places;
    }

    /** Drops the country from a prediction: the first word in Korean ("<country> ..."), else the last ", part". */
    public static void removeCountryString(StringBuilder sb) {
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            int end = sb.indexOf(" ");
            if (end > 0) sb.delete(0, end + 1);
        } else {
            int start = sb.lastIndexOf(", ");
            if (start > 0) sb.delete(start, sb.length());
        }
    }
}
