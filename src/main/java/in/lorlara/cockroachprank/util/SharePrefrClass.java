/*
 * Wraps the private "AdvertisementPreference" file under three keys. The getters fall back on
 * ClsComman's built-in ids for any key never written, and setAdvIds writes all three keys in one
 * edit.
 */
package in.lorlara.cockroachprank.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad ids that AdverticementAPICallingService fetched from the web service.
 */
public class SharePrefrClass {
    private static final String KEY_APP_ID = "adv_app_id";
    private static final String KEY_BANNER_ID = "adv_banner_id";
    private static final String KEY_INTER_ID = "adv_inter_id";
    private final SharedPreferences preferences;

    public SharePrefrClass(Context context) {
        preferences = context.getSharedPreferences("AdvertisementPreference", Context.MODE_PRIVATE);
    }

    /**
     * Checks only the app id key, which is enough because setAdvIds always writes the three keys
     * together.
     */
    public boolean isContains() {
        return preferences.contains(KEY_APP_ID);
    }

    public String getAdvAppId() {
        // The default applies only when the key is absent; a stored empty string is returned as it
        // is.
        return preferences.getString(KEY_APP_ID, ClsComman.ADV_APP_ID);
    }

    public String getAdvBannerId() {
        return preferences.getString(KEY_BANNER_ID, ClsComman.ADV_BANNER_ID);
    }

    public String getAdvInterId() {
        return preferences.getString(KEY_INTER_ID, ClsComman.ADV_INTERSTITIAL_ID);
    }

    public void setAdvIds(String appId, String bannerId, String interId) {
        // apply commits to memory at once and writes to disk in the background, so readers of this
        // file see the new ids immediately.
        preferences.edit().putString(KEY_APP_ID, appId).putString(KEY_BANNER_ID, bannerId)
                .putString(KEY_INTER_ID, interId).apply();
    }
}
