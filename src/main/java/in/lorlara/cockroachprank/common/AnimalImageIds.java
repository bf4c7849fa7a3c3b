package in.lorlara.cockroachprank.common;

/**
 * BitmapCache.loadBitmaps decodes these in order, so each index here is the same index in its
 * bitmap array.
 */
public class AnimalImageIds {
    // Drawable resource ids of the animation frames
    public static final int[] imageResIds = new int[]{2130837654, 2130837655, 2130837644, 2130837645, 2130837650, 2130837651,
            2130837652, 2130837653, 2130837648, 2130837649, 2130837646, 2130837647, 2130837658, 2130837659, 2130837656,
            2130837657
    };
}
