package app.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A {@link Scroller} that always scrolls with a fixed duration.
 */
public class FixedDurationScroller extends Scroller {
    /**
     * Duration in milliseconds, applied to every scroll this scroller starts.
     */
    private final int duration;

    public FixedDurationScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    /**
     * Both overloads are overridden, so the fixed duration applies whichever one the caller uses.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed duration instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed duration instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
