package com.lge.band.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Google's maps web services, which can't be reached here (plain JDK HTTP server on
 * 127.0.0.1). It answers from the data file maps.txt beside this file:
 * - POST /geolocation/v1/geolocate (the Geolocation API): the signal-weighted position of the known
 *   cell towers and Wi-Fi access points of the request; 404 when it knows none of them.
 * - GET /maps/api/geocode/json?latlng=LAT,LNG (reverse geocoding): the address of the nearest place.
 * The app reaches it through the system property "band.maps.url" (this server's base URL).
 * Another service adds a handler file of its own and one line in start(int) that registers it.
 */
public class MapsServer {

	public static final String DATA = "stubs/com/lge/band/stub/maps.txt";

	/** A place of the data file. */
	public static class Place {
		public final double lat, lng;
		public final String name, address;

		Place(double lat, double lng, String name, String address) {
			this.lat = lat;
			this.lng = lng;
			this.name = name;
			this.address = address;
		}
	}

	/** The positions {lat, lng} of the cell towers ("mcc-mnc-lac-cellId") and APs (MAC, lower case). */
	public static final Map<String, double[]> TRANSMITTERS = new HashMap<String, double[]>();
	public static final List<Place> PLACES = new ArrayList<Place>();

	private static String sBaseUrl;

	/** Starts the server once on a free port; returns its base URL. */
	public static synchronized String start() throws IOException {
		if (sBaseUrl == null) {
			sBaseUrl = start(0);
		}
		return sBaseUrl;
	}

	static String start(int port) throws IOException {
		load(DATA);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/geolocation/v1/geolocate", new Geolocate());
		server.createContext("/maps/api/geocode/json", new ReverseGeocode());
		Places.register(server);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("MapsServer at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
	}

	private static synchronized void load(String file) throws IOException {
		TRANSMITTERS.clear();
		PLACES.clear();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", line.startsWith("place") ? 4 : 7);
			if (f[0].equals("cell")) {
				TRANSMITTERS.put(f[1] + "-" + f[2] + "-" + f[3] + "-" + f[4],
						new double[] { Double.parseDouble(f[5]), Double.parseDouble(f[6]) });
			} else if (f[0].equals("wifi")) {
				TRANSMITTERS.put(f[1].toLowerCase(Locale.ROOT), new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			} else if (f[0].equals("place")) {
				String[] nameAddress = f[3].split(";\\s*", 2);
				PLACES.add(new Place(Double.parseDouble(f[1]), Double.parseDouble(f[2]), nameAddress[0], nameAddress[1]));
			}
		}
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371009 * Math.asin(Math.sqrt(a));
	}

	public static Place nearest(double lat, double lng) {
		Place nearest = null;
		for (Place place : PLACES) {
			if (nearest == null || distance(lat, lng, place.lat, place.lng) < distance(lat, lng, nearest.lat, nearest.lng)) {
				nearest = place;
			}
		}
		return nearest;
	}

	/** The query parameters of a request, decoded. */
	public static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A JSON string literal of text. */
	public static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The value of "name" in a flat JSON object, unquoted; null when absent. */
	static String field(String object, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
		return m.find() ? m.group(1).trim() : null;
	}

	/** The flat objects of the JSON array "name". */
	static List<String> objects(String json, String name) {
		List<String> objects = new ArrayList<String>();
		Matcher array = Pattern.compile("\"" + name + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
		if (array.find()) {
			Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(array.group(1));
			while (m.find()) {
				objects.add(m.group());
			}
		}
		return objects;
	}

	static class Geolocate implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String request = body(exchange);
			List<double[]> found = new ArrayList<double[]>();
			List<String> keys = new ArrayList<String>();
			List<String> signals = new ArrayList<String>();
			for (String cell : objects(request, "cellTowers")) {
				keys.add(field(cell, "mobileCountryCode") + "-" + field(cell, "mobileNetworkCode") + "-"
						+ field(cell, "locationAreaCode") + "-" + field(cell, "cellId"));
				signals.add(field(cell, "signalStrength"));
			}
			for (String ap : objects(request, "wifiAccessPoints")) {
				keys.add(String.valueOf(field(ap, "macAddress")).toLowerCase(Locale.ROOT));
				signals.add(field(ap, "signalStrength"));
			}
			double lat = 0, lng = 0, total = 0;
			for (int i = 0; i < keys.size(); i++) {
				double[] position = TRANSMITTERS.get(keys.get(i));
				if (position != null) {
					// A stronger signal (a bigger level) pulls the fix closer.
					double weight = Math.max(1, signals.get(i) == null ? 1 : Double.parseDouble(signals.get(i)));
					found.add(position);
					lat += position[0] * weight;
					lng += position[1] * weight;
					total += weight;
				}
			}
			if (found.isEmpty()) {
				reply(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"notFound\"}}");
				return;
			}
			lat /= total;
			lng /= total;
			double accuracy = 20;
			for (double[] position : found) {
				accuracy = Math.max(accuracy, distance(lat, lng, position[0], position[1]));
			}
			reply(exchange, 200, "application/json", String.format(Locale.ROOT,
					"{\"location\":{\"lat\":%.6f,\"lng\":%.6f},\"accuracy\":%.0f}", lat, lng, accuracy));
		}
	}

	static class ReverseGeocode implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String[] latLng = String.valueOf(query(exchange).get("latlng")).split(",");
			Place place = latLng.length == 2 ? nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])) : null;
			reply(exchange, 200, "application/json", place == null ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
					: "{\"results\":[{\"formatted_address\":" + quote(place.address) + "}],\"status\":\"OK\"}");
		}
	}
}
