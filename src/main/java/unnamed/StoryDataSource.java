package unnamed;

import java.util.List;

/**
 * Data access for stories, posts and the users tagged to posts. StoryDao implements it on Room.
 */
public interface StoryDataSource {

    List<StoryModel> getStories();

    List<UserModel> getUsersByPostId(String postId);

    void insertPost(PostModel postModel);

    void insertStory(StoryModel storyModel);

    void insertUser(UserModel userModel);

    Integer countUsersByPostId(String postId);

    void updatePost(PostModel postModel);

    void updateStory(StoryModel storyModel);

    void updateUser(UserModel userModel);

    void deleteUser(String id);

    PostModel getPostByStoryId(String storyId);

    void deleteStory(String id);
}
