package pl.weldalia.mcdzienny.lormemex;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpUtil {

	public static String USER_AGENT = "Blockmension Client";

	public static URL parseUrl(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException ex) {
			Logger.getLogger(HttpUtil.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}

}
