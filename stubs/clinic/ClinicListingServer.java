/*
 * Stand-in for the clinic-listing server, which can't be had here. It answers the app's
 * hospital list, doctor details and photo requests from clinic.json and uploads/ beside it.
 * Alone: mvn compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=clinic.ClinicListingServer -Dexec.arguments=PORT
 */
package clinic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicListingServer {
	static final File DIR = new File("stubs/clinic");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Starts the server on this machine's loopback; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "clinic.json").toPath()), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange, JSONObject data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		try {
			if (path.equals("/android/hospital_list.php")) {
				body = new JSONObject().put("result", data.getJSONArray("hospitals")).toString().getBytes("UTF-8");
			} else if (path.equals("/android/doctors_details.php")) {
				body = doctor(data.getJSONArray("doctors"), exchange.getRequestURI().getQuery()).toString().getBytes("UTF-8");
			} else if (path.startsWith("/asset/uploads/")) {
				File photo = new File(DIR, "uploads/" + path.substring("/asset/uploads/".length()));
				body = photo.isFile() ? Files.readAllBytes(photo.toPath()) : null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	/**
	 * The doctor that the query "doctors_id=N" names and only that doctor's chambers. Each doctor
	 * is copied, so the loaded data keeps its chambers.
	 */
	static JSONObject doctor(JSONArray doctors, String query) throws JSONException {
		JSONArray result = new JSONArray();
		Object chambers = new JSONArray();
		for (int i = 0; i < doctors.length(); i++) {
			JSONObject doctor = new JSONObject(doctors.getJSONObject(i).toString());
			if (("doctors_id=" + doctor.getInt("id")).equals(query)) {
				chambers = doctor.remove("chambers");
				result.put(doctor);
			}
		}
		return new JSONObject().put("result", result).put("chember_result", chambers);
	}
}
