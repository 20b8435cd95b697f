/*
 * Stores one string, the skip-update value, in the user preferences node for this package; an
 * unset value reads as the empty string.
 */
package pl.weldalia.mcdzienny.lormemex;

import java.util.prefs.Preferences;

public class PreferencesManager {

	static final String KEY_SKIP_UPDATE = "skipUpdate";
	private final Preferences prefs = Preferences.userNodeForPackage(getClass());

	public String getSkipUpdate() {
		return prefs.get(KEY_SKIP_UPDATE, "");
	}

	public void setSkipUpdate(String version) {
		prefs.put(KEY_SKIP_UPDATE, version);
	}

}
