/*
 * Does one of two jobs, chosen by the start intent. With KEY1, a background AsyncTask posts an
 * InsertReport and then stops only that start. Otherwise the service loads the frames picked by
 * key_animal_type_out, builds an AnimalsView from the same preferences and adds it as an overlay
 * window. The view drives itself through a Handler loop that moves the animals every 40 ms and
 * redraws. onDestroy stops the loop, removes the window and recycles the bitmaps, and a non-null
 * animalsView marks that the overlay is up.
 */
package in.lorlara.cockroachprank.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import in.lorlara.cockroachprank.common.BitmapCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the animals in a full-screen, transparent window that lets touches through. Started with
 * KEY1 and type, it only reports them to the web service.
 */
public class MyService extends Service {
    private WindowManager windowManager;
    /**
     * Null whenever no overlay is shown; the report task and onDestroy both test it.
     */
    AnimalsView animalsView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A report start never shows animals, even when none are showing yet.
        if (intent.hasExtra("KEY1")) {
            new SendReport(startId).execute("InsertReport", "ID", intent.getStringExtra("KEY1"),
                    "Type", intent.getStringExtra("type"));
        } else if (animalsView == null) {
            showAnimals();
        }
        return START_NOT_STICKY;
    }

    private void showAnimals() {
        SharedPreferences prefs = getSharedPreferences("ScorpionPrankPreference", MODE_PRIVATE);
        // AnimalsView indexes frames up to 2 * 7 + 1, so the array must hold at least 16 bitmaps.
        Bitmap[] frames = BitmapCache.loadBitmaps(this, prefs.getInt("key_animal_type_out", 0));
        animalsView = new AnimalsView(this, frames, prefs);
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY; older releases take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_TOUCHABLE passes every touch to the windows beneath, NOT_FOCUSABLE leaves key input
        // to them, and TRANSLUCENT keeps undrawn pixels see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Without the draw-over-other-apps permission, addView fails with an exception.
        windowManager.addView(animalsView, params);
    }

    @Override
    public void onDestroy() {
        if (animalsView != null) {
            // The frame loop stops first, so no run() touches the view after it leaves the window.
            animalsView.stop();
            windowManager.removeView(animalsView);
            animalsView = null;
            // Bitmaps are recycled only after removal, because the view draws them until then.
            BitmapCache.recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * Sends a report; the service stops afterwards unless the animals show.
     */
    class SendReport extends AsyncTask<String, Void, String> {
        /**
         * stopSelf(startId) stops the service only if no later start has arrived, so a newer
         * report or overlay start keeps it alive.
         */
        private final int startId;

        SendReport(int startId) {
            this.startId = startId;
        }

        @Override
        protected String doInBackground(String... params) {
            // The reply is ignored, and a failed report is not retried.
            return ClsComman.CallWebservice(params);
        }

        @Override
        protected void onPostExecute(String response) {
            // If the overlay appeared while the report ran, the service stays up for it.
            if (animalsView == null) {
                stopSelf(startId);
            }
        }
    }

    /**
     * Mutable state, changed only by AnimalsView.run on the main thread.
     */
    static class Animal {
        /** Position and size in pixels; step is the pixels walked per frame. */
        float x, y, size, step;
        /** One of 8 headings, clockwise from right in 45 degree steps; frames 2 * heading and the next show it. */
        int heading;
    }

    /**
     * Moves every animal one step per frame, turns it at the screen's edges and alternates the two
     * frames of its heading.
     */
    static class AnimalsView extends View implements Runnable {
        /**
         * 40 ms per frame gives 25 frames per second.
         */
        private static final int FRAME_MS = 40;
        final List<Animal> animals = new ArrayList<Animal>();
        final Bitmap[] frames;
        private final Handler handler = new Handler();
        private final RectF bounds = new RectF();
        /**
         * Counts the frames in which animals moved; onDraw swaps the two bitmaps every 4 ticks,
         * which is every 160 ms.
         */
        private int tick;

        AnimalsView(Context context, Bitmap[] frames, SharedPreferences prefs) {
            super(context);
            this.frames = frames;
            Random random = new Random();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Default amount 6; a stored 0 or negative amount creates no animals.
            for (int i = prefs.getInt("outside_amount", 6); i > 0; i--) {
                Animal animal = new Animal();
                // A random size is 20 to 100 (nextInt(81) gives 0 to 80), otherwise the stored
                // size with default 100; density converts it to pixels.
                animal.size = metrics.density * (prefs.getBoolean("outside_random_size", false)
                        ? 20 + random.nextInt(81) : prefs.getInt("outside_size", 100));
                // Pixels per frame = density / 5 * speed: speed 25 at density 2 gives 10 px per
                // frame, 250 px per second; a random speed is 5 to 80.
                animal.step = metrics.density / 5 * (prefs.getBoolean("outside_random_speed", false)
                        ? 5 + random.nextInt(76) : prefs.getInt("outside_speed", 25));
                // Starting points keep the whole animal on screen; one wider than the screen
                // starts at x = 0.
                animal.x = random.nextFloat() * Math.max(0, metrics.widthPixels - animal.size);
                animal.y = random.nextFloat() * Math.max(0, metrics.heightPixels - animal.size);
                animal.heading = random.nextInt(8);
                animals.add(animal);
            }
            // Starts the loop; run reposts itself every frame until stop.
            handler.post(this);
        }

        void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Nothing moves until the window has its size.
            if (getWidth() > 0) {
                tick++;
                for (Animal animal : animals) {
                    // Heading h moves along 45 * h degrees with y growing downward, so heading 0
                    // goes right, 2 down, 4 left and 6 up.
                    double angle = Math.toRadians(45 * animal.heading);
                    animal.x += animal.step * Math.cos(angle);
                    animal.y += animal.step * Math.sin(angle);
                    if (animal.x < 0 || animal.x + animal.size > getWidth()) {
                        // Mirrors the horizontal part of the heading: (12 - h) % 8 maps 0 to 4, 1
                        // to 3, 7 to 5 and back, and leaves 2 and 6 unchanged.
                        animal.heading = (12 - animal.heading) % 8;
                        // Clamping back inside stops the same edge from flipping the heading again
                        // on the next frame.
                        animal.x = Math.max(0, Math.min(animal.x, getWidth() - animal.size));
                    }
                    if (animal.y < 0 || animal.y + animal.size > getHeight()) {
                        // Mirrors the vertical part: (8 - h) % 8 swaps 1 and 7, 2 and 6, 3 and 5,
                        // and leaves 0 and 4 unchanged.
                        animal.heading = (8 - animal.heading) % 8;
                        animal.y = Math.max(0, Math.min(animal.y, getHeight() - animal.size));
                    }
                }
                invalidate();
            }
            // Reposts even before layout, so the loop keeps polling until the window has a size.
            handler.postDelayed(this, FRAME_MS);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Animal animal : animals) {
                bounds.set(animal.x, animal.y, animal.x + animal.size, animal.y + animal.size);
                // A null source rectangle scales the whole bitmap into the size-by-size square;
                // the index is 2 * heading plus 0 or 1.
                canvas.drawBitmap(frames[2 * animal.heading + tick / 4 % 2], null, bounds, null);
            }
        }
    }
}
