/*
 * Loads the places array from places.json once in the constructor, then start() binds an HTTP
 * server on the loopback address and returns its base URL; getUrl() works only between start() and
 * stop(), since it reads the running server's port. Every request goes through one handler:
 * dispatch() routes on the path and the "request" parameter, and any exception becomes a 500
 * plain-text answer. Weather values are computed, not stored: the place id's hash and the hour
 * feed deterministic smooth noise, so the same place and hour give the same answer.
 */
package yo.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app maker's location and weather server (it can't be had): a small HTTP server
 * on a loopback port that answers, from a data set of places with climate normals
 * (stubs/server/places.json), the requests the app sends:
 * - SCRIPT?request=world&id=… or &lat=…&lon=…: location info as XML (&lt;l …/&gt;), the nearest place
 * for coordinates; an &lt;error&gt; node for an unknown id or missing parameters;
 * - SCRIPT?request=current|forecast&location=…[&provider=…]: weather JSON ("weather" node, with
 * "serverTime", "nextUpdateSec", "location/digest"; Cache-Control max-age); observations and
 * forecast hours are computed from the place's climate and the time, the same for the same hour;
 * - /cgi-bin/wimo/server/index.pl?request=world&id=…&version=2: location info as JSON;
 * - /cgi-bin/location_suggestion_search/index.pl/autocomplete?term=…&max_response_count=…:
 * places whose name starts with the term (or has a word starting with it), as "response/docs".
 * SCRIPT is /cgi-bin/weather/index.pl, as YoServer asks. JSON errors come with an HTTP error
 * status and an "error" node {"id", "$t"}.
 */
public class WeatherServerStandIn {
	public static final String SCRIPT_PATH = "/cgi-bin/weather/index.pl";
	private static final long HOUR_MS = 3600000L;

	private List<JSONObject> myPlaces = new ArrayList<JSONObject>();
	private HttpServer myServer;
	private int myPort;

	/**
	 * @param dataDir folder of places.json
	 * @param port 0 picks a free port
	 */
	public WeatherServerStandIn(File dataDir, int port) throws Exception {
		JSONArray places = new JSONObject(read(new File(dataDir, "places.json"))).getJSONArray("places");
		for (int i = 0; i < places.length(); i++) myPlaces.add(places.getJSONObject(i));
		myPort = port;
	}

