/*
 * Gson target for a JSON object whose users array holds UserBaseModel entries.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {
    @SerializedName("users")
    private List<UserBaseModel> users;

    public List<UserBaseModel> getUsers() {
        return users;
    }
}
