/*
 * Checks that SPTool writes to and reads back from the "wode" shared preferences: the server
 * choice, a saved user profile and the stored location.
 */
package im.wode.wode.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.wode.wode.bean.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SPToolTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void theServerSettingGoesToTheWodePreferences() {
        // DebugModeActivity's choice, read back by INI.getBaseUrl from the "wode" preferences.
        SPTool.putInt(c, "mode_server", 3);
        SPTool.putString(c, "local_ip", "127.0.0.1:8443");
        SharedPreferences wode = c.getSharedPreferences("wode", Context.MODE_PRIVATE);
        // The -1 and null defaults would come back if the values were not in the wode file.
        assertEquals(3, wode.getInt("mode_server", -1));
        assertEquals("127.0.0.1:8443", wode.getString("local_ip", null));
    }

    @Test
    public void theSavedProfileComesBackAsTheLoggedInUser() {
        SPTool.putString(c, "uid", "u1");
        User u = new Gson().fromJson("{\"id\":\"u1\",\"nickname\":\"阿木\",\"avatarUrl\":\"http://a/x\","
                + "\"sex\":\"1\",\"city\":\"杭州\",\"district\":\"西湖\",\"company\":\"wode\","
                + "\"birthday\":631152000}", User.class);
        // After saving, the nickname is readable under its own key with a plain getString, not
        // only through getUser.
        SPTool.saveUser(c, u);
        // The splash screen reads the nickname straight from the preferences.
        assertEquals("阿木", SPTool.getString(c, "nickname", ""));
        // getUser rebuilds the profile from the preferences, so each field checked here, including
        // the long birthday, must survive the round trip.
        User back = SPTool.getUser(c);
        assertEquals("u1", back.getId());
        assertEquals("http://a/x", back.getAvatarUrl());
        assertEquals("1", back.getSex());
        assertEquals("西湖", back.getDistrict());
        assertEquals("wode", back.getCompany());
        assertEquals(631152000L, back.getBirthday());
    }

    @Test
    public void theLocationIsTheStoredLatitudeAndLongitude() {
        SPTool.putString(c, "lat", "30.25");
        SPTool.putString(c, "lon", "120.17");
        // getLocation takes no context and parses the two stored strings as latitude then
        // longitude; the zero delta demands exact values.
        double[] location = SPTool.getLocation();
        assertEquals(30.25, location[0], 0);
        assertEquals(120.17, location[1], 0);
    }
}
