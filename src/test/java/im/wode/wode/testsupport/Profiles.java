package im.wode.wode.testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.util.UIHelper;
import im.wode.wode.widget.BreathLight;

/**
 * The way to a profile as a person takes it: 林小溪 (SignedIn's account) on the main screen taps
 * "我" (ly_me) and her own UserActivity opens. The server starts from its seed each time, as
 * these jobs change what the seed holds.
 */
public final class Profiles {
    public static final String ME = "53f4a04b36756b3a29923cb3";

    private Profiles() {
    }

    /** My own profile, loaded. */
    @SuppressWarnings("unchecked")
    public static ActivityController<UserActivity> mine() {
        reseed();
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        Screens.click(main.get(), R.id.ly_me);
        ActivityController<UserActivity> user = (ActivityController<UserActivity>) Start.next(main);
        loaded(user.get());
        return user;
    }

    /** Someone's profile, opened from mine the way the app opens one (UIHelper.showUserInfoPage), loaded. */
    public static ActivityController<? extends Activity> open(ActivityController<UserActivity> mine, String uid,
            String source) {
        UIHelper.showUserInfoPage(mine.get(), uid, 0, source);
        ActivityController<? extends Activity> profile = Start.next(mine);
        loaded(profile.get());
        return profile;
    }

    /** A part of my account as the server keeps it ("preferences", "apps" ...), copied. */
    public static JsonObject stored(String part) {
        Store store = Backend.start().store();
        synchronized (store) {
            return store.users.get(ME).getAsJsonObject(part).deepCopy();
        }
    }

    /**
     * Waits until the profile has come from the server: its breathing light shows then (and the
     * page goes back to its feed tab, so tap another tab only after this).
     */
    public static void loaded(Activity profile) {
        Screens.until("the profile is loaded", () -> breathingLight(profile.getWindow().getDecorView()).isShown());
    }

    private static View breathingLight(View view) {
        if (view instanceof BreathLight) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View light = breathingLight(((ViewGroup) view).getChildAt(i));
            if (light != null) {
                return light;
            }
        }
        return null;
    }

    /**
     * Taps one of the profile's four tabs (R.id.profileBtn, collectBtn, favoriteBtn, appBtn) and
     * scrolls its page up into view.
     */
    public static void tab(Activity profile, int tab) {
        Screens.click(profile, tab);
        ((ListView) profile.findViewById(R.id.lv)).setSelection(2);
    }

    /** Puts the server back to its seed (after a test that changed it, for the tests after it). */
    public static void reseed() {
        try {
            Backend.start().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
