/*
 * A SeekBar whose zero-based progress is shifted by a minimum, so callers read and write real
 * values. setMinProgress must be called before setMaxProgress, because the max is stored as max
 * minus the current minimum.
 */
package in.lorlara.cockroachprank.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {
    private int minProgress = 0;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScaledProgress(int actualProgress) {
        return this.minProgress + actualProgress;
    }

    public int getValueProgress() {
        return getProgress() + this.minProgress;
    }

    public void setCurrentProgress(int targetProgress) {
        setProgress(targetProgress - this.minProgress);
    }

    public void setMaxProgress(int maxProgress) {
        setMax(maxProgress - this.minProgress);
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }
}
