/*
 * Drives the post composer's contact picker under Robolectric, with the device camera shadowed,
 * and checks what the picks do. Each test opens the composer from a signed-in main screen, taps
 * the friends icon to open the picker, and taps rows by nickname through row and tap. It then
 * confirms or cancels with the title bar buttons and steps back to the composer. The first test
 * follows the picks through the mention summary, the picker's marks when it is reopened, and the
 * feed the server stores after publishing. The second checks that a second tap on a picked friend
 * clears its mark.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import im.wode.wode.R;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ContactsActivityTest {

    /** The row of list that shows name (its position), after the tab's list has come. */
    private static int row(ListView list, String name) {
        // The adapter fills only after the tab's data loads, so this waits first; without the wait
        // the loop would see zero rows and throw at once. Each row is built fresh with getView and
        // no convert view, so rows off screen are searched too, and the first match wins.
        Screens.until("the list of " + name + " comes", () -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.contact_nickname)).getText().toString())) {
                return i;
            }
        }
        // Reached only when no row's nickname equals name exactly, which fails the test and names
        // the missing contact.
        throw new AssertionError(name + " is not listed");
    }

    private static void tap(ListView list, String name) {
        int i = row(list, name);
        // The row view, its position and an id equal to the position go to performItemClick, which
        // fires the list's item click listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsAndWeiboContactsPickedAreMentionedInThePost() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Screens.click(page, R.id.iv_friends);
        ActivityController<? extends Activity> contacts = Screens.openedFrom(page);
        tap((ListView) contacts.get().findViewById(R.id.lv_wodefriend), "周大山");
        // The weibo tab has its own list, so the tab is switched first and then that list is the
        // one searched.
        Screens.click(contacts.get(), R.id.tv_weibo);
        tap((ListView) contacts.get().findViewById(R.id.lv_weibofriend), "田田");
        // The right title button confirms the picks; the left one, used later, closes the picker
        // without changing them.
        contacts.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(contacts, page);

        // One pick from each tab makes the count 2. The summary sentence is split over three
        // TextViews, so they are joined before comparing.
        assertEquals("2", text(page, R.id.tv_mention_num));
        assertEquals("提到了 周大山 等2个好友",
                text(page, R.id.mention_tv_1) + text(page, R.id.mention_tv_2) + text(page, R.id.mention_tv_3));

        // Opened again, the list shows who is mentioned already.
        Screens.click(page, R.id.iv_friends);
        contacts = Screens.openedFrom(page);
        ListView friends = (ListView) contacts.get().findViewById(R.id.lv_wodefriend);
        // getView builds the row from the adapter's current state, so the flag shows the picks
        // carried back into the reopened picker.
        View picked = friends.getAdapter().getView(row(friends, "周大山"), null, friends);
        assertEquals(View.VISIBLE, picked.findViewById(R.id.contact_select_flag).getVisibility());
        contacts.get().findViewById(R.id.titlebar_leftbtn).performClick();
        Screens.back(contacts, page);

        ((android.widget.EditText) page.findViewById(R.id.et_text)).setText("一起去爬山");
        Compose.publish(page);
        Screens.until("the server has the feed", () -> SendNewsActivityTest.storedFeed("一起去爬山") != null);
        JsonArray mentions = SendNewsActivityTest.storedFeed("一起去爬山").getAsJsonArray("mentions");
        assertEquals(2, mentions.size());
        // Mentions keep the order the picks were made: the friend first with type "wode", then the
        // weibo contact with type "weibo".
        assertEquals("5a0000000000000000000002", mentions.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("wode", mentions.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("2000000006", mentions.get(1).getAsJsonObject().get("id").getAsString());
        assertEquals("weibo", mentions.get(1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void aFriendMentionedAlreadyCanBeUnpicked() {
        SendNewsActivity page = Compose.page(SignedIn.mainScreen()).get();
        Screens.click(page, R.id.iv_friends);
        ActivityController<? extends Activity> contacts = Screens.openedFrom(page);
        tap((ListView) contacts.get().findViewById(R.id.lv_wodefriend), "周大山");
        contacts.get().findViewById(R.id.titlebar_rightbtn).performClick();
        Screens.back(contacts, page);

        Screens.click(page, R.id.iv_friends);
        contacts = Screens.openedFrom(page);
        ListView friends = (ListView) contacts.get().findViewById(R.id.lv_wodefriend);
        // A second tap on a name already picked clears it, and the row rebuilt afterwards has its
        // flag INVISIBLE, not GONE.
        tap(friends, "周大山");
        View unpicked = friends.getAdapter().getView(row(friends, "周大山"), null, friends);
        assertEquals(View.INVISIBLE, unpicked.findViewById(R.id.contact_select_flag).getVisibility());
    }
}
