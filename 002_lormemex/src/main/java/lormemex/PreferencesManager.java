/*
 * Reads and writes launcher settings in the user's Java Preferences node for this class's package,
 * one key per setting. A getter returns its default when a key has never been written. Port and
 * the skip-update value are stored as text, not numbers.
 */
package lormemex;

import java.util.prefs.Preferences;

public class PreferencesManager {

    final static String KEY_USERNAME = "username";
    final static String KEY_PASSWORD = "password";
    final static String KEY_REMEMBER_PASSWORD = "rememberPassword";
    final static String KEY_AUTO_LOG_IN = "autoLogIn";
    final static String KEY_PORT = "port";
    final static String KEY_SKIP_UPDATE = "skipUpdate";
    final static String KEY_IP = "ip";

    /**
     * userNodeForPackage resolves to the same node for every instance, so separate
     * PreferencesManager objects read and write the same stored values.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(this.getClass());

    public String getUsername() {
        // Text settings default to an empty string when unset.
        return prefs.get(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        prefs.put(KEY_USERNAME, username);
    }

    public String getPassword() {
        return prefs.get(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        prefs.put(KEY_PASSWORD, password);
    }

    public boolean getRememberPassword() {
        // Flags default to false when the key is absent.
        return prefs.getBoolean(KEY_REMEMBER_PASSWORD, false);
    }

    public void setRememberPassword(boolean rememberPassword) {
        prefs.putBoolean(KEY_REMEMBER_PASSWORD, rememberPassword);
    }

    public boolean isAutoLogIn() {
        return prefs.getBoolean(KEY_AUTO_LOG_IN, false);
    }

    public void setAutoLogIn(boolean autoLogIn) {
        prefs.putBoolean(KEY_AUTO_LOG_IN, autoLogIn);
    }

    public String getPort() {
        return prefs.get(KEY_PORT, "");
    }

    public void setPort(String port) {
        prefs.put(KEY_PORT, port);
    }

    public String getSkipUpdate() {
        return prefs.get(KEY_SKIP_UPDATE, "");
    }

    public void setSkipUpdate(String version) {
        // Stores whatever string it is given under skipUpdate; the getter returns an empty string
        // until something is stored.
        prefs.put(KEY_SKIP_UPDATE, version);
    }

    public String getIp() {
        // Unlike the other text settings, the IP defaults to the loopback address.
        return prefs.get(KEY_IP, "127.0.0.1");
    }

    public void setIp(String ip) {
        prefs.put(KEY_IP, ip);
    }

}
