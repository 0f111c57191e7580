package unnamed;

/**
 * A story screen's answers to swipes: up opens the story's post, down dismisses the story.
 */
public interface StoryListener {

    void openPostActivity();

    void onDismissed();
}
