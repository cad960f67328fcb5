/*
 * Covers the discover hub and the three screens its icons open, against a server that is reset
 * before each test. findPage reaches the hub from the main screen, and entry taps one icon and
 * returns the screen it starts. The tests drive those screens by clicks, long presses, dialog
 * items and gallery picks. They check visible texts, the intents started with their uid extras, or
 * the Store's dismissed map. pick is static and taps a gallery item by its adapter position.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.fromMainScreen;
import static im.wode.wode.ui.Permission_FriendActivityTest.longPress;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import im.wode.wode.R;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.Start;
import im.wode.wode.ui.userinfo.UserActivity;

/**
 * The discover hub of the main screen's "发现", friends of friends, interesting
 * people, the wish machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    /**
     * Id of the stranger expected both in the friends-of-friends list and as the wish machine's
     * match.
     */
    static final String WU = "5a0000000000000000000004";

    /**
     * Resetting before each test keeps a change such as a dismissed person from carrying over into
     * the next test.
     */
    @Before
    public void freshServer() throws IOException {
        resetServer();
    }

    static ActivityController<? extends Activity> findPage() {
        return fromMainScreen(R.id.ly_find, FindActivity.class);
    }

    /** The screen an entry of the hub opens. */
    static ActivityController<? extends Activity> entry(int icon) {
        ActivityController<? extends Activity> find = findPage();
        find.get().findViewById(icon).performClick();
        return Start.next(find);
    }

    @Test
    public void theThreeEntriesSlideInAndEachOpensItsScreen() {
        ActivityController<? extends Activity> find = findPage();
        assertEquals("发现", Start.visibleTexts(find.get()).get(0));
        // All three entry layouts must be visible on the hub, as well as their three labels.
        for (int layout : new int[] {R.id.layout_friends, R.id.layout_funny, R.id.layout_wish}) {
            assertEquals(View.VISIBLE, find.get().findViewById(layout).getVisibility());
        }
        assertTrue(Start.visibleTexts(find.get()).containsAll(Arrays.asList("朋友的朋友", "有趣的人", "许愿机")));
        int[] icons = {R.id.iv_friends, R.id.iv_funny, R.id.iv_wish};
        Class<?>[] screens = {FFriendActivity.class, FunnyActivity.class, WishActivity.class};
        // Each pass taps one icon and checks that the opened screen is the class at the same index
        // of screens. It then ends that screen through pause, stop and destroy, and brings the hub
        // back with restart and resume, so the next tap starts from a resumed hub.
        for (int i = 0; i < icons.length; i++) {
            find.get().findViewById(icons[i]).performClick();
            ActivityController<? extends Activity> opened = Start.next(find);
            assertEquals(screens[i], opened.get().getClass());
            opened.get().finish();
            opened.pause().stop().destroy();
            find.restart().resume();
        }
    }

    @Test
    public void friendsOfFriendsShowTheirCommonFriendsAndALongPressRemovesOne() {
        ActivityController<? extends Activity> ff = entry(R.id.iv_friends);
        // The friends-of-friends list is polled for the expected name before any row is touched,
        // and the common-friend count is checked after it.
        Screens.until("the app gets there", () -> Start.visibleTexts(ff.get()).contains("吴方"));
        assertTrue(Start.visibleTexts(ff.get()).contains("有1个共同朋友"));
        ListView list = (ListView) ff.get().findViewById(R.id.ffriendListView);
        // Row 0 is the list's pull header.
        longPress(list, 1);
        // The first item of the long-press dialog is chosen. The removal is then checked both on
        // screen and in the store's dismissed set for ME.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.until("the app gets there", () -> !Start.visibleTexts(ff.get()).contains("吴方"));
        assertTrue(store().dismissed.get(ME).contains(WU));
    }

    @Test
    public void interestingPeopleShareMyPreferencesAndTheButtonOpensMine() {
        ActivityController<? extends Activity> funny = entry(R.id.iv_funny);
        // The tip layout turning visible is the signal that this screen has finished loading.
        Screens.until("the app gets there", () -> funny.get().findViewById(R.id.tiplayout).getVisibility() == View.VISIBLE);
        List<String> texts = Start.visibleTexts(funny.get());
        assertTrue(texts.toString(), texts.contains("何田田"));
        funny.get().findViewById(R.id.goBtn).performClick();
        // The button's intent is read from the application's shadow rather than the activity's.
        Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(ME, mine.getStringExtra("uid"));
        // With a default of 0, a missing type extra fails this check.
        assertEquals(2, mine.getIntExtra("type", 0));
    }

    @Test
    public void theWishMachineMatchesAStrangerOfTheWishedSexEraAndSign() {
        ActivityController<? extends Activity> wish = entry(R.id.iv_wish);
        Activity w = wish.get();
        View right = w.findViewById(R.id.btnright);
        // Each step's next button stays disabled until that step has a choice: sex first, then
        // era, then preference. The sign step uses the confirm button instead.
        assertFalse(right.isEnabled());
        w.findViewById(R.id.btn_boy).performClick();
        assertTrue(right.isEnabled());
        right.performClick();
        // Era is chosen at position 2 of its gallery.
        pick(w, R.id.galley_eya, 2);
        right.performClick();
        // The preference library comes from the server on the first visit.
        Gallery prefs = (Gallery) w.findViewById(R.id.gallery_preference);
        Screens.until("the app gets there", () -> prefs.getAdapter().getCount() > 0);
        assertFalse(right.isEnabled());
        pick(w, R.id.gallery_preference, 0);
        assertTrue(right.isEnabled());
        right.performClick();
        View confirm = w.findViewById(R.id.btnconfirm);
        assertFalse(confirm.isEnabled());
        // 吴方 was born on 30 July 1987: a Leo (狮子座, the 5th from 白羊座).
        pick(w, R.id.gallery_astros, 4);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The match is shown once isIt turns visible, and the re-get button must be visible with
        // it.
        Screens.until("the app gets there", () -> w.findViewById(R.id.isIt).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, w.findViewById(R.id.btn_reget).getVisibility());

        // Tapping the matched avatar opens that person's profile with the WU id.
        w.findViewById(R.id.final_avatar).performClick();
        Intent match = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(WU, match.getStringExtra("uid"));

        // 重来: back to the first step, with nothing chosen.
        w.findViewById(R.id.btnrestart).performClick();
        // Restarting shows layer1 again, with step number "1" and the next button disabled.
        assertEquals(View.VISIBLE, w.findViewById(R.id.layer1).getVisibility());
        assertEquals("1", ((TextView) w.findViewById(R.id.step_num)).getText().toString());
        assertFalse(right.isEnabled());
    }

    /** A tap on the gallery's item at this position. */
    static void pick(Activity w, int gallery, int position) {
        Gallery g = (Gallery) w.findViewById(gallery);
        Start.idle(Duration.ofMillis(100));
        // getChildAt counts only the views now on screen, so the adapter position is turned into a
        // child index by subtracting the first visible position. For example, position 4 with
        // first visible position 2 is child 2.
        g.performItemClick(g.getChildAt(position - g.getFirstVisiblePosition()), position, 0);
    }
}
