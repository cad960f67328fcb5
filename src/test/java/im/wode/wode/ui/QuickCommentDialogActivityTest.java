package im.wode.wode.ui;

import static im.wode.wode.ui.Screens.DASHAN;
import static im.wode.wode.ui.Screens.XIAOXI;
import static im.wode.wode.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import im.wode.wode.R;
import im.wode.wode.util.MyFeedListView;
import im.wode.wode.widget.FeedItem;

@RunWith(RobolectricTestRunner.class)
public class QuickCommentDialogActivityTest {
    private static final String SUNSET = "5c0000000000000000000001";

    @Before
    public void seed() {
        Screens.resetServer();
    }

    @Test
    public void aReplyToAFriendsCommentIsPostedFromTheListAndShowsInTheRow() {
        MainPageActivity main = Screens.mainPageOf(XIAOXI);
        MyFeedListView list = (MyFeedListView) main.findViewById(R.id.myFeedLV);
        until(() -> !list.getFeedList().isEmpty());
        FeedItem row = (FeedItem) list.findViewById(0);

        // My own comment opens the feed; 大山's starts a reply to him.
        row.comment_tvLY_2.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedDetailActivity_BIG.class.getName(), detail.getComponent().getClassName());
        row.comment_tvLY_1.performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        QuickCommentDialogActivity dialog = Screens.opened(QuickCommentDialogActivity.class);
        EditText text = (EditText) dialog.findViewById(R.id.et_comment);
        assertEquals("@周大山 ", text.getText().toString());

        text.append("北园的湖边");
        dialog.findViewById(R.id.btn_send).performClick();
        until(dialog::isFinishing);
        List<JsonObject> comments = Screens.store().comments.get(SUNSET);
        JsonObject reply = comments.get(comments.size() - 1);
        assertEquals("北园的湖边", reply.get("text").getAsString().trim());
        assertEquals(DASHAN, reply.get("parent").getAsString());
        assertEquals(XIAOXI, reply.get("uid").getAsString());

        Screens.returnResult(dialog, main, asked);
        until(() -> list.getFeedList().get(0).getCommentCount() == 4);
        FeedItem updated = (FeedItem) list.findViewById(0);
        assertEquals("...查看全部4条评论", updated.comment_checkall_tv.getText().toString());
        assertTrue(updated.comment_list_tv_3.getText().toString().startsWith("林小溪: @周大山"));
        assertTrue(updated.comment_list_tv_3.getText().toString().endsWith("北园的湖边"));
    }
}
