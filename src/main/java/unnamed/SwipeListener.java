package unnamed;

/**
 * Told of vertical flings detected by SwipeGestureListener.
 */
public interface SwipeListener {

    void onSwipeUp();

    void onSwipeDown();
}
