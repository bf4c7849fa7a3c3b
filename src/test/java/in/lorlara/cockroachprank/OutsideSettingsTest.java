/*
 * Tests the OutsideSettings screen: its plus and minus buttons and their bounds, the random
 * switches, the animal type choice and saving into ScorpionPrankPreference. These keys are the
 * ones MyService's AnimalsView reads. Each test checks saved values either through a new activity
 * or by reading the preferences directly.
 */
package in.lorlara.cockroachprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OutsideSettingsTest {

    /**
     * Reads a label's text for comparison with the "Name: value" strings.
     */
    private static String text(OutsideSettings activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreKeptAcrossPauseAndResume() {
        ActivityController<OutsideSettings> controller = Robolectric.buildActivity(OutsideSettings.class).setup();
        OutsideSettings activity = controller.get();
        // The default amount shown is 6, the same default AnimalsView uses.
        assertEquals("Amount: 6", text(activity, R.id.tvAmount));
        activity.findViewById(R.id.ibPlusAmount).performClick();
        activity.findViewById(R.id.ibPlusAmount).performClick();
        // Size starts at its default 100, so one minus gives 99.
        activity.findViewById(R.id.ibMinusSize).performClick();
        ((CompoundButton) activity.findViewById(R.id.switchSpeed)).setChecked(true);
        ((RadioGroup) activity.findViewById(R.id.rgAnimalType)).check(R.id.rbAnimal3);
        // Values are saved when the activity pauses, so they must be in preferences after destroy.
        controller.pause().stop().destroy();
        // The third radio button is stored as 2, a zero-based index.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("ScorpionPrankPreference",
                Context.MODE_PRIVATE).getInt("key_animal_type_out", 0));

        activity = Robolectric.buildActivity(OutsideSettings.class).setup().get();
        // 6 plus two clicks gives 8.
        assertEquals("Amount: 8", text(activity, R.id.tvAmount));
        assertEquals("Size: 99", text(activity, R.id.tvSize));
        assertTrue(((CompoundButton) activity.findViewById(R.id.switchSpeed)).isChecked());
        assertEquals(R.id.rbAnimal3, ((RadioGroup) activity.findViewById(R.id.rgAnimalType)).getCheckedRadioButtonId());
    }

    @Test
    public void plusAndMinusStopAtTheBounds() {
        // commit writes synchronously before the activity reads the values, putting amount and
        // speed at their maxima (20 and 80) and size at its minimum (20).
        RuntimeEnvironment.getApplication().getSharedPreferences("ScorpionPrankPreference", Context.MODE_PRIVATE).edit()
                .putInt("outside_amount", 20).putInt("outside_size", 20).putInt("outside_speed", 80).commit();
        OutsideSettings activity = Robolectric.buildActivity(OutsideSettings.class).setup().get();
        activity.findViewById(R.id.ibPlusAmount).performClick();
        activity.findViewById(R.id.ibMinusSize).performClick();
        activity.findViewById(R.id.ibPlusSpeed).performClick();
        // Each click would have crossed a bound, so every value stays where it was.
        assertEquals("Amount: 20", text(activity, R.id.tvAmount));
        assertEquals("Size: 20", text(activity, R.id.tvSize));
        assertEquals("Speed: 80", text(activity, R.id.tvSpeed));
    }

    @Test
    public void randomSwitchDisablesTheManualControls() {
        OutsideSettings activity = Robolectric.buildActivity(OutsideSettings.class).setup().get();
        CompoundButton randomSize = (CompoundButton) activity.findViewById(R.id.switchSize);
        // Random size disables only the size controls; the speed seek bar stays enabled.
        randomSize.setChecked(true);
        assertFalse(activity.findViewById(R.id.ibMinusSize).isEnabled());
        assertFalse(activity.findViewById(R.id.ibPlusSize).isEnabled());
        assertFalse(activity.findViewById(R.id.sbSize).isEnabled());
        assertTrue(activity.findViewById(R.id.sbSpeed).isEnabled());
        // Turning the switch off enables the manual size controls again.
        randomSize.setChecked(false);
        assertTrue(activity.findViewById(R.id.sbSize).isEnabled());
    }

    @Test
    public void upSavesAndCloses() {
        OutsideSettings activity = Robolectric.buildActivity(OutsideSettings.class).setup().get();
        activity.findViewById(R.id.ibPlusAmount).performClick();
        // Pressing Up saves and finishes without a pause step.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Default 6 plus one click is saved as 7.
        assertEquals(7, RuntimeEnvironment.getApplication().getSharedPreferences("ScorpionPrankPreference",
                Context.MODE_PRIVATE).getInt("outside_amount", 0));
    }
}
