package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.ui.userinfo.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class CollectDetailActivityTest {
    static final String SEA = "5e0000000000000000000001";

    @After
    public void reseed() {
        Profiles.reseed();
    }

    /** The photo "海边" of my album 旅行, opened from the album's grid. */
    static ActivityController<Activity> seaPhoto(ActivityController<Activity> grid) {
        GridView photos = CollectGridActivityTest.photos(grid.get());
        photos.performItemClick(photos.getChildAt(2), 2, 0);
        ActivityController<Activity> detail = Screens.openedFrom(grid.get());
        Profiles.until("the photo is loaded", () -> Start.visibleTexts(detail.get()).contains("海边"));
        return detail;
    }

    static JsonObject stored(String photo) {
        Store store = Backend.start().store();
        synchronized (store) {
            return store.photos.get(photo).deepCopy();
        }
    }

    @Test
    public void aPhotoOfMyAlbumIsLikedAndCommentedOn() {
        ActivityController<UserActivity> me = CollectGridActivityTest.albumsTab();
        ActivityController<Activity> detail = seaPhoto(CollectGridActivityTest.open(me, 3));
        assertTrue(Start.visibleTexts(detail.get()).contains("2/2"));

        detail.get().findViewById(36835889).performClick();
        Profiles.until("the like is counted", () -> Start.visibleTexts(detail.get()).contains("1"));
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals(Profiles.ME, store.likes.get(SEA).get(0).get("uid").getAsString());
        }

        Screens.click(detail.get(), R.id.btn_send);
        assertEquals(detail.get().getString(R.string.no_emtpycomment), Screens.toast());
        ((EditText) detail.get().findViewById(R.id.et_comment)).setText("真想再去一次");
        Screens.click(detail.get(), R.id.btn_send);
        Profiles.until("the comment is listed",
                () -> Start.visibleTexts(detail.get()).stream().anyMatch(t -> t.endsWith("真想再去一次")));
        synchronized (store) {
            assertEquals("真想再去一次", store.comments.get(SEA).get(0).get("text").getAsString());
        }
    }

    @Test
    public void myPhotoGetsACaptionAndBecomesTheAlbumCover() {
        ActivityController<UserActivity> me = CollectGridActivityTest.albumsTab();
        ActivityController<Activity> grid = CollectGridActivityTest.open(me, 3);
        ActivityController<Activity> detail = seaPhoto(grid);

        Screens.click(detail.get(), R.id.titlebar_rightbtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ActivityController<Activity> caption = Screens.openedFrom(detail.get());
        assertEquals(AddCollectTextActivity.class, caption.get().getClass());
        ((EditText) caption.get().findViewById(R.id.collect_add_text)).setText("海边的日落");
        Screens.click(caption.get(), R.id.titlebar_righttv);
        Profiles.until("the caption is saved", caption.get()::isFinishing);
        assertEquals("海边的日落", stored(SEA).get("text").getAsString());
        Screens.back(caption, detail.get());
        assertTrue(Start.visibleTexts(detail.get()).contains("海边的日落"));

        Screens.click(detail.get(), R.id.titlebar_rightbtn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Profiles.until("the cover is set", () -> "设置封面成功".equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals("5b00000000000000000000c1",
                    store.albums.get(CollectGridActivityTest.TRAVEL).get("coverId").getAsString());
        }
    }
}
