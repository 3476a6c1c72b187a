/*
 * Registers handlers on MapsServer's HTTP server that answer from its shared place list.
 */
package com.lge.band.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Part of MapsServer, the stand-in for Google's maps web services: the calls of the place search and of the
 * address fallback, answered from MapsServer.PLACES (place ids are indexes into it).
 * - GET /maps/api/place/autocomplete/json?input=TEXT&components=country:CC: the places whose name or address
 *   holds TEXT, described as "name, address, country".
 * - GET /maps/api/place/details/json?placeid=ID: the name and position of a place.
 * - GET /maps/api/geocode/xml?latlng=LAT,LNG: the address of the nearest place, as XML.
 */
public class Places {

	static void register(HttpServer server) {
		server.createContext("/maps/api/place/autocomplete/json", new Autocomplete());
		server.createContext("/maps/api/place/details/json", new Details());
		server.createContext("/maps/api/geocode/xml", new GeocodeXml());
	}

	static class Autocomplete implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = MapsServer.query(exchange);
			String input = String.valueOf(query.get("input")).toLowerCase(Locale.ROOT);
			String components = String.valueOf(query.get("components"));
			String country = new Locale("", components.substring(components.indexOf(':') + 1)).getDisplayCountry(Locale.ENGLISH);
			StringBuilder predictions = new StringBuilder();
			for (int i = 0; i < MapsServer.PLACES.size(); i++) {
				MapsServer.Place place = MapsServer.PLACES.get(i);
				if ((place.name + " " + place.address).toLowerCase(Locale.ROOT).contains(input)) {
					predictions.append(predictions.length() == 0 ? "" : ",").append("{\"description\":")
							.append(MapsServer.quote(place.name + ", " + place.address + ", " + country))
							.append(",\"place_id\":\"").append(i).append("\"}");
				}
			}
			MapsServer.reply(exchange, 200, "application/json", "{\"predictions\":[" + predictions + "],\"status\":\""
					+ (predictions.length() == 0 ? "ZERO_RESULTS" : "OK") + "\"}");
		}
	}

	static class Details implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// A missing placeid reads as "null" and gets NOT_FOUND here, where Google's service
			// answers INVALID_REQUEST.
			String id = String.valueOf(MapsServer.query(exchange).get("placeid"));
			MapsServer.Place place = id.matches("\\d+") && Integer.parseInt(id) < MapsServer.PLACES.size()
					? MapsServer.PLACES.get(Integer.parseInt(id)) : null;
			MapsServer.reply(exchange, 200, "application/json", place == null ? "{\"status\":\"NOT_FOUND\"}"
					: String.format(Locale.ROOT, "{\"result\":{\"name\":%s,\"formatted_address\":%s,"
					+ "\"geometry\":{\"location\":{\"lat\":%.6f,\"lng\":%.6f}}},\"status\":\"OK\"}",
					MapsServer.quote(place.name), MapsServer.quote(place.address), place.lat, place.lng));
		}
	}

	static class GeocodeXml implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// A missing latlng gives ZERO_RESULTS here, where Google's geocoding service answers
			// INVALID_REQUEST.
			String[] latLng = String.valueOf(MapsServer.query(exchange).get("latlng")).split(",");
			MapsServer.Place place = latLng.length == 2
					? MapsServer.nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])) : null;
			MapsServer.reply(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>"
					+ (place == null ? "<status>ZERO_RESULTS</status>" : "<status>OK</status><result><formatted_address>"
					+ place.address.replace("&", "&amp;").replace("<", "&lt;") + "</formatted_address></result>")
					+ "</GeocodeResponse>");
		}
	}
}
