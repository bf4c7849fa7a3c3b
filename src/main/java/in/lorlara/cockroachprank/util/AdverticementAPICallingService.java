/*
 * On each start, the service checks connectivity and then a background AsyncTask posts
 * getAdvertisementIDs with AppID 88 through ClsComman.CallWebservice. The task parses the reply
 * and, back on the main thread, writes the three ids of the first Data entry through
 * SharePrefrClass. Every path ends in stopSelf, so the service lives for exactly one request.
 */
package in.lorlara.cockroachprank.util;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches this app's ad ids from the web service, saves them through SharePrefrClass and stops.
 * With no network or an error reply nothing is saved.
 */
public class AdverticementAPICallingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns null, so no client can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ClsComman.isNetworkAvailable(this)) {
            // The strings become CallWebservice's params: the method name, then the single pair
            // AppID=88.
            new GetAdvertisementIds().execute("getAdvertisementIDs", "AppID", "88");
        } else {
            stopSelf();
        }
        // If the process dies mid-request, the system does not restart the service; the fetch
        // waits for the next explicit start.
        return START_NOT_STICKY;
    }

    class GetAdvertisementIds extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            String response = ClsComman.CallWebservice(params);
            // Both error markers are checked before parsing; "NetworkException" is the text
            // CallWebservice returns when the request throws.
            if (response.contains("[{'Error':'Error'}]") || response.equals("NetworkException")) {
                return null;
            }
            try {
                JSONObject result = new JSONObject(response);
                // Only an empty Message counts as success, and then the first object of Data is
                // returned; a missing key or an empty array throws and is caught below.
                return result.getString("Message").equals("") ? result.getJSONArray("Data").getJSONObject(0) : null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject ids) {
            if (ids != null) {
                // optString gives "" for a missing key, so a reply lacking one id stores an empty
                // string rather than the built-in default.
                new SharePrefrClass(getApplicationContext()).setAdvIds(ids.optString("AdvAppID"),
                        ids.optString("AdvBannerID"), ids.optString("AdvInterstitialID"));
            }
            stopSelf();
        }
    }
}
