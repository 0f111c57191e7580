/*
 * Holds one user row tied to a post by postId, with a name, a description, a picture URL, a date
 * and a nullable verified flag. StoryDao fills and reads it through setters and getters,
 * converting the date with its DateConverter.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public class UserModel implements Serializable {
    private String id;
    private String postId;
    private String name;
    private String desc;
    private String profilePic;
    /**
     * Stored by StoryDao as a long via DateConverter.
     */
    private Date date;
    /**
     * Boxed so that null can mean unknown; stored as NULL, 1 or 0.
     */
    private Boolean isVerified;

    public String getId() {
        return id;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public Date getDate() {
        return date;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public Boolean isVerified() {
        return isVerified;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPostId() {
        return postId;
    }

    public String getDesc() {
        return desc;
    }
}
