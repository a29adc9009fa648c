// Stand-in for the Google Maps distance and directions pages (maps.google.com/maps?q=from+A+to+B): a small HTTP
// server on a loopback port. It finds a UK postcode district in each of the two places of the query, and answers
// with a page giving the driving distance (great-circle distance between the districts' coordinates times a road
// factor, in miles) and the travel time (at an average speed) in the "altroute-rcol altroute-info" block read by
// the program. A destination whose postcode district it does not know gets an empty page; a known destination from
// an unknown start gets a page without the route block (the program checks an address with a lookup
// from the unknown start XX1 1XX).
//
//   java -cp target/customworld.jar com.welrira.maps.MapsServer [port [districts-file]]
//
// The districts file has lines "DISTRICT LATITUDE LONGITUDE" ('#' starts a comment); without it a built-in table
// of a few dozen districts is used.
package com.welrira.maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MapsServer {

	private static final double ROAD_FACTOR = 1.2;
	private static final double AVERAGE_SPEED_MPH = 40.0;
	private static final double EARTH_RADIUS_MILES = 3958.8;
	// Outward code of a postcode, optionally followed by the inward code
	private static final Pattern POSTCODE = Pattern.compile("\\b([A-Z]{1,2}[0-9][A-Z0-9]?)(?:\\s*[0-9][A-Z]{2})?\\b");

	private static final String[] DEFAULT_PLACES = {
		"AB1 57.140 -2.100", "AB10 57.135 -2.115", "B1 52.480 -1.905", "BA1 51.385 -2.360", "BN1 50.830 -0.140",
		"BS1 51.455 -2.590", "CB1 52.200 0.135", "CF10 51.480 -3.180", "CH1 53.190 -2.890", "CM1 51.735 0.470",
		"CV1 52.410 -1.510", "DE1 52.920 -1.475", "EC1A 51.520 -0.100", "EH1 55.950 -3.190", "EX1 50.725 -3.520",
		"G1 55.860 -4.250", "GL1 51.865 -2.245", "GU1 51.240 -0.570", "HU1 53.745 -0.335", "IP1 52.060 1.150",
		"L1 53.400 -2.980", "LE1 52.635 -1.130", "LS1 53.800 -1.550", "M1 53.480 -2.235", "MK9 52.040 -0.760",
		"N1 51.540 -0.100", "NE1 54.970 -1.610", "NG1 52.955 -1.150", "NR1 52.625 1.300", "OX1 51.750 -1.260",
		"PL1 50.370 -4.140", "RG1 51.455 -0.970", "S1 53.380 -1.470", "SO14 50.900 -1.400", "ST1 53.030 -2.180",
		"SW19 51.420 -0.200", "SW1A 51.500 -0.140", "TN1 51.130 0.265", "W1D 51.513 -0.132", "YO1 53.960 -1.080",
	};

	private final Map<String, double[]> places;
	private final HttpServer server;

	public MapsServer(int port, Map<String, double[]> places) throws IOException {
		this.places = places;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/maps", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, double[]> readPlaces(BufferedReader reader) throws IOException {
		Map<String, double[]> places = new LinkedHashMap<String, double[]>();
		String line;
		while ((line = reader.readLine()) != null) {
			int comment = line.indexOf('#');
			if (comment >= 0) line = line.substring(0, comment);
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 3) continue;
			places.put(parts[0].toUpperCase(), new double[] {Double.parseDouble(parts[1]), Double.parseDouble(parts[2])});
		}
		return places;
	}

	public static Map<String, double[]> defaultPlaces() throws IOException {
		return readPlaces(new BufferedReader(new java.io.StringReader(String.join("\n", DEFAULT_PLACES))));
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String q = "";
		if (query != null) {
			for (String parameter : query.split("&")) {
				if (parameter.startsWith("q=")) q = URLDecoder.decode(parameter.substring(2), "UTF-8");
			}
		}
		String page = page(q);
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// The page for "from A to B": empty when the destination has no known postcode district, without a route when
	// the start has none
	private String page(String q) {
		String text = q.trim();
		if (!text.toLowerCase(Locale.UK).startsWith("from ")) return "";
		int to = text.toLowerCase(Locale.UK).indexOf(" to ");
		if (to < 0) return "";
		String from = text.substring(5, to).trim();
		String destination = text.substring(to + 4).trim();
		String fromDistrict = district(from);
		String toDistrict = district(destination);
		if (toDistrict == null) return "";

		String page = "<html><head><title>Directions</title></head><body>\n"
			+ "<h2>Directions</h2>\n"
			+ "<p>From: " + escape(from) + ((fromDistrict == null) ? " (not found)" : " (" + fromDistrict + ")") + "</p>\n"
			+ "<p>To: " + escape(destination) + " (" + toDistrict + ")</p>\n";
		if (fromDistrict == null) return page + "<p>No route: the start was not found.</p>\n</body></html>\n";

		double miles = ROAD_FACTOR * greatCircleMiles(places.get(fromDistrict), places.get(toDistrict));
		long minutes = Math.max(1, Math.round(miles / AVERAGE_SPEED_MPH * 60));
		String distance = String.format(Locale.UK, "%.1f mi", miles);
		return page + "<div class=\"altroute-rcol altroute-info\"><span>" + distance + "</span>, <span>" + time(minutes) + "</span></div>\n"
			+ "</body></html>\n";
	}

	// The first postcode district of the text that is in the table
	private String district(String place) {
		Matcher matcher = POSTCODE.matcher(place.toUpperCase(Locale.UK));
		while (matcher.find()) {
			if (places.containsKey(matcher.group(1))) return matcher.group(1);
		}
		return null;
	}

	private static double greatCircleMiles(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static String time(long minutes) {
		long hours = minutes / 60, mins = minutes % 60;
		String text = (mins == 1) ? "1 min" : mins + " mins";
		if (hours == 0) return text;
		return ((hours == 1) ? "1 hour" : hours + " hours") + (mins == 0 ? "" : " " + text);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8090;
		Map<String, double[]> places;
		if (args.length > 1) {
			BufferedReader reader = new BufferedReader(new FileReader(new File(args[1])));
			try {
				places = readPlaces(reader);
			} finally {
				reader.close();
			}
		} else {
			places = defaultPlaces();
		}
		MapsServer server = new MapsServer(port, places);
		System.out.println("Maps stand-in with " + places.size() + " postcode districts on http://localhost:" + server.getPort() + "/maps");
	}
}
