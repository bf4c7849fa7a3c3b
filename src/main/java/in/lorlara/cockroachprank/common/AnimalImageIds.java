/*
 * Lists the sixteen animation frames for an animal, two per direction, ordered clockwise on screen
 * from right through down, left and up to up-right.
 */
package in.lorlara.cockroachprank.common;

import in.lorlara.cockroachprank.R;

public class AnimalImageIds {
    // Drawable resource ids of the animation frames
    public static final int[] imageResIds = new int[]{R.drawable.animal_right_1, R.drawable.animal_right_2,
            R.drawable.animal_down_right_1, R.drawable.animal_down_right_2, R.drawable.animal_down_1,
            R.drawable.animal_down_2, R.drawable.animal_down_left_1, R.drawable.animal_down_left_2,
            R.drawable.animal_left_1, R.drawable.animal_left_2, R.drawable.animal_up_left_1,
            R.drawable.animal_up_left_2, R.drawable.animal_up_1, R.drawable.animal_up_2,
            R.drawable.animal_up_right_1, R.drawable.animal_up_right_2
    };
}
