/*
 * Stores the launcher's settings in the per-user java.util.prefs store, so they persist between
 * runs. Every getter returns a fixed default for a missing key: "" for strings and false for
 * flags. Every setter writes its value straight into the node.
 */
package lormemex;

import java.util.prefs.Preferences;

/**
 * Easy to use class for managing client configuration.
 *
 */
public class PreferencesManager {

    static final String KEY_USERNAME = "username";
    static final String KEY_PASSWORD = "password";
    static final String KEY_REMEMBER_PASSWORD = "rememberPassword";
    static final String KEY_AUTO_LOG_IN = "autoLogIn";
    static final String KEY_PORT = "port";
    /**
     * Node chosen by the package of the runtime class, because it comes from getClass.
     */
    private final Preferences prefs;

    public PreferencesManager() {
        prefs = Preferences.userNodeForPackage(getClass());
    }

    public String getUsername() {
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

    public boolean isRememberPassword() {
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

    /**
     * Kept as text; MainWindow stores whatever is in the port field, even when it is empty or not
     * a number.
     */
    public String getPort() {
        return prefs.get(KEY_PORT, "");
    }

    public void setPort(String port) {
        prefs.put(KEY_PORT, port);
    }

}
