/*
 * Tests the quick comment dialog opened from the first row of the main timeline.
 * FeedData.resetServer() reseeds before each test, so the feed SUNSET starts with three comments.
 * Tapping my own comment opens the feed's detail screen. Tapping 大山's comment opens the dialog
 * prefilled with a mention of him, and sending stores a reply whose parent is DASHAN and whose
 * author is XIAOXI. The row then shows four comments. An empty text and a mention alone are both
 * refused with a toast, and the stored count stays at three. A tap on the transparent area closes
 * the dialog with RESULT_CANCELED.
 */
package im.wode.wode.ui;

import static im.wode.wode.testsupport.Screens.until;
import static im.wode.wode.ui.FeedData.DASHAN;
import static im.wode.wode.ui.FeedData.XIAOXI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import im.wode.wode.R;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.FeedItem;

@RunWith(RobolectricTestRunner.class)
public class QuickCommentDialogActivityTest {
    /**
     * The feed in the timeline's first row, the one whose stored comments the tests count.
     */
    private static final String SUNSET = "5c0000000000000000000001";

    @Before
    public void seed() {
        FeedData.resetServer();
    }

    @Test
    public void aReplyToAFriendsCommentIsPostedFromTheListAndShowsInTheRow() {
        ActivityController<? extends Activity> home = SignedIn.mainScreen();
        MainPageActivity main = (MainPageActivity) home.get();
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        // The timeline loads after the main screen opens, so rows exist only once the feed list is
        // filled.
        until("the timeline comes", () -> !list.getFeedList().isEmpty());
        FeedItem row = (FeedItem) list.findViewById(0);

        // My own comment opens the feed; 大山's starts a reply to him.
        row.comment_tvLY_2.performClick();
        ActivityController<FeedDetailActivity_BIG> detail = Screens.openedFrom(main);
        // Only the opening of the detail screen is checked, then it is torn down.
        detail.pause().stop().destroy();
        row.comment_tvLY_1.performClick();
        ActivityController<QuickCommentDialogActivity> opened = Screens.openedFrom(main);
        QuickCommentDialogActivity dialog = opened.get();
        EditText text = (EditText) dialog.findViewById(R.id.et_comment);
        // The dialog starts with a mention of the comment's author, followed by a space.
        assertEquals("@周大山 ", text.getText().toString());

        text.append("北园的湖边");
        dialog.findViewById(R.id.btn_send).performClick();
        until("the dialog closes", dialog::isFinishing);
        List<JsonObject> comments = FeedData.store().comments.get(SUNSET);
        // The reply is the last comment stored for the feed.
        JsonObject reply = comments.get(comments.size() - 1);
        // The mention is not kept in the stored text, only the typed words; the reply's parent
        // points at 大山 instead.
        assertEquals("北园的湖边", reply.get("text").getAsString().trim());
        assertEquals(DASHAN, reply.get("parent").getAsString());
        assertEquals(XIAOXI, reply.get("uid").getAsString());

        Screens.back(opened, main);
        // Three seeded comments plus the reply make four.
        until("the row takes the comment", () -> list.getFeedList().get(0).getCommentCount() == 4);
        FeedItem updated = (FeedItem) list.findViewById(0);
        assertEquals("...查看全部4条评论", updated.comment_checkall_tv.getText().toString());
        // The row's third comment line shows the reply as mine, with the mention in front of the
        // typed words.
        assertTrue(updated.comment_list_tv_3.getText().toString().startsWith("林小溪: @周大山"));
        assertTrue(updated.comment_list_tv_3.getText().toString().endsWith("北园的湖边"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndATapBesideTheBarClosesIt() {
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen().get();
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until("the timeline comes", () -> !list.getFeedList().isEmpty());
        ((FeedItem) list.findViewById(0)).comment_tvLY_1.performClick();
        QuickCommentDialogActivity dialog = Screens.<QuickCommentDialogActivity>openedFrom(main).get();

        ((EditText) dialog.findViewById(R.id.et_comment)).setText("");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(dialog.getString(R.string.no_emtpycomment), Screens.toast());
        // Nothing reached the server: SUNSET still has its three seeded comments.
        assertEquals(3, FeedData.store().comments.get(SUNSET).size());

        // transparent_layout is the area around the comment bar.
        dialog.findViewById(R.id.transparent_layout).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void theMentionAloneIsNotSent() {
        MainPageActivity main = (MainPageActivity) SignedIn.mainScreen().get();
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until("the timeline comes", () -> !list.getFeedList().isEmpty());
        ((FeedItem) list.findViewById(0)).comment_tvLY_1.performClick();
        QuickCommentDialogActivity dialog = Screens.<QuickCommentDialogActivity>openedFrom(main).get();

        // The prefilled mention is left as it is and sent alone.
        dialog.findViewById(R.id.btn_send).performClick();
        // Lets pending work run before the toast is read.
        Screens.settle();
        assertEquals(dialog.getString(R.string.no_emtpycomment), Screens.toast());
        assertEquals(3, FeedData.store().comments.get(SUNSET).size());
    }
}
