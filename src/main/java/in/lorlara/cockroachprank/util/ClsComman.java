/*
 * Holds the built-in ad ids that SharePrefrClass falls back on, a connectivity check and a
 * blocking HTTP POST helper. CallWebservice turns its varargs into a form body, posts it to
 * BASE_URL plus the method name and returns the reply text or the "NetworkException" marker. It
 * does socket I/O on the calling thread, so the callers shown run it from
 * AsyncTask.doInBackground. BASE_URL is a mutable static shared by every caller, and the tests
 * reassign it to reach a local server.
 */
package in.lorlara.cockroachprank.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Built-in ad ids, used until AdverticementAPICallingService has saved the ones from the web
 * service, and the calls to that web service.
 */
public class ClsComman {
    public static final String ADV_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADV_BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADV_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";
    /**
     * Base address of the web service; the method name is appended to it. The system property
     * webservice.url sets it, and its default is the stub on this machine.
     */
    public static String BASE_URL = System.getProperty("webservice.url", "http://localhost:8088/");

    public static AdRequest GetAdRequest() {
        // A fresh request with no extra targeting each time.
        return new AdRequest.Builder().build();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network; a connection still being set
        // up already counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * params[0] is the method, then name/value pairs, posted form-encoded. Returns the reply's
     * body, or "NetworkException" when no connection can be made.
     */
    public static String CallWebservice(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs start at index 1, and the i + 1 bound drops a trailing name that has no value:
            // ("m", "a", "1", "b") posts "a=1".
            for (int i = 1; i + 1 < params.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
            // The method name is appended unencoded, so BASE_URL must end in a slash for it to
            // form the last path segment.
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + params[0]).openConnection();
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or the form body cannot be sent.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws IOException here for HTTP error statuses, so a server error
            // also ends in the "NetworkException" marker.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including a malformed URL or a refused connection, collapses into
            // this one marker that callers compare against.
            return "NetworkException";
        }
    }

    public static String CallWebserviceApps(String... params) {
        // Same endpoint and behaviour as CallWebservice, under a second name.
        return CallWebservice(params);
    }
}
