/*
 * Gives typed access to the app's settings in one SharedPreferences instance supplied by the
 * caller. Boolean flags go through getFlag and putFlag, while strings are read and written
 * directly. Each setter commits its own edit with apply.
 */
package app.settings;

import android.content.SharedPreferences;

public class SettingsStore {

    private final SharedPreferences prefs;

    public SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The default is returned when the key is absent; a key holding a non-boolean value makes
     * getBoolean throw ClassCastException.
     */
    private boolean getFlag(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private void putFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null until a country code has been saved, and getPhoneNumber behaves the same way.
     */
    public String getCountryCode() {
        return prefs.getString("country_code", null);
    }

    public String getPhoneNumber() {
        return prefs.getString("phone_number", null);
    }

    public boolean isAutoAnswer() {
        return getFlag("auto_answer", false);
    }

    public boolean isUseMediaStats() {
        return getFlag("use_media_stats", false);
    }

    /**
     * Ringing and vibration default to on while auto answer and media stats default to off, so
     * fresh preferences ring and vibrate but do not auto-answer.
     */
    public boolean isUseRinging() {
        return getFlag("use_ringing", true);
    }

    public boolean isUseVibration() {
        return getFlag("use_vibration", true);
    }


    public void setAutoAnswer(boolean value) {
        putFlag("auto_answer", value);
    }

    public void setCountryCode(String value) {
        prefs.edit().putString("country_code", value).apply();
    }

    public void setPhoneNumber(String value) {
        prefs.edit().putString("phone_number", value).apply();
    }

    public void setUseMediaStats(boolean value) {
        putFlag("use_media_stats", value);
    }

    public void setUseRinging(boolean value) {
        putFlag("use_ringing", value);
    }

    public void setUseVibration(boolean value) {
        putFlag("use_vibration", value);
    }

}
