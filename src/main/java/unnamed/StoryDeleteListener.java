package unnamed;

/**
 * Told after a row was deleted, so the screen can reload its list.
 */
public interface StoryDeleteListener {

    void onStoryDeleted();
}
