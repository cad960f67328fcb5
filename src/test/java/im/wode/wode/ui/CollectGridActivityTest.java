/*
 * Drives the album grid of my profile and its menu through Robolectric against the test backend's
 * `Store`. The camera is shadowed by `DeviceCamera`. `albumsTab` and `open` reach an album.
 * `photos`, `shown` and `stored` compare what the grid shows with what the server keeps, in the
 * same top-first order. `drag` and `leave` produce the gestures and back presses that reorder,
 * delete and save. Other test classes reuse these static helpers. Sharing apps and profiles are
 * reset after each test, since the tests add, move, rename and delete server records.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import im.wode.server.Store;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.Backend;
import im.wode.wode.testsupport.Compose;
import im.wode.wode.testsupport.DeviceCamera;
import im.wode.wode.testsupport.Profiles;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.testsupport.SharingApps;
import im.wode.wode.ui.userinfo.UserActivity;
import im.wode.wode.widget.Gestures;
import im.wode.wode.widget.camera1.MyCameraActivity1;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CollectGridActivityTest {
    /**
     * The id of my album 旅行, at position 3 of the albums tab.
     */
    static final String TRAVEL = "5d0000000000000000000001";

    @After
    public void reseed() {
        // Both resets run after every test, so sharing answers and server records from one test do
        // not reach the next.
        SharingApps.none();
        Profiles.reseed();
    }

    /** My profile on its albums tab, my albums come from the server (旅行 among them). */
    static ActivityController<UserActivity> albumsTab() {
        ActivityController<UserActivity> me = Profiles.mine();
        Profiles.tab(me.get(), R.id.collectBtn);
        // The albums come from the server after the tab opens, so the test waits for 旅行 to appear.
        Screens.until("my albums are listed", () -> Start.visibleTexts(me.get()).contains("旅行"));
        return me;
    }

    /** The album at position in the albums tab, opened. */
    static ActivityController<Activity> open(ActivityController<UserActivity> me, int position) {
        GridView albums = (GridView) me.get().findViewById(R.id.albumGrid);
        albums.performItemClick(albums.getChildAt(position), position, 0);
        ActivityController<Activity> grid = Screens.openedFrom(me.get());
        // The photo adapter is set only after the photos have loaded.
        Screens.until("the photos are listed", () -> photos(grid.get()).getAdapter() != null);
        return grid;
    }

    static GridView photos(Activity grid) {
        return (GridView) grid.findViewById(R.id.collectGrid);
    }

    /** The album's photo ids, top first, as the server keeps them. */
    static List<String> stored(String gid) {
        Store store = Backend.start().store();
        List<JsonObject> photos = new ArrayList<JsonObject>();
        // Matching photos are copied under the store's lock. The sort then runs on the copies,
        // outside the lock.
        synchronized (store) {
            for (JsonObject p : store.photos.values()) {
                if (gid.equals(p.get("gid").getAsString())) {
                    photos.add(p.deepCopy());
                }
            }
        }
        // Sorted by `sort`, highest first. Sorts 2 and 1 give the id with sort 2 first, which is
        // the grid's top-first order.
        photos.sort((a, b) -> b.get("sort").getAsInt() - a.get("sort").getAsInt());
        List<String> ids = new ArrayList<String>();
        for (JsonObject p : photos) {
            ids.add(p.get("id").getAsString());
        }
        return ids;
    }

    /** The ids the grid shows, after the "+" cell. */
    static List<String> shown(Activity grid) {
        List<String> ids = new ArrayList<String>();
        // Index 0 is the "+" cell, so a grid counting 3 yields the ids of items 1 and 2.
        for (int i = 1; i < photos(grid).getCount(); i++) {
            ids.add(((im.wode.wode.bean.CollectItem) photos(grid).getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** A long press on the photo in cell, then a drag by (dx, dy) and the finger lifted. */
    static void drag(Activity grid, int cell, float dx, float dy) {
        View photo = photos(grid).getChildAt(cell);
        // The press starts at the cell's centre. `getLeft` and `getTop` are relative to the grid,
        // which is where the gesture is sent.
        Gestures.longPressDrag(photos(grid), photo.getLeft() + photo.getWidth() / 2,
                photo.getTop() + photo.getHeight() / 2, dx, dy);
    }

    static void leave(ActivityController<Activity> grid, ActivityController<UserActivity> me) {
        // The back key is sent to the grid before returning. Leaving this way is what saves a new
        // photo order, as the drag test shows.
        grid.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.back(grid, me.get());
    }

    @Test
    public void myAlbumsAreListedAndANewOneIsCreated() {
        ActivityController<UserActivity> me = albumsTab();
        assertTrue(Start.visibleTexts(me.get()).containsAll(List.of("就是要自拍", "我喜欢", "我想要", "旅行")));
        GridView albums = (GridView) me.get().findViewById(R.id.albumGrid);
        // Four albums plus one more cell make five. Child 4, the last, opens the dialog that
        // creates an album.
        assertEquals(5, albums.getCount());

        albums.getChildAt(4).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive);
        dialog.performClick();
        // An empty title is refused with a toast, and the dialog stays open for the name.
        assertEquals("标题不能为空", Screens.toast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_loc_name)).setText("周末");
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        Screens.until("the new album is listed", () -> Start.visibleTexts(me.get()).contains("周末"));
        // The new album makes six cells.
        assertEquals(6, albums.getCount());
        Store store = Backend.start().store();
        synchronized (store) {
            boolean kept = false;
            for (JsonObject a : store.albums.values()) {
                kept |= a.get("name").getAsString().equals("周末") && a.get("uid").getAsString().equals(Profiles.ME);
            }
            assertTrue(kept);
        }
    }

    @Test
    public void anAlbumShowsItsPhotosPageByPage() {
        ActivityController<UserActivity> me = albumsTab();
        Store store = Backend.start().store();
        synchronized (store) {
            // Fifty photos with sorts 3 to 52 are added. All are above the two existing photos,
            // and 旅行 then holds 52.
            for (int i = 3; i <= 52; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", String.format("5e00000000000000000000%02d", i));
                p.addProperty("gid", TRAVEL);
                p.addProperty("uid", Profiles.ME);
                p.addProperty("target", "5b00000000000000000000c1");
                p.addProperty("sort", i);
                p.addProperty("source", "album");
                store.photos.put(p.get("id").getAsString(), p);
            }
        }
        ActivityController<Activity> grid = open(me, 3);
        assertTrue(Start.visibleTexts(grid.get()).contains("旅行"));
        // The "+" cell and the first 48 photos, top first.
        assertEquals(49, photos(grid.get()).getCount());
        assertEquals(stored(TRAVEL).subList(0, 48), shown(grid.get()));

        // Upward drags scroll the grid to its end. The loop stops once the count changes from 49,
        // meaning the next page has arrived, or after 20 tries.
        for (int i = 0; i < 20 && photos(grid.get()).getCount() == 49; i++) {
            Gestures.drag(photos(grid.get()), 150, 300, 0, -250);
            Start.idle(java.time.Duration.ofMillis(200));
        }
        assertEquals(stored(TRAVEL), shown(grid.get()));
    }

    @Test
    public void photosTakenWithTheCameraAreAddedAndAnnouncedOnTheTimeline() {
        List<String> before = stored(TRAVEL);
        // A one-element array lets the anonymous receiver count the new-feed broadcasts.
        int[] announced = {0};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0]++;
            }
        }, new IntentFilter("im.wode.wode.sendnewfeed"));
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);

        // Cell 0, the "+" cell, opens the camera.
        photos(grid.get()).performItemClick(photos(grid.get()).getChildAt(0), 0, 0);
        ActivityController<MyCameraActivity1> camera = Screens.openedFrom(grid.get());
        // The shadow camera is installed on the preview surface before the test waits for the
        // album and takes any shot.
        DeviceCamera.install((SurfaceView) camera.get().findViewById(R.id.svCamera));
        Screens.until("the album is read", () -> ((GridView) camera.get().findViewById(R.id.gridview)).getAdapter() != null);
        Compose.shoot(camera.get());
        Compose.shoot(camera.get());
        // The confirm button is pressed with an ACTION_DOWN touch, the event this test uses to
        // confirm.
        Gestures.send(camera.get().findViewById(R.id.btn_mycamera_confirm), MotionEvent.ACTION_DOWN, 1, 1);
        Screens.back(camera, grid.get());

        // Two old photos plus the two new shots give four.
        Screens.until("the photos are added", () -> shown(grid.get()).size() == 4);
        Screens.until("the timeline is told", () -> announced[0] == 1);
        assertEquals(stored(TRAVEL), shown(grid.get()));
        // The new shots go on top, so the two photos that were there before now come third and
        // fourth.
        assertEquals(before, stored(TRAVEL).subList(2, 4));
        Store store = Backend.start().store();
        synchronized (store) {
            JsonObject feed = null;
            for (JsonObject f : store.feeds.values()) {
                if (f.has("source") && "updateFavorites".equals(f.get("source").getAsString())) {
                    feed = f;
                }
            }
            // The timeline gets one feed with source `updateFavorites`, pointing at 旅行 and
            // carrying its name as text.
            assertEquals(TRAVEL, feed.get("sourceId").getAsString());
            assertEquals("[\"旅行\"]", feed.get("texts").toString());
        }
    }

    @Test
    public void aPhotoDraggedToAnotherPlaceKeepsItThereAndTheOrderIsSavedOnLeaving() {
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);
        List<String> before = stored(TRAVEL);
        // The drag moves the first photo right by the gap between cells 1 and 2, one cell width,
        // onto the second photo. That swaps them.
        drag(grid.get(), 1, photos(grid.get()).getChildAt(2).getLeft() - photos(grid.get()).getChildAt(1).getLeft(), 0);
        // The grid shows the swap at once.
        assertEquals(List.of(before.get(1), before.get(0)), shown(grid.get()));

        leave(grid, me);
        // The store gets the new order only after the grid is left.
        Screens.until("the order is saved", () -> stored(TRAVEL).equals(List.of(before.get(1), before.get(0))));
    }

    @Test
    public void theAddCellIsNotMovedAndNoPhotoIsDroppedOnIt() {
        ActivityController<Activity> grid = open(albumsTab(), 3);
        List<String> before = stored(TRAVEL);
        int cellWidth = photos(grid.get()).getChildAt(1).getLeft() - photos(grid.get()).getChildAt(0).getLeft();
        // The "+" cell cannot be dragged: moving it one cell right changes nothing.
        drag(grid.get(), 0, cellWidth, 0);
        assertEquals(before, shown(grid.get()));
        // A photo dragged one cell left, onto the "+" cell, is not dropped there either.
        drag(grid.get(), 1, -cellWidth, 0);
        assertEquals(before, shown(grid.get()));
    }

    @Test
    public void aPhotoDroppedOnTheDeleteBarIsDeleted() {
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);
        List<String> before = stored(TRAVEL);
        View first = photos(grid.get()).getChildAt(1);
        View bar = grid.get().findViewById(R.id.deleteBtn);
        int[] at = new int[2];
        int[] barAt = new int[2];
        // The delete bar lies outside the grid, so both positions are taken on screen and their
        // difference is used.
        photos(grid.get()).getLocationOnScreen(at);
        bar.getLocationOnScreen(barAt);
        // Down to the middle of the delete bar at the bottom of the screen.
        drag(grid.get(), 1, 0, barAt[1] - at[1] + bar.getHeight() / 2 - (first.getTop() + first.getHeight() / 2));

        // The photo leaves the grid as soon as it is dropped, and the server delete follows.
        assertEquals(List.of(before.get(1)), shown(grid.get()));
        Screens.until("the photo is deleted", () -> stored(TRAVEL).equals(List.of(before.get(1))));
    }

    /** The album's "…" menu (ShareActivity), opened. */
    static ActivityController<Activity> menu(ActivityController<Activity> grid) {
        Screens.click(grid.get(), R.id.titlebar_rightbtn);
        ActivityController<Activity> share = Screens.openedFrom(grid.get());
        // The "…" button opens `ShareActivity` as a screen of its own, not a dialog.
        assertEquals(ShareActivity.class, share.get().getClass());
        return share;
    }

    @Test
    public void myAlbumIsRenamedFromItsMenu() {
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);
        ActivityController<Activity> share = menu(grid);
        // An album with photos can be shared, renamed or deleted.
        assertEquals(ShareActivity.T_DELETE_SHARE, share.getIntent().getIntExtra("shareType", -1));
        assertTrue(Start.visibleTexts(share.get()).containsAll(List.of("专辑重命名", "删除专辑")));
        // In this menu, the view with id `reportTv` is the rename entry: the name dialog follows
        // once the menu closes.
        Screens.click(share.get(), R.id.reportTv);
        // The rename dialog is shown on the album grid, so the test returns there before filling
        // it in.
        Screens.back(share, grid.get());

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_loc_name)).setText("海边旅行");
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        Screens.until("the new name is shown", () -> Start.visibleTexts(grid.get()).contains("海边旅行"));
        Store store = Backend.start().store();
        synchronized (store) {
            assertEquals("海边旅行", store.albums.get(TRAVEL).get("name").getAsString());
        }
        leave(grid, me);
        // My profile lists the album under its new name after the grid is left.
        Screens.until("my profile lists it renamed", () -> Start.visibleTexts(me.get()).contains("海边旅行"));
    }

    @Test
    public void myAlbumIsSharedToAWeChatFriendWithItsPage() {
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);
        // An empty answer is registered for the WeChat platform so the share completes. The test
        // then expects the success toast.
        ShareSDK.testAnswers.put(Wechat.NAME, new java.util.HashMap<String, Object>());
        ActivityController<Activity> share = menu(grid);
        Screens.click(share.get(), R.id.weixinFriendTv);
        Screens.until("WeChat takes it", share.get()::isFinishing);
        assertEquals("分享成功!", Screens.toast());
        // The page the profile's album list gave (the server's /m/album page).
        assertEquals(grid.getIntent().getStringExtra("shareUrl"), Platform.testLastShare.get("url"));
        assertTrue(Platform.testLastShare.get("url").toString().endsWith("/m/album?album_id=" + TRAVEL));
    }

    @Test
    public void myAlbumIsDeletedFromItsMenuAfterIConfirm() {
        ActivityController<UserActivity> me = albumsTab();
        ActivityController<Activity> grid = open(me, 3);
        ActivityController<Activity> share = menu(grid);
        // Deleting from the menu first closes the menu and asks for confirmation on the grid.
        Screens.click(share.get(), R.id.deleteAlbumTv);
        Screens.back(share, grid.get());

        ShadowDialog.getLatestDialog().findViewById(R.id.cd_positive).performClick();
        // Once the delete is confirmed, the album screen closes by itself.
        Screens.until("the album closes", grid.get()::isFinishing);
        Store store = Backend.start().store();
        synchronized (store) {
            assertNull(store.albums.get(TRAVEL));
        }
        Screens.back(grid, me.get());
        assertFalse(Start.visibleTexts(me.get()).contains("旅行"));
        // Three albums are left plus the create cell, so the profile's grid counts four.
        assertEquals(4, ((GridView) me.get().findViewById(R.id.albumGrid)).getCount());
    }
}
