package unnamed;

/**
 * Told which profile was tapped in the user search results.
 */
public interface OnUserSelectedListener {

    void onUserSelected(UserProfile userProfile);
}
