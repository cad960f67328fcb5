/*
 * Exercises WodeApp's storage: cached objects keyed by the "uid" preference, friend requests saved
 * and deleted, and the alias lookup with its fallbacks. Each test first sets "uid", since that
 * value selects where the data lives.
 */
package im.wode.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.wode.wode.bean.Alias;
import im.wode.wode.bean.FriendRequest;
import im.wode.wode.util.SPTool;

@RunWith(RobolectricTestRunner.class)
public class WodeAppTest {

    @Test
    public void cachesAreKeptPerUser() {
        WodeApp app = WodeApp.getInstance();
        SPTool.putString(app, "uid", "u1");
        app.saveObject("u1's feeds", "wdFeedList");
        SPTool.putString(app, "uid", "u2");
        // Under another uid the same key finds nothing, yet u1's entry is still there when u1
        // returns.
        assertNull(app.readObject("wdFeedList"));
        SPTool.putString(app, "uid", "u1");
        assertEquals("u1's feeds", app.readObject("wdFeedList"));
    }

    @Test
    public void aRequestSavedTwiceIsDeletedWhole() {
        WodeApp app = WodeApp.getInstance();
        SPTool.putString(app, "uid", "me");
        FriendRequest request = new Gson().fromJson("{id:'f1',nickname:'Li'}", FriendRequest.class);
        app.saveFriendRequest(request);
        app.saveFriendRequest(request);
        // A single delete has to leave none, whether the second save added a copy or replaced the
        // first.
        app.deleteFriendRequest(request);
        assertEquals(0, app.readFriendRequest().getResult().size());
    }

    @Test
    public void aliasLookupTakesTheFirstMatchAndKeepsTheFallback() throws Exception {
        WodeApp app = WodeApp.getInstance();
        SPTool.putString(app, "uid", "me");
        ArrayList<Alias> aliases = new Gson().fromJson(
                "[{friendUid:'f1',alias:'Old Li'},{friendUid:'f1',alias:'Li'},{friendUid:'f2',alias:'Wang'}]",
                new TypeToken<ArrayList<Alias>>() {}.getType());
        app.saveAliasList(aliases);
        // the list is read from the cache file once per process, as on a fresh start
        Field cached = WodeApp.class.getDeclaredField("mAliasList");
        cached.setAccessible(true);
        // Clears the static cached list (the field is static, hence the null target) so that the
        // lookup below reloads it from what was saved.
        cached.set(null, null);

        // The first of the two f1 entries is the one returned.
        assertEquals("Old Li", app.getAliasByUid("f1", "nick"));
        assertEquals("nick", app.getAliasByUid("f3", "nick"));
        // A null user gives an empty string rather than an exception.
        assertEquals("", app.getAliasByUser(null));
    }
}
