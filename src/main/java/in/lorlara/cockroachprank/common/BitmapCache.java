/*
 * Decodes an animal's frame drawables into bitmaps and keeps the latest array in one static field
 * so it can be recycled later. loadBitmaps overwrites that field without recycling what it held,
 * and recycleBitmaps frees whatever the field holds, then clears it.
 */
package in.lorlara.cockroachprank.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCache {
    private static Bitmap[] cachedBitmaps;

    /**
     * Skips null and already recycled entries and then nulls the array, so calling it twice, or
     * before any load, does nothing more.
     */
    public static void recycleBitmaps() {
        if (cachedBitmaps != null) {
            for (Bitmap bitmap : cachedBitmaps) {
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            cachedBitmaps = null;
        }
    }

    /**
     * Every animal_type, including unknown values, selects the same frame array. The result has
     * one decoded bitmap per id, in the same order as AnimalImageIds.
     */
    public static Bitmap[] loadBitmaps(Context context, int animal_type) {

        int[] imageResIds;
        switch (animal_type) {
            case 0:
                imageResIds = AnimalImageIds.imageResIds;
                break;
            case 1:
                imageResIds = AnimalImageIds.imageResIds;
                break;
            case 2:
                imageResIds = AnimalImageIds.imageResIds;
                break;
            case 3:
                imageResIds = AnimalImageIds.imageResIds;
                break;
            default:
                imageResIds = AnimalImageIds.imageResIds;
                break;
        }
        int length = imageResIds.length;
        cachedBitmaps = new Bitmap[length];
        for (int i = 0; i < length; i++) {
            cachedBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), imageResIds[i]);
        }
        return cachedBitmaps;
    }
}
