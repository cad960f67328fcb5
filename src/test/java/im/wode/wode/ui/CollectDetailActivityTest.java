/*
 * Exercises the photo detail screen of albums against the test backend's in-memory `Store`. Photos
 * are reached through my profile's album tab and an album's grid, or opened alone by photo id. A
 * friend's photo is reached through his profile. Each test taps the screen or its "…" menu, waits
 * for the visible text or toast, and then reads the store under its lock to check what reached the
 * server. The `grid` field ties the helpers together: it must be set before `photo` is called.
 * Profiles are reseeded after every test because the tests add, change and delete server records.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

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
import im.wode.wode.util.UIHelper;

@RunWith(RobolectricTestRunner.class)
public class CollectDetailActivityTest {
    /**
     * The photo 海边 in my album 旅行, used as the key for its likes, comments and photo record in the
     * store.
     */
    static final String SEA = "5e0000000000000000000001";
    /**
     * The user id of the friend whose comment and album are seeded by these tests.
     */
    static final String ZHOU_DASHAN = "5a0000000000000000000002";

    @After
    public void reseed() {
        Profiles.reseed();
    }

    /**
     * The album grid the current photo was opened from. `seaPhoto` and the tests set it, and
     * `photo` and the delete test read it back.
     */
    private ActivityController<Activity> grid;

    /** The photo "海边" of my album 旅行, opened from my profile's albums and the album's grid. */
    private ActivityController<Activity> seaPhoto() {
        // Cell 3 of the albums tab is 旅行.
        grid = CollectGridActivityTest.open(CollectGridActivityTest.albumsTab(), 3);
        return photo(2, "海边");
    }

    /** The photo in cell of the album's grid (cell 0 is "+"), opened, its caption shown. */
    private ActivityController<Activity> photo(int cell, String caption) {
        GridView photos = CollectGridActivityTest.photos(grid.get());
        // Cell 2 here holds 海边: cell 0 is the "+" cell and the photos follow, top first.
        photos.performItemClick(photos.getChildAt(cell), cell, 0);
        ActivityController<Activity> detail = Screens.openedFrom(grid.get());
        // The detail loads its photo after it opens, so the caption is the sign that it is ready.
        Screens.until("the photo is loaded", () -> Start.visibleTexts(detail.get()).contains(caption));
        return detail;
    }

    /** The photo's "…" menu, and its item at index tapped. */
    static void menu(Activity detail, int index) {
        Screens.click(detail, R.id.titlebar_rightbtn);
        // The menu is the latest alert dialog, and its items depend on whose photo it is. On my
        // photo: 0 edits the caption, 1 deletes, 2 shares to the timeline and 3 sets the cover. On
        // a friend's photo: 0 saves to the phone and 1 copies to my album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    static JsonObject stored(String photo) {
        Store store = Backend.start().store();
        // The store is shared with the backend, so it is read under its lock. A deep copy is
        // returned, so later server writes cannot change what the caller asserts on.
        synchronized (store) {
            return store.photos.get(photo).deepCopy();
        }
    }

    /** The photo 海边, shown on detail, is set as its album's cover from the menu. */
    private static void becomesTheCoverOfTravel(Activity detail) {
        menu(detail, 3);
        Screens.until("the cover is set", () -> "设置封面成功".equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            // The cover is recorded as the photo's image (`target`), not its photo id. For 海边 that
            // image is 5b…c1.
            assertEquals("5b00000000000000000000c1",
                    store.albums.get(CollectGridActivityTest.TRAVEL).get("coverId").getAsString());
        }
    }

    @Test
    public void aPhotoOfMyAlbumIsLikedAndCommentedOn() {
        ActivityController<Activity> detail = seaPhoto();
        // "2/2" is the gallery position: 海边 is the second of the album's two photos.
        assertTrue(Start.visibleTexts(detail.get()).contains("2/2"));

        // Clicking this view records a like by me, as the store check below shows.
        detail.get().findViewById(36835889).performClick();
        // The like count shows as "1" once the server has answered.
        Screens.until("the like is counted", () -> Start.visibleTexts(detail.get()).contains("1"));
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals(Profiles.ME, store.likes.get(SEA).get(0).get("uid").getAsString());
        }

        Screens.click(detail.get(), R.id.btn_send);
        // An empty comment is refused with a toast, and nothing is sent.
        assertEquals(detail.get().getString(R.string.no_emtpycomment), Screens.toast());
        ((EditText) detail.get().findViewById(R.id.et_comment)).setText("真想再去一次");
        Screens.click(detail.get(), R.id.btn_send);
        // Each comment row shows more text before the comment, so only the end of the row is
        // matched.
        Screens.until("the comment is listed",
                () -> Start.visibleTexts(detail.get()).stream().anyMatch(t -> t.endsWith("真想再去一次")));
        synchronized (store) {
            assertEquals("真想再去一次", store.comments.get(SEA).get(0).get("text").getAsString());
        }
    }

    @Test
    public void aReplyDoesNotMakeTheNextCommentAReply() {
        grid = CollectGridActivityTest.open(CollectGridActivityTest.albumsTab(), 3);
        // A comment by Zhou Dashan is added before the detail opens, so the photo loads with it
        // already listed.
        FeedData.addComment(SEA, "6c00000000000000000000e3", ZHOU_DASHAN, "好美");
        ActivityController<Activity> detail = photo(2, "海边");
        ViewGroup comments = (ViewGroup) detail.get().findViewById(R.id.layout_tv_comments);
        // The comment list is the last child of the comments layout.
        ListView list = (ListView) comments.getChildAt(comments.getChildCount() - 1);
        Screens.until("the comment shows", () -> list.getChildCount() > 0);
        // Tapping a comment makes the next send a reply to it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditText text = (EditText) detail.get().findViewById(R.id.et_comment);
        text.append("下次一起去");
        Screens.click(detail.get(), R.id.btn_send);
        Store store = Backend.start().store();
        Screens.until("the reply is listed",
                () -> Start.visibleTexts(detail.get()).stream().anyMatch(t -> t.endsWith("下次一起去")));
        // The seeded comment is at index 0, so the reply is at index 1. Its `parent` holds the
        // user replied to.
        assertEquals(ZHOU_DASHAN, store.comments.get(SEA).get(1).get("parent").getAsString());

        Permission_FriendActivityTest.aWhileLater();
        text.setText("真想再去一次");
        Screens.click(detail.get(), R.id.btn_send);
        Screens.until("the comment is stored", () -> store.comments.get(SEA).size() == 3);
        // A send after the reply has a JSON null `parent`, so the reply target does not carry over
        // to the next comment.
        assertTrue(store.comments.get(SEA).get(2).get("parent").isJsonNull());
    }

    @Test
    public void myPhotoGetsACaptionAndBecomesTheAlbumCover() {
        ActivityController<Activity> detail = seaPhoto();

        menu(detail.get(), 0);
        ActivityController<Activity> caption = Screens.openedFrom(detail.get());
        // Menu item 0 on my own photo opens the caption editor.
        assertEquals(AddCollectTextActivity.class, caption.get().getClass());
        ((EditText) caption.get().findViewById(R.id.collect_add_text)).setText("海边的日落");
        Screens.click(caption.get(), R.id.titlebar_righttv);
        Screens.until("the caption is saved", caption.get()::isFinishing);
        assertEquals("海边的日落", stored(SEA).get("text").getAsString());
        // Back on the detail, the new caption shows without reopening the photo.
        Screens.back(caption, detail.get());
        assertTrue(Start.visibleTexts(detail.get()).contains("海边的日落"));

        becomesTheCoverOfTravel(detail.get());
    }

    @Test
    public void myPhotoOpenedAloneFromANotificationBecomesItsAlbumsCover() {
        ActivityController<UserActivity> me = Profiles.mine();
        // The detail is opened by photo id alone, without an album grid behind it, and the cover
        // can still be set.
        UIHelper.showCollectDetail(me.get(), SEA);
        ActivityController<Activity> detail = Screens.openedFrom(me.get());
        Screens.until("the photo is loaded", () -> Start.visibleTexts(detail.get()).contains("海边"));

        becomesTheCoverOfTravel(detail.get());
    }

    @Test
    public void myPhotoIsSharedToTheTimelineThenDeleted() {
        ActivityController<Activity> detail = seaPhoto();

        menu(detail.get(), 2);
        Screens.until("it is shared", () -> detail.get().getString(R.string.share_success).equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            JsonObject feed = null;
            // The share is found by its `source`. If several feeds match, the last one seen wins.
            for (JsonObject f : store.feeds.values()) {
                if (f.has("source") && "favorites".equals(f.get("source").getAsString())) {
                    feed = f;
                }
            }
            // The shared feed carries the photo's image id, the same 5b…c1 that the cover uses.
            assertEquals("[\"5b00000000000000000000c1\"]", feed.get("images").toString());
        }

        menu(detail.get(), 1);
        // After the delete, the gallery counts one photo, so the position becomes "1/1".
        Screens.until("the gallery shows one photo left", () -> Start.visibleTexts(detail.get()).contains("1/1"));
        synchronized (store) {
            assertTrue(!store.photos.containsKey(SEA));
        }
        // The back key is sent before `Screens.back`, so the detail handles a real back press and
        // the grid gets its answer.
        detail.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        Screens.back(detail, grid.get());
        // The grid now shows only the other photo of 旅行.
        assertEquals(java.util.List.of("5e0000000000000000000002"), CollectGridActivityTest.shown(grid.get()));
    }

    @Test
    public void afterTheFirstOfTwoPhotosIsDeletedTheOtherIsShownAndLiked() {
        grid = CollectGridActivityTest.open(CollectGridActivityTest.albumsTab(), 3);
        Store store = Backend.start().store();
        synchronized (store) {
            // A caption is given to the other photo so its detail can be recognised. Cell 1 is the
            // top photo of the album.
            store.photos.get("5e0000000000000000000002").addProperty("text", "礁石");
        }
        ActivityController<Activity> detail = photo(1, "礁石");
        menu(detail.get(), 1);
        // Deleting the first of two photos moves the gallery to the remaining one, 海边.
        Screens.until("the other photo is shown", () -> Start.visibleTexts(detail.get()).contains("海边"));
        detail.get().findViewById(36835889).performClick();
        Screens.until("the like is counted", () -> Start.visibleTexts(detail.get()).contains("1"));
        synchronized (store) {
            // The like lands on 海边, the photo now shown, not on the one just deleted.
            assertEquals(Profiles.ME, store.likes.get(SEA).get(0).get("uid").getAsString());
        }
    }

    /** The photo "山顶" of Zhou Dashan's album 山, opened from his profile's albums and the album's grid. */
    private static ActivityController<Activity> friendsPhoto() {
        ActivityController<UserActivity> me = Profiles.mine();
        Store store = Backend.start().store();
        synchronized (store) {
            // The friend's album and its one photo are put straight into the store before his
            // profile is opened.
            JsonObject album = new JsonObject();
            album.addProperty("id", "5d0000000000000000000002");
            album.addProperty("uid", ZHOU_DASHAN);
            album.addProperty("name", "山");
            album.addProperty("type", "definition");
            store.albums.put("5d0000000000000000000002", album);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", "5e0000000000000000000009");
            photo.addProperty("gid", "5d0000000000000000000002");
            photo.addProperty("uid", ZHOU_DASHAN);
            photo.addProperty("target", "5b00000000000000000000c2");
            photo.addProperty("text", "山顶");
            photo.addProperty("sort", 1);
            store.photos.put("5e0000000000000000000009", photo);
        }
        ActivityController<? extends Activity> friend = Profiles.open(me, ZHOU_DASHAN, "动态");
        Profiles.tab(friend.get(), R.id.collectBtn);
        Screens.until("his albums are listed", () -> Start.visibleTexts(friend.get()).contains("山"));
        GridView albums = (GridView) friend.get().findViewById(R.id.albumGrid);
        // His album is at cell 3 of his profile's album grid.
        albums.performItemClick(albums.getChildAt(3), 3, 0);
        ActivityController<Activity> grid = Screens.openedFrom(friend.get());
        // With one photo, his grid counts exactly one, so it has no "+" cell. The photo is
        // therefore at cell 0 below.
        Screens.until("his photos are listed", () -> CollectGridActivityTest.photos(grid.get()).getCount() == 1);
        GridView photos = CollectGridActivityTest.photos(grid.get());
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ActivityController<Activity> detail = Screens.openedFrom(grid.get());
        Screens.until("the photo is loaded", () -> Start.visibleTexts(detail.get()).contains("山顶"));
        return detail;
    }

    @Test
    public void aFriendsPhotoIsSavedToThePhone() throws Exception {
        ActivityController<Activity> detail = friendsPhoto();
        menu(detail.get(), 0);
        Screens.until("it is saved", () -> "图片保存成功!".equals(Screens.toast()));
        Store store = Backend.start().store();
        synchronized (store) {
            // The saved file is named after the photo id with `.png` and sits under the collect
            // path. It must match, byte for byte, the server file of the photo's image.
            assertArrayEquals(store.files.get("5b00000000000000000000c2").bytes, java.nio.file.Files.readAllBytes(
                    java.nio.file.Paths.get(im.wode.wode.conf.INI.FILE_PATH.COLLECT + "5e0000000000000000000009.png")));
        }
    }

    @Test
    public void aFriendsPhotoIsCopiedToMyAlbum() {
        ActivityController<Activity> detail = friendsPhoto();
        Store store = Backend.start().store();
        menu(detail.get(), 1);
        // The copy offers my albums in a dialog titled 添加到相册. The test waits for that dialog, not
        // for any dialog.
        Screens.until("my albums are offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "添加到相册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Item 3 of the dialog is 旅行, which goes from two photos to three.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Screens.until("it is added", () -> "已添加到相册".equals(Screens.toast()));
        assertEquals(3, CollectGridActivityTest.stored(CollectGridActivityTest.TRAVEL).size());
        synchronized (store) {
            String top = CollectGridActivityTest.stored(CollectGridActivityTest.TRAVEL).get(0);
            // The copy is a new photo record on top of 旅行 that points at the friend's image
            // (5b…c2).
            assertEquals("5b00000000000000000000c2", store.photos.get(top).get("target").getAsString());
        }
    }
}
