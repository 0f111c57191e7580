/*
 * Holds one post row: its id, the id of the story it belongs to, a picture URL and a nullable like
 * count. It is Serializable, with a no-argument constructor and setters, so rows can be filled
 * field by field.
 */
package unnamed;

import java.io.Serializable;

public class PostModel implements Serializable {
    private String id;
    private String storyId;
    private String picUrl;
    private Long likeCount;

    /**
     * Arguments run id, picUrl, likeCount, storyId, not the order the fields are declared in.
     */
    public PostModel(String id, String picUrl, Long likeCount, String storyId) {
        this.id = id;
        this.storyId = storyId;
        this.picUrl = picUrl;
        this.likeCount = likeCount;
    }

    public PostModel() {
    }

    public String getStoryId() {
        return storyId;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Long getLikeCount() {
        return likeCount;
    }
}
