/*
 * Robolectric tests that start CountDownService and MyService on a paused main looper and push
 * virtual time forward with idle. They then check, through shadows, which service was started, the
 * overlay window added to and removed from the window manager, and the state of the animals. Each
 * test writes its preferences before it builds a service, since the services are expected to read
 * them at create or start.
 */
package in.lorlara.cockroachprank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The services are expected to read this preference file, so every test commits its values
     * here before building one; commit writes synchronously, so the values are in place before the
     * service is created.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ScorpionPrankPreference", Context.MODE_PRIVATE);
    /**
     * This is a shadow of the same window manager the overlay uses, so getViews counts the views
     * the service adds and removes.
     */
    private final ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

    /**
     * Runs the main-looper tasks that fall due within the given virtual time, so timers fire
     * without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ServiceController<MyService> showOverlay() {
        // Uses an explicit intent, no flags and start id 1.
        return Robolectric.buildService(MyService.class, new Intent(app, MyService.class)).create().startCommand(0, 1);
    }

    @Test
    public void countdownStartsThePrankAfterTheDelay() {
        prefs.edit().putInt("key_time_delay", 10).commit();
        CountDownService countDown = Robolectric.buildService(CountDownService.class).create().startCommand(0, 1).get();
        // A delay of 10 is expected to mean 10000 ms, so nothing may start at 9900 ms and the next
        // 100 ms must cross the boundary.
        idle(9900);
        assertNull(shadowOf(app).getNextStartedService());
        idle(100);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(countDown).isStoppedBySelf());
    }

    @Test
    public void countdownStoppedBeforeTheDelayStartsNothing() {
        prefs.edit().putInt("key_time_delay", 5).commit();
        // The service is destroyed right after it starts, so its 5000 ms timer must be cancelled;
        // idling 20000 ms shows that nothing starts later.
        Robolectric.buildService(CountDownService.class).create().startCommand(0, 1).destroy();
        idle(20000);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayShowsTheSavedAmountOfWalkingAnimalsUntilStopped() {
        prefs.edit().putInt("outside_amount", 4).putInt("outside_size", 30).commit();
        ServiceController<MyService> controller = showOverlay();
        MyService.AnimalsView view = controller.get().animalsView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(1, windowManager.getViews().size());
        assertEquals(4, view.animals.size());
        assertEquals(30, view.animals.get(0).size, 0);

        MyService.Animal animal = view.animals.get(0);
        // Gives the view time to be laid out, so getWidth and getHeight are real when the animal
        // is centred away from the edges.
        idle(100);
        animal.x = view.getWidth() / 2;
        animal.y = view.getHeight() / 2;
        float x = animal.x, y = animal.y;
        final List<Bitmap> drawn = new ArrayList<Bitmap>();
        // Records only the bitmaps drawn through the Rect/RectF overload, in the order they are
        // drawn.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap);
            }
        };
        for (int frame = 0; frame < 8; frame++) {
            view.draw(canvas);
            idle(40);
        }
        assertTrue(animal.x != x || animal.y != y);
        List<Bitmap> animalFrames = new ArrayList<Bitmap>();
        for (int frame = 0; frame < 8; frame++) {
            // With 4 animals each drawing one bitmap per frame, index frame*4 is the first
            // animal's bitmap in each of the 8 frames; the test relies on animals being drawn in
            // list order.
            animalFrames.add(drawn.get(frame * 4));
        }
        // The frames array holds two bitmaps per heading, at 2h and 2h+1, and both must appear, so
        // the walk must alternate between them.
        assertTrue(animalFrames.contains(view.frames[2 * animal.heading]));
        assertTrue(animalFrames.contains(view.frames[2 * animal.heading + 1]));

        controller.destroy();
        assertEquals(0, windowManager.getViews().size());
        assertTrue(view.frames[0].isRecycled());
    }

    @Test
    public void animalsTurnAtTheScreensEdges() {
        prefs.edit().putInt("outside_amount", 1).commit();
        MyService.AnimalsView view = showOverlay().get().animalsView;
        idle(100);
        MyService.Animal animal = view.animals.get(0);
        // Puts the animal in the bottom-right corner so that one step runs off the screen.
        animal.x = view.getWidth() - animal.size;
        animal.y = view.getHeight() - animal.size;
        animal.heading = 1;
        // Runs one animation step directly instead of through the looper.
        view.run();
        assertEquals(5, animal.heading);
        assertTrue(animal.x + animal.size <= view.getWidth() && animal.y + animal.size <= view.getHeight());
    }

    @Test
    public void randomSizeAndSpeedStayInTheirRanges() {
        prefs.edit().putInt("outside_amount", 20).putBoolean("outside_random_size", true)
                .putBoolean("outside_random_speed", true).commit();
        Set<Float> sizes = new HashSet<Float>();
        for (MyService.Animal animal : showOverlay().get().animalsView.animals) {
            assertTrue(animal.size >= 20 && animal.size <= 100);
            assertTrue(animal.step >= 1 && animal.step <= 16);
            sizes.add(animal.size);
        }
        // Among 20 animals, more than one distinct size shows that the sizes are not all equal.
        assertTrue(sizes.size() > 1);
    }
}
