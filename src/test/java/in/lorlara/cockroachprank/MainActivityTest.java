/*
 * Robolectric tests of MainActivity's controls: the start and stop buttons, the overlay permission
 * request and the delay radio buttons with their spinner. start() returns a resumed activity and
 * discards the services it started during launch, so nextService sees only the services a click
 * causes. Assertions read started and stopped services from the application shadow's queues.
 */
package in.lorlara.cockroachprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import in.lorlara.cockroachprank.util.CountDownService;
import in.lorlara.cockroachprank.util.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application, so preferences and shadow queues start empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops services the activity starts on its own during launch, so later assertions see
        // only those a click triggers.
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private String nextService() {
        // Each call consumes one queued intent and returns null once the queue is empty.
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void homeScreenStartsFromLauncherIntent() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast to MainActivity fails unless the manifest's launcher entry leads to it.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(View.VISIBLE, activity.button_more_apps.getVisibility());
        // The banner container's first child must be the ad view.
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewBanner)).getChildAt(0) instanceof AdView);
        assertTrue(activity.rbImmediately.isChecked());
        assertFalse(activity.spinnerDelay.isEnabled());
        // The delay spinner offers seven choices and starts disabled while "immediately" is
        // checked.
        assertEquals(7, activity.spinnerDelay.getCount());
    }

    @Test
    public void startWithOverlayPermissionStartsThePrank() {
        // Sets what Settings.canDrawOverlays reports to the activity.
        ShadowSettings.setCanDrawOverlays(true);
        start().findViewById(R.id.btnPlayOutsideApp).performClick();
        assertEquals(MyService.class.getName(), nextService());
    }

    @Test
    public void startWithoutOverlayPermissionAsksForItFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        activity.findViewById(R.id.btnPlayOutsideApp).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The activity asks with request code 33, and its result handler is matched by that code.
        assertEquals(33, request.requestCode);

        // Permission still denied, so the result gives the toast and starts no service.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You must enable overlay permission to use this function", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());

        ShadowSettings.setCanDrawOverlays(true);
        // Same cancelled result, but with permission now granted the prank starts, so the outcome
        // depends on canDrawOverlays and not on the result code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MyService.class.getName(), nextService());
    }

    @Test
    public void delayedStartSavesTheDelayAndStartsTheCountdown() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        activity.rbDelay.performClick();
        assertFalse(activity.rbImmediately.isChecked());
        // Spinner position 1 is saved as 10 seconds, as the next assertion shows.
        activity.spinnerDelay.setSelection(1);
        activity.findViewById(R.id.btnPlayOutsideApp).performClick();
        assertEquals(10, app.getSharedPreferences("ScorpionPrankPreference", Context.MODE_PRIVATE).getInt("key_time_delay", 0));
        // With a delay chosen, the countdown service starts instead of MyService.
        assertEquals(CountDownService.class.getName(), nextService());
    }

    @Test
    public void stopEndsThePrankAndAPendingCountdown() {
        // No permission is set, so stopping works whatever the overlay permission is.
        start().findViewById(R.id.btnStopOnScreen).performClick();
        // The stop button stops MyService first, then CountDownService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(CountDownService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void delayChoiceIsKeptAcrossPauseAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().rbDelay.performClick();
        controller.get().spinnerDelay.setSelection(3);
        // The activity is fully destroyed, so the new one must read the choice back from storage.
        controller.pause().stop().destroy();

        MainActivity activity = start();
        assertTrue(activity.rbDelay.isChecked());
        assertFalse(activity.rbImmediately.isChecked());
        assertTrue(activity.spinnerDelay.isEnabled());
        // Index 3 survives the restart, and the spinner is enabled because the delay button is
        // checked.
        assertEquals(3, activity.spinnerDelay.getSelectedItemPosition());
    }
}
