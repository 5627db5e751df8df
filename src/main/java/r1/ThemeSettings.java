/*
 * Reads the int under "theme" in the default shared preferences at each getTheme call, so a value
 * committed earlier is seen; when no value is saved, it gives THEME_WHITE.
 */
package r1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The theme the user saved under "theme"; white until one is saved.
 */
public class ThemeSettings {
	private SharedPreferences preferences;

	public ThemeSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public int getTheme() {
		return preferences.getInt("theme", AppConfig.THEME_WHITE);
	}
}
