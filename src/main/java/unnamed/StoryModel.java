/*
 * Holds one story row: ids and picture URLs, a time kept as text, a display name, nullable flags
 * for whether it is the user's own story and whether it is verified, and a story count. It is
 * Serializable, so the adapter can pass it in an Intent under the key storyModel.
 */
package unnamed;

import java.io.Serializable;

public class StoryModel implements Serializable {

    private String id;
    private String picUrl;
    private String userPicUrl;
    private String time;
    private String name;
    /**
     * Boxed Booleans allow a third, null state, which StoryDao stores as NULL.
     */
    private Boolean isMyProfile;
    private Boolean isVerified;
    /**
     * Primitive, so it defaults to 0 and is never null.
     */
    private int storyCount;

    public String getId() {
        return id;
    }

    public void setStoryCount(int storyCount) {
        this.storyCount = storyCount;
    }

    public void setMyProfile(Boolean myProfile) {
        this.isMyProfile = myProfile;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setVerified(Boolean verified) {
        this.isVerified = verified;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Boolean getMyProfile() {
        return isMyProfile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public Boolean isVerified() {
        return isVerified;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public int getStoryCount() {
        return storyCount;
    }
}
