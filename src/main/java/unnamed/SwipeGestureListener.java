/*
 * Classifies a fling as a vertical swipe and forwards it to a SwipeListener. The StoryListener
 * constructor wraps a story screen's two callbacks in such a listener.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical flings into swipe calls: a fling up calls onSwipeUp, a fling down onSwipeDown.
 * On a story, swipe up opens its post and swipe down dismisses it.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final SwipeListener listener;

    public SwipeGestureListener(SwipeListener listener) {
        this.listener = listener;
    }

    public SwipeGestureListener(final StoryListener storyListener) {
        this(new SwipeListener() {
            @Override
            public void onSwipeUp() {
                storyListener.openPostActivity();
            }

            @Override
            public void onSwipeDown() {
                storyListener.onDismissed();
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so a caller that forwards this result from
        // onTouchEvent keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With no recorded start event there is no distance to measure, so the fling is ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Example: a move from y=500 to y=350 with dx=40 gives dy=-150, mostly vertical and past
        // 100 pixels, so with enough velocity it is a swipe up; dy=-80 would be rejected as too
        // short.
        if (Math.abs(dy) <= Math.abs(dx) || Math.abs(dy) < SWIPE_DISTANCE
                || Math.abs(velocityY) < SWIPE_VELOCITY) {
            return false;
        }
        if (dy < 0) {
            listener.onSwipeUp();
        } else {
            listener.onSwipeDown();
        }
        return true;
    }
}
