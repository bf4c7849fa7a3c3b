/*
 * Runs the app's network jobs against AppWebService, a local HTTP server started for each test on
 * a free port, with ClsComman.BASE_URL pointed at it. CallWebservice blocks on real sockets in
 * AsyncTask threads, so the tests poll with idleUntil, sleeping and then running queued
 * main-thread work until the expected state appears. web.records holds each request as a "Method
 * {params}" string in arrival order, and the assertions compare those strings.
 */
package in.lorlara.cockroachprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import in.lorlara.cockroachprank.util.AdverticementAPICallingService;
import in.lorlara.cockroachprank.util.ClsComman;
import in.lorlara.cockroachprank.util.MyService;
import in.lorlara.cockroachprank.util.SharePrefrClass;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import webservice.AppWebService;

/** Jobs that talk to the web service, against the stub in stubs/webservice. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppWebService web;
    private String base;

    @Before
    public void startWebService() throws Exception {
        // Port 0 lets the system choose a free port; the real one is read back from the server's
        // address.
        web = new AppWebService(0);
        base = "http://localhost:" + web.server.getAddress().getPort() + "/";
        // BASE_URL is static, so each test's setup overwrites the previous server's address.
        ClsComman.BASE_URL = base;
    }

    @After
    public void stopWebService() {
        web.server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polling gives up after 10 seconds, and assertTrue then fails with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep lets the background thread progress, and idle runs main-thread work such
            // as onPostExecute, which Robolectric holds until the looper is idled.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent startedService(Class<?> service) {
        // Consumes started-service intents until one matches; any intents passed over are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs MyService as Android would for that intent: it reports, stops itself and adds no window. */
    private void runReport(Intent report) throws Exception {
        // Counting windows first lets the last assertion show that no overlay window was added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int windows = windowManager.getViews().size();
        // Start id 1 is the latest start, so SendReport's stopSelf(1) stops the service.
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class, report).create().startCommand(0, 1);
        idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(windows, windowManager.getViews().size());
    }

    @Test
    public void moreAppsListsTheServicesAppsAndOpensTheTappedOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.button_more_apps.performClick();
        // Polls until the three app cells are laid out in the sheet's grid.
        idleUntil(() -> activity.mListViewbottomSheet.getChildCount() == 3);
        RecyclerView grid = activity.mListViewbottomSheet;
        assertEquals("Sample Puzzle", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
        // Clearing lets startedService find the report caused by the tap.
        shadowOf(app).clearStartedServices();
        grid.getChildAt(1).performClick();
        // Tapping a cell opens that app's market link and reports its id.
        assertEquals("market://details?id=com.example.camera", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent report = startedService(MyService.class);
        assertEquals("92", report.getStringExtra("KEY1"));
        runReport(report);
        // The report carries an empty Type for a tap on the list.
        assertEquals("InsertReport {ID=92, Type=}", web.records.get(0));

        activity.bottomSheetDialog.dismiss();
        // With the server gone, reopening still shows three apps at once, so the list loaded first
        // is kept.
        web.server.stop(0);
        activity.button_more_apps.performClick();
        assertEquals(3, activity.mListViewbottomSheet.getAdapter().getItemCount());
    }

    @Test
    public void moreAppsErrorShowsTheToastAndNoNetworkClosesTheSheet() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pointing at an unknown path makes the request fail, which must show the no-internet
        // toast.
        ClsComman.BASE_URL = base + "unknown/";
        activity.button_more_apps.performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Internet connection not available. Please try again later.", ShadowToast.getTextOfLatestToast());

        // Without an active network, isNetworkAvailable is false and the sheet ends up closed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.button_more_apps.performClick();
        assertFalse(activity.bottomSheetDialog.isShowing());
    }

    @Test
    public void deviceIsRegisteredFiveSecondsAfterStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs 4.9 seconds of main-looper time, then sleeps 200 ms of real time so any early
        // registration could reach the server; none must arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        Thread.sleep(200);
        assertTrue(web.records.isEmpty());
        // The last 100 ms reaches 5 seconds, and the registration runs with the current token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idleUntil(() -> web.records.size() == 1);
        assertEquals("InsertDeviceID {DeviceID=" + FirebaseInstanceId.getInstance().getToken()
                + ", DeviceType=Android, AppID=88}", web.records.get(0));

        Robolectric.buildActivity(MainActivity.class).setup();
        // A "tokenReceiver" broadcast carrying a token makes the next registration send that token
        // instead.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tokenReceiver").putExtra("token", "pushed-token"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> web.records.size() == 2);
        assertEquals("InsertDeviceID {DeviceID=pushed-token, DeviceType=Android, AppID=88}", web.records.get(1));
    }

    @Test
    public void notificationOpensItsUrlAndIsReported() throws Exception {
        // The notification JSON arrives as a string extra; its AppURL is opened and its
        // NotificationID is reported.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("From", "NotiticationPage")
                .putExtra("NotificationJSONObject", "{\"AppURL\":\"https://example.com/news\",\"NotificationID\":\"7\"}")).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A plain web URL is opened unchanged with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
        runReport(startedService(MyService.class));
        assertEquals("InsertReport {ID=7, Type=Notification}", web.records.get(0));

        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("From", "NotiticationPage")
                .putExtra("NotificationJSONObject", "{\"AppURL\":\"https://play.google.com/store/apps/details?id=com.example.notes\",\"NotificationID\":\"8\"}"))
                .setup().get();
        // A Play Store web link is turned into a market link with the same id.
        assertEquals("market://details?id=com.example.notes", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adIdsAreFetchedOnceAndUsedOnLaterStarts() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records startService, so the test runs the service from the intent
        // MainActivity sent.
        AdverticementAPICallingService service = Robolectric.buildService(AdverticementAPICallingService.class,
                startedService(AdverticementAPICallingService.class)).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        SharePrefrClass saved = new SharePrefrClass(app);
        // The ids from the server replace the built-in ones.
        assertEquals("ca-app-pub-1111111111111111~1111111111", saved.getAdvAppId());
        assertEquals("ca-app-pub-1111111111111111/2222222222", saved.getAdvBannerId());
        assertEquals("ca-app-pub-1111111111111111/3333333333", saved.getAdvInterId());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Once the ids are saved, a later launch starts no fetch.
        assertNull(startedService(AdverticementAPICallingService.class));
    }
}
