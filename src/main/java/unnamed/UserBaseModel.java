/*
 * Wraps a UserProfile under the JSON key user, as Gson reads it; toString prints that profile.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class UserBaseModel {
    @SerializedName("user")
    private UserProfile user;

    public UserProfile getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "UserBaseModel{" +
                "user=" + user +
                '}';
    }
}
