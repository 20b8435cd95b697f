/*
 * Logs a user into the account site in two requests: it fetches the login page, pulls the CSRF
 * token out of its HTML, then posts the credentials and token as a URL-encoded form. The cookie
 * store installed first keeps the session cookie from the first request for the second, so
 * initCookieHandling has to run before both. The caller gets SUCCESS or a readable error message,
 * chosen by which known phrase the response page contains.
 */
package lormemex;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import pl.weldalia.mcdzienny.lormemex.HttpUtil;

public class ClassiCubeLogIn {

    public static final String SUCCESS = "success";

    public static final String LOG_IN_URL = "https://www.classicube.net/acc/login";

    private static final String REDIRECT_URL = "https://www.classicube.net/";

    /**
     * Group 1 captures the value attribute of the csrf_token input up to the next quote, so
     * value="abc" yields abc.
     */
    private static final String TOKEN_REGEX = "<input id=\"csrf_token\".+value=\"([^\"]+)";
    private static final Pattern TOKEN_PATTERN = Pattern.compile(TOKEN_REGEX);

    /**
     * Reassigned on every initCookieHandling call to the store of the newly installed default
     * manager.
     */
    private static CookieStore cookieJar;

    public static void initCookieHandling() {
        CookieManager cm = new CookieManager();
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieJar = cm.getCookieStore();
        CookieManager.setDefault(cm);
    }

    public String logIn(String username, String password) {
        // Replaces the process-wide default cookie handler with a new manager, so each attempt
        // starts with a new store.
        initCookieHandling();

        String page;
        try {
            page = IOUtils.toString(new URL(LOG_IN_URL));
        } catch (MalformedURLException ex) {
            Logger.getLogger(ClassiCubeLogIn.class.getName()).log(Level.SEVERE, null, ex);
            return "Incorrect log in url.";
        } catch (IOException ex) {
            Logger.getLogger(ClassiCubeLogIn.class.getName()).log(Level.SEVERE, null, ex);
            return "Connection error.";
        }
        Matcher m = TOKEN_PATTERN.matcher(page);
        boolean isTokenFound = m.find();
        if (!isTokenFound) {
            System.out.println("Token not found :(");
            return "Authentication token couldn't be find.";
        }
        String tokenValue = m.group(1);
        System.out.println(tokenValue);
        StringBuilder sb = new StringBuilder();
        // Every form value is URL-encoded as UTF-8, so characters such as & or = in a password
        // cannot split the body into extra fields.
        sb.append("username=").append(HttpUtil.urlUtf8Encode(username));
        sb.append("&password=").append(HttpUtil.urlUtf8Encode(password));
        sb.append("&csrf_token=").append(HttpUtil.urlUtf8Encode(tokenValue));
        sb.append("&remember_me=true");
        String queryString = sb.toString();

        String result = HttpUtil.sendPost(HttpUtil.parseUrl(LOG_IN_URL), queryString);
        System.out.println(result);
        if (result == null) {
            return "Connection error.";
        }
        if (result.contains("Login failed (Username or password may be incorrect)")) {
            return "Login failed (Username or password may be incorrect).";
        }
        // The success phrase is matched in its HTML-escaped form, because the page writes the
        // apostrophe as &#39;.
        if (result.contains("You&#39;ve been logged in.")) {
            return SUCCESS;
        }
        // Reached when the page contains neither known phrase.
        return "Unknown error - check for updates.";
    }

}
