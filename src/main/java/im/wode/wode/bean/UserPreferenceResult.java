/*
 * Wraps the UserPreference found under the result key; its accessors are named getuPreferences and
 * setuPreferences after the field.
 */
package im.wode.wode.bean;

import com.google.gson.annotations.SerializedName;

public class UserPreferenceResult extends JsonBase {

    private static final long serialVersionUID = 2559490870214831690L;
    @SerializedName("result")
    private UserPreference uPreferences;

    public UserPreference getuPreferences() {
        return uPreferences;
    }

    public void setuPreferences(UserPreference uPreferences) {
        this.uPreferences = uPreferences;
    }
}
