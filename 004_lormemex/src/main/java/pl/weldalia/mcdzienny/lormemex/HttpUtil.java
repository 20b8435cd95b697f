/*
 * Static helpers for HTTP form posting: parse a URL string, percent-encode form text as UTF-8, and
 * POST a url-encoded body, returning the response as UTF-8 text. Failures are logged at SEVERE and
 * returned as null instead of thrown, so callers must check for null.
 */
package pl.weldalia.mcdzienny.lormemex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class HttpUtil {

	/**
	 * Sent as the User-Agent header by sendPost; it is a mutable static, so changing it affects
	 * every later request.
	 */
	public static String USER_AGENT = "Blockmension Client";

	public static URL parseUrl(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException ex) {
			Logger.getLogger(HttpUtil.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

	public static String urlUtf8Encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Posts the form to url.
	 *
	 * @return the response page or null if the connection failed.
	 */
	public static String sendPost(URL url, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Must be set before getOutputStream so the connection accepts a request body.
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the input stream completes the request; an HTTP error status surfaces as
			// IOException, so it also yields null.
			try (InputStream is = connection.getInputStream()) {
				return IOUtils.toString(is, StandardCharsets.UTF_8);
			}
		} catch (IOException ex) {
			Logger.getLogger(HttpUtil.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

}