	/**
	 * Starts listening on 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:38211".
	 */
	public String start() throws IOException {
		myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), myPort), 0);
		myServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} catch (Exception e) {
					send(exchange, 500, "text/plain", "" + e, 0);
				}
			}
		});
		myServer.start();
		return getUrl();
	}

	public void stop() {
		if (myServer != null) myServer.stop(0);
		myServer = null;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + myServer.getAddress().getPort();
	}

	private void dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
		String request = q.get("request");
		if (path.equals(SCRIPT_PATH) && "world".equals(request)) {
			answerWorldXml(exchange, q);
		} else if (path.equals(SCRIPT_PATH) && ("current".equals(request) || "forecast".equals(request))) {
			answerWeather(exchange, q, request);
		} else if (path.equals("/cgi-bin/wimo/server/index.pl") && "world".equals(request)) {
			JSONObject place = findPlace(q.get("id"));
			if (place == null) sendJsonError(exchange, q.get("id") == null ? 400 : 404, "locationNotFound", "location not found, id=" + q.get("id"));
			else send(exchange, 200, "application/json", infoJson(place).toString(), 0);
		} else if (path.equals("/cgi-bin/location_suggestion_search/index.pl/autocomplete")) {
			answerSuggestions(exchange, q);
		} else {
			sendJsonError(exchange, 400, "badRequest", "unknown request, path=" + path + ", request=" + request);
		}
	}

	private void answerWorldXml(HttpExchange exchange, Map<String, String> q) throws Exception {
		JSONObject place = null;
		String error = null;
		if (q.get("id") != null) {
			place = findPlace(q.get("id"));
			if (place == null) error = "<error id=\"locationNotFound\">location not found, id=" + xml(q.get("id")) + "</error>";
		} else if (q.get("lat") != null && q.get("lon") != null) {
			place = findNearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
		} else {
			error = "<error id=\"missingParameter\">id or lat and lon expected</error>";
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
		if (place != null) {
			JSONObject info = infoJson(place);
			out.append("<l");
			for (String key : new String[] {"id", "name", "path", "latitude", "longitude", "e_time_zone", "season_map", "icao_id", "e_digest"}) {
				if (info.has(key)) out.append(' ').append(key).append("=\"").append(xml(info.getString(key))).append('"');
			}
			out.append("/>");
		}
		if (error != null) out.append(error);
		out.append("</response>");
		send(exchange, 200, "text/xml; charset=utf-8", out.toString(), 0);
	}

	private void answerSuggestions(HttpExchange exchange, Map<String, String> q) throws Exception {
		String term = q.get("term");
		if (term == null || term.trim().length() == 0) {
			sendJsonError(exchange, 400, "missingParameter", "term expected");
			return;
		}
		term = term.trim().toLowerCase(Locale.ENGLISH);
		int max = q.get("max_response_count") == null ? 10 : Integer.parseInt(q.get("max_response_count"));
		int minLength = q.get("min_term_length") == null ? 2 : Integer.parseInt(q.get("min_term_length"));
		JSONArray docs = new JSONArray();
		for (JSONObject place : myPlaces) {
			if (term.length() < minLength || docs.length() >= max) break;
			String name = place.getString("name").toLowerCase(Locale.ENGLISH);
			if (!name.startsWith(term) && !name.contains(" " + term)) continue;
			JSONObject doc = new JSONObject();
			doc.put("geoname_id", place.getString("id"));
			doc.put("name", place.getString("name"));
			doc.put("country_name", place.getString("country"));
			doc.put("path", place.getString("path"));
			doc.put("latitude", "" + place.getDouble("lat"));
			doc.put("longitude", "" + place.getDouble("lon"));
			docs.put(doc);
		}
		JSONObject response = new JSONObject();
		response.put("numFound", docs.length());
		response.put("docs", docs);
		send(exchange, 200, "application/json", new JSONObject().put("response", response).toString(), 0);
	}

	/**
	 * A current answer is an observation every half hour (the last one before now); a forecast
	 * issued every 6 hours has hourly intervals for 2 days from the hour asked ("start", else now),
	 * then 6-hour ones up to 10 days.
	 */
	private void answerWeather(HttpExchange exchange, Map<String, String> q, String request) throws Exception {
		if (q.get("location") == null) {
			sendJsonError(exchange, 400, "missingParameter", "location expected");
			return;
		}
		JSONObject place = findPlace(q.get("location"));
		if (place == null) {
			sendJsonError(exchange, 404, "locationNotFound", "location not found, id=" + q.get("location"));
			return;
		}
		long now = System.currentTimeMillis();
		boolean current = "current".equals(request);
		String provider = q.get("provider") != null ? q.get("provider") : current ? "metar" : "yrno";
		JSONObject weather;
		long nextUpdateMs;
		if (current) {
			long obs = now - now % (HOUR_MS / 2);
			weather = observe(place, obs);
			weather.put("station", new JSONObject().put("icao_id", place.getString("icao")).put("name", place.getString("name")));
			nextUpdateMs = obs + HOUR_MS / 2 + 5 * 60000 - now;
		} else {
			long issued = now - now % (6 * HOUR_MS);
			long start = q.get("start") != null ? parseIso(q.get("start")) : now;
			start -= start % HOUR_MS;
			JSONArray items = new JSONArray();
			long t = start, end = start + 10 * 24 * HOUR_MS;
			while (t < end) {
				long step = t < start + 48 * HOUR_MS ? HOUR_MS : 6 * HOUR_MS;
				JSONObject item = observe(place, t + step / 2);
				item.remove("updateTime");
				item.put("start", iso(t));
				item.put("finish", iso(t + step));
				items.put(item);
				t += step;
			}
			weather = new JSONObject();
			weather.put("updateTime", new JSONObject().put("value", iso(issued)));
			weather.put("intervals", new JSONObject().put("interval", items).put("finish", iso(end)));
			nextUpdateMs = issued + 6 * HOUR_MS + 15 * 60000 - now;
		}
		weather.put("provider", new JSONObject().put("id", provider));
		JSONObject answer = new JSONObject();
		answer.put("serverTime", iso(now));
		answer.put("nextUpdateSec", "" + nextUpdateMs / 1000);
		answer.put("location", new JSONObject().put("id", place.getString("id")).put("digest", new JSONObject().put("value", digest(place))));
		answer.put("weather", weather);
		send(exchange, 200, "application/json", answer.toString(), nextUpdateMs / 1000);
	}

	/**
	 * The weather of a place at a GMT time, in the layout the app reads: temperature from the
	 * month's normal, the hour of day and a slow anomaly; clouds, rain or snow, wind and pressure
	 * from smooth noise of the place and time, scaled by the month's humidity and wet days.
	 */
	private JSONObject observe(JSONObject place, long gmtMs) throws Exception {
		int seed = place.getString("id").hashCode();
		double hours = gmtMs / (double) HOUR_MS;
		Calendar local = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		local.setTimeInMillis(gmtMs + (long) (parseTimeZone(place.getString("tz")) * HOUR_MS));
		double localHour = local.get(Calendar.HOUR_OF_DAY) + local.get(Calendar.MINUTE) / 60.0;
		double month = local.get(Calendar.MONTH) + (local.get(Calendar.DAY_OF_MONTH) - 15.5) / 30.5;
		double wetShare = monthly(place, "wetDays", month) / 30.5;

		double noise = 0.6 * smooth(seed, 2, hours, 9) + 0.4 * smooth(seed, 3, hours, 48);
		double clouds = Math.max(0, Math.min(1, noise + 0.8 * (monthly(place, "rh", month) / 100 - 0.65) + 0.3 * (wetShare - 0.3)));
		double diurnal = Math.cos(2 * Math.PI * (localHour - 15) / 24);
		double temperature = monthly(place, "t", month) + (smooth(seed, 1, hours, 72) - 0.5) * 8
				+ monthly(place, "range", month) / 2 * (1 - 0.5 * clouds) * diurnal;
		double humidity = Math.max(0.15, Math.min(1, monthly(place, "rh", month) / 100 + 0.25 * (clouds - 0.5) - 0.1 * diurnal));
		// a wet day has a few hours of precipitation
		double threshold = noiseExceededWith(0.35 * wetShare);
		double excess = (noise - threshold) / (1 - threshold);
		double rate = excess > 0 ? 0.1 + 5 * excess * excess : 0;
		double wind = monthly(place, "wind", month) * (0.4 + 1.2 * smooth(seed, 4, hours, 12)) * (1 + 0.2 * Math.cos(2 * Math.PI * (localHour - 14) / 24));
		double pressure = 1013 + (0.5 - smooth(seed, 3, hours, 48)) * 30;
		double trend = pressure - (1013 + (0.5 - smooth(seed, 3, hours - 3, 48)) * 30);

		JSONObject sky = new JSONObject();
		String description;
		String intensity = rate == 0 ? null : rate <= 1 ? "light" : rate <= 4 ? "regular" : "heavy";
		String cloudsId = clouds < 0.25 ? "clear" : clouds < 0.45 ? "partlyCloudy" : clouds < 0.7 ? "mostlyCloudy" : "overcast";
		double visibility = humidity < 0.8 ? 10000 : 7000;
		if (rate > 0) {
			String mode = temperature <= 1 ? "snow" : "rain";
			boolean thunder = "rain".equals(mode) && rate > 3 && temperature > 15;
			cloudsId = "overcast";
			humidity = Math.max(humidity, 0.85);
			visibility = "light".equals(intensity) ? 9000 : "regular".equals(intensity) ? 5000 : 1500;
			String prefix = "light".equals(intensity) ? "Light " : "heavy".equals(intensity) ? "Heavy " : "";
			description = thunder ? "Rain And Thunder" : prefix + ("snow".equals(mode) ? "Snow" : "Rain");
			sky.put("precipitation", new JSONObject().put("mode", mode).put("intensity", intensity)
					.put("probability", format(Math.min(1, 0.5 + rate / 4))).put("amount", new JSONObject().put("value", format(rate))));
			if (thunder) sky.put("thunderstorm", new JSONObject().put("value", "true"));
		} else {
			sky.put("precipitation", new JSONObject().put("mode", "no").put("probability", format(Math.max(0, clouds - 0.3))));
			if (humidity >= 0.99 && wind < 2) {
				sky.put("mist", new JSONObject().put("type", "fog"));
				visibility = 400;
				description = "Fog";
			} else if (humidity > 0.96) {
				sky.put("mist", new JSONObject().put("type", "mist"));
				visibility = 3000;
				description = "Mist";
			} else {
				description = clouds < 0.25 ? "Clear" : clouds < 0.45 ? "Partly Cloudy" : clouds < 0.7 ? "Mostly Cloudy" : "Overcast";
			}
		}
		sky.put("clouds", new JSONObject().put("value", cloudsId));
		sky.put("description", new JSONObject().put("value", description));

		JSONObject windNode = new JSONObject();
		if (wind < 0.5) {
			windNode.put("speed", new JSONObject().put("value", "0").put("calm", "true"));
		} else {
			windNode.put("speed", new JSONObject().put("value", format(wind)));
			windNode.put("direction", new JSONObject().put("value", format(Math.floor(smooth(seed, 5, hours, 24) * 36) * 10)));
			if (wind > 7) windNode.put("gusts", new JSONObject().put("value", format(wind * 1.4)));
		}
		JSONObject w = new JSONObject();
		w.put("updateTime", new JSONObject().put("value", iso(gmtMs)));
		w.put("temperature", new JSONObject().put("value", format(temperature)));
		w.put("humidity", new JSONObject().put("value", format(humidity)));
		w.put("pressure", new JSONObject().put("value", format(pressure)).put("trend", format(trend)));
		w.put("wind", windNode);
		w.put("visibility", new JSONObject().put("value", format(visibility)));
		w.put("sky", sky);
		return w;
	}

	/**
	 * The place's normal for a fractional month (0 = mid January), between the two nearest months.
	 */
	private static double monthly(JSONObject place, String key, double month) throws Exception {
		JSONArray values = place.getJSONArray(key);
		int m0 = (int) Math.floor(month);
		double f = month - m0;
		return values.getDouble((m0 + 12) % 12) * (1 - f) + values.getDouble((m0 + 13) % 12) * f;
	}

	/**
	 * The cloud noise value exceeded with probability p, from its measured quantiles.
	 */
	private static double noiseExceededWith(double p) {
		double[] ps = {0, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.3, 0.5};
		double[] values = {1, 0.907, 0.885, 0.854, 0.799, 0.742, 0.665, 0.604, 0.5};
		for (int i = 1; i < ps.length; i++) {
			if (p <= ps[i]) return values[i - 1] + (values[i] - values[i - 1]) * (p - ps[i - 1]) / (ps[i] - ps[i - 1]);
		}
		return 0.5;
	}

	/**
	 * Smooth noise in [0, 1): random values at knots every period hours, cosine-blended between.
	 */
	private static double smooth(int seed, int channel, double hours, double period) {
		double x = hours / period;
		long k = (long) Math.floor(x);
		double f = (1 - Math.cos(Math.PI * (x - k))) / 2;
		return random(seed, channel, k) * (1 - f) + random(seed, channel, k + 1) * f;
	}

	private static double random(int seed, int channel, long k) {
		long z = seed * 0x9E3779B97F4A7C15L + channel * 0xBF58476D1CE4E5B9L + k * 0x94D049BB133111EBL;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) / (double) (1L << 53);
	}

	private JSONObject findPlace(String id) throws Exception {
		if (id == null) return null;
		if (id.startsWith("gn:")) id = id.substring(3);
		for (JSONObject place : myPlaces) {
			if (place.getString("id").equals(id)) return place;
		}
		return null;
	}

	private JSONObject findNearest(double lat, double lon) throws Exception {
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject place : myPlaces) {
			double la1 = Math.toRadians(lat), la2 = Math.toRadians(place.getDouble("lat"));
			double dLon = Math.toRadians(place.getDouble("lon") - lon);
			double d = Math.acos(Math.max(-1, Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon))));
			if (d < bestDistance) {
				bestDistance = d;
				best = place;
			}
		}
		return best;
	}

	private static JSONObject infoJson(JSONObject place) throws Exception {
		JSONObject info = new JSONObject();
		info.put("id", "gn:" + place.getString("id"));
		info.put("name", place.getString("name"));
		info.put("path", place.getString("path"));
		info.put("latitude", "" + place.getDouble("lat"));
		info.put("longitude", "" + place.getDouble("lon"));
		info.put("e_time_zone", place.getString("tz"));
		if (place.has("season_map")) info.put("season_map", place.getString("season_map"));
		info.put("icao_id", place.getString("icao"));
		info.put("e_digest", digest(place));
		return info;
	}

	/**
	 * Changes whenever the place's info changes: md5 of its fields, then the time zone.
	 */
	private static String digest(JSONObject place) throws Exception {
		String text = place.getString("id") + "|" + place.getString("name") + "|" + place.getString("path") + "|" + place.getDouble("lat") + "|"
				+ place.getDouble("lon") + "|" + place.getString("tz") + "|" + place.getString("icao") + "|" + place.optString("season_map");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder out = new StringBuilder();
		for (byte b : md5) out.append(String.format("%02x", b));
		return out + "_" + place.getString("tz");
	}

	private static double parseTimeZone(String tz) {
		boolean negative = tz.startsWith("-");
		String[] parts = tz.replace("-", "").split(":");
		double hours = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0;
		return negative ? -hours : hours;
	}

	private static String iso(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(ms));
	}

	private static long parseIso(String s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.parse(s).getTime();
	}

	private static String format(double v) {
		return String.format(Locale.ENGLISH, "%.2f", v);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		if (query == null) return result;
		for (String pair : query.split("&")) {
			int p = pair.indexOf('=');
			String key = URLDecoder.decode(p == -1 ? pair : pair.substring(0, p), "UTF-8");
			result.put(key, p == -1 ? "" : URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
		}
		return result;
	}

	private static void sendJsonError(HttpExchange exchange, int status, String id, String text) throws Exception {
		JSONObject error = new JSONObject().put("id", id).put("$t", text);
		send(exchange, status, "application/json", new JSONObject().put("error", error).toString(), 0);
	}

	private static void send(HttpExchange exchange, int status, String type, String body, long maxAgeSec) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", maxAgeSec > 0 ? "max-age=" + maxAgeSec : "no-cache");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Runs the server until the process ends: [port (0 = free)] [data folder, default
	 * stubs/server]. Prints the base URL, to pass as -Dyo.server.url.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server");
		String url = new WeatherServerStandIn(dataDir, port).start();
		System.out.println(url);
	}
}
