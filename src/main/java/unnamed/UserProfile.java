/*
 * Gson target for a user's profile: each field is filled from the JSON key named in its
 * SerializedName. isVerified is primitive, so a missing key leaves it false.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("username")
    private String username;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("profile_pic_url")
    private String profilePicUrl;

    @SerializedName("is_verified")
    private boolean isVerified;

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public boolean isVerified() {
        return isVerified;
    }

    @Override
    public String toString() {
        return "User{" +
                "username='" + username + '\'' +
                ", profile_pic_url='" + profilePicUrl + '\'' +
                ", is_verified=" + isVerified +
                '}';
    }
}
