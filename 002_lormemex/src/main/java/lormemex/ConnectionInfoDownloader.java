/*
 * Downloads a page as UTF-8 text and pulls connection parameters out of its param tags, using one
 * regular expression per field. The mppass, server and port fields are required: if any is
 * missing, download logs it and returns null. The username is optional and stays null when absent.
 * The values found are combined into a ConnectionInfo used to launch the client.
 */
package lormemex;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class ConnectionInfoDownloader {

    /**
     * Each pattern captures the text between value=" and the next quote, and find() uses only the
     * first matching tag in the page.
     */
    private static final String MPPASS_REGEX = "<param name=\"mppass\" value=\"([^\"]+)";
    private static final Pattern MPPASS_PATTERN = Pattern.compile(MPPASS_REGEX);

    private static final String USERNAME_REGEX = "<param name=\"username\" value=\"([^\"]+)";
    private static final Pattern USERNAME_PATTERN = Pattern.compile(USERNAME_REGEX);

    private static final String IP_REGEX = "<param name=\"server\" value=\"([^\"]+)";
    private static final Pattern IP_PATTERN = Pattern.compile(IP_REGEX);

    private static final String PORT_REGEX = "<param name=\"port\" value=\"([^\"]+)";
    private static final Pattern PORT_PATTERN = Pattern.compile(PORT_REGEX);

    /**
     * Fixed for the instance, so each download call fetches and parses the same page again.
     */
    private final URL url;

    public ConnectionInfoDownloader(URL url) {
        this.url = url;
    }

    /**
     * Downloads and parses data from url out of which construct the
     * ConnectionInfo object.
     *
     * @return ConnectionInfo parsed from the page at url or null if failed.
     */
    public ConnectionInfo download() {
        String content = null;
        try {
            // A network or read failure is logged and turned into a null result instead of an
            // exception.
            content = IOUtils.toString(url, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getLogger(ConnectionInfoDownloader.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        Matcher mppass = MPPASS_PATTERN.matcher(content);
        if (!mppass.find()) {
            Logger.getLogger(ConnectionInfoDownloader.class.getName()).log(Level.SEVERE, "Cound't find mppass field.");
            return null;
        }
        String mppassValue = mppass.group(1);

        Matcher ip = IP_PATTERN.matcher(content);
        if (!ip.find()) {
            Logger.getLogger(ConnectionInfoDownloader.class.getName()).log(Level.SEVERE, "Cound't find ip field.");
            return null;
        }
        String ipValue = ip.group(1);

        Matcher port = PORT_PATTERN.matcher(content);
        if (!port.find()) {
            Logger.getLogger(ConnectionInfoDownloader.class.getName()).log(Level.SEVERE, "Cound't find port field.");
            return null;
        }
        // Text such as 25565 becomes the int 25565; a value that is not a decimal number makes
        // parseInt throw NumberFormatException out of download.
        int portValue = Integer.parseInt(port.group(1));

        String usernameValue = null;
        Matcher username = USERNAME_PATTERN.matcher(content);
        // A missing username is only logged and does not stop parsing; the ConnectionInfo then
        // gets null for it.
        if (!username.find()) {
            Logger.getLogger(ConnectionInfoDownloader.class.getName()).log(Level.SEVERE, "Cound't find username field.");
        } else {
            usernameValue = username.group(1);
        }

        return new ConnectionInfo(usernameValue, ipValue, portValue, mppassValue);
    }

}
