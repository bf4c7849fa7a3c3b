/*
 * Reads the delay in seconds from ScorpionPrankPreference and schedules a Runnable on a
 * main-thread Handler. When it fires, the Runnable starts MyService and then stops this service. A
 * repeated start cancels the pending run and begins the countdown again, and onDestroy cancels it.
 */
package in.lorlara.cockroachprank.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Delayed start: waits key_time_delay seconds, then starts MyService and stops. Stopped before
 * then, it starts nothing.
 */
public class CountDownService extends Service {
    /**
     * Created during construction on the main thread, so the Runnable runs on the main looper.
     */
    private final Handler handler = new Handler();
    private final Runnable startPrank = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(CountDownService.this, MyService.class));
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int seconds = getSharedPreferences("ScorpionPrankPreference", MODE_PRIVATE).getInt("key_time_delay", 0);
        // Removing first makes a second start restart the countdown instead of scheduling the
        // prank twice.
        handler.removeCallbacks(startPrank);
        // The long multiplier avoids int overflow for large delays; a missing key gives 0, so
        // MyService starts on the next main-loop turn.
        handler.postDelayed(startPrank, seconds * 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The Handler can outlive the service, so without this the Runnable would still fire after
        // destruction.
        handler.removeCallbacks(startPrank);
        super.onDestroy();
    }
}
