/*
 * Tests the address-book and Weibo friend lists reached from the add-friend page. Before each test
 * the server is reset and a fake contacts provider is registered that returns two fixed rows and
 * counts its reads; after each test the Weibo SDK's static test hooks, which supply the sign-in
 * answer and the status response, are cleared. The tests check what each list shows, the button on
 * each row, the requests, intents and statuses that result, and what the server's store holds
 * afterwards.
 */
package im.wode.wode.ui;

import static im.wode.wode.ui.AddFriendActivityTest.addFriendPage;
import static im.wode.wode.ui.Permission_FriendActivityTest.ME;
import static im.wode.wode.ui.Permission_FriendActivityTest.resetServer;
import static im.wode.wode.ui.Permission_FriendActivityTest.rowOf;
import static im.wode.wode.ui.Permission_FriendActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import im.wode.wode.testsupport.ReadOnlyProvider;
import im.wode.wode.testsupport.Screens;
import im.wode.wode.R;
import im.wode.wode.Start;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.SPTool;

/**
 * People from the phone's address book and from Weibo (AddFriendActivity's
 * "通讯录好友" and "微博好友"), added as friends or invited.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendListActivityTest {

    /**
     * WU receives the address-book request, and ZHENG signs in for the guide test and gets the
     * Weibo binding.
     */
    static final String WU = "5a0000000000000000000004";
    static final String HE = "5a0000000000000000000006";
    static final String ZHENG = "5a0000000000000000000005";

    /** The device's address book: 郑好 (who has an account) and 李叔. */
    public static class AddressBook extends ReadOnlyProvider {
        /**
         * Static so a test can read it without holding the provider instance; set back to zero
         * before each test.
         */
        static int reads;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            reads++;
            // The cursor's columns are the caller's projection and each row has two values, so the
            // app must ask for exactly two columns, a name then a number; any other count makes
            // addRow throw.
            MatrixCursor c = new MatrixCursor(projection);
            // The numbers carry spaces and hyphens; the upload check below expects 138 0000 0005
            // to reach the server as 13800000005.
            c.addRow(new Object[] {"郑好", "138 0000 0005"});
            c.addRow(new Object[] {"李叔", "137-0000-0000"});
            return c;
        }
    }

    @Before
    public void freshServer() throws IOException {
        resetServer();
        // Registered under the contacts authority so the app's ContactsContract queries reach this
        // fake instead of an empty device book.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.reads = 0;
    }

    @After
    public void noWeiboAnswers() {
        // These hooks are static and outlive a test, so they are emptied after each one; the
        // cancel test relies on no sign-in answer being set.
        SsoHandler.testAnswer = null;
        StatusesAPI.testResponse = null;
        StatusesAPI.lastStatus = null;
    }

    static ActivityController<? extends Activity> list(int entry, String shown) {
        return list(addFriendPage(), entry, shown);
    }

    static ActivityController<? extends Activity> list(ActivityController<? extends Activity> add, int entry,
            String shown) {
        // entry is the view id of a row on the add-friend page, the address-book row or the Weibo
        // row.
        add.get().findViewById(entry).performClick();
        ActivityController<? extends Activity> list = Start.next(add);
        assertTrue(list.get() instanceof AddFriendListActivity);
        // A null shown skips the wait; every caller here passes a text.
        if (shown != null) {
            Screens.until("the app gets there", () -> Start.visibleTexts(list.get()).contains(shown));
        }
        return list;
    }

    /** The account Weibo's sign-in answers with. */
    static Bundle weiboAccount() {
        // The access token is the value the store must later hold under apps.weibo.accessToken
        // once binding succeeds.
        Bundle account = new Bundle();
        account.putString("access_token", "weibo-token");
        account.putString("refresh_token", "weibo-refresh");
        account.putString("expires_in", "86400");
        account.putString("uid", "2000000001");
        return account;
    }

    @Test
    public void theAddressBookGoesToTheServerOnceAndItsPeopleCanBeAddedOrInvited() {
        ActivityController<? extends Activity> add = addFriendPage();
        // Waits for a name the fake provider does not hold, so the list has been filled from more
        // than the phone's own rows.
        ActivityController<? extends Activity> phone = list(add, R.id.layout_contact, "王阿姨");
        assertEquals("通讯录好友", Start.visibleTexts(phone.get()).get(0));
        // The app sets this preference once the upload is done; waiting on it makes the store
        // check below see the uploaded contacts.
        Screens.until("the app gets there", () -> SPTool.getBoolean(phone.get(), "contacts_updated", false));
        boolean uploaded = false;
        for (JsonElement c : store().users.get(ME).getAsJsonArray("contacts")) {
            JsonObject o = c.getAsJsonObject();
            // The upload counts only if some stored contact has the digits-only number together
            // with its address-book name.
            uploaded |= "13800000005".equals(o.get("contact").getAsString())
                    && "郑好".equals(o.get("contactName").getAsString());
        }
        assertTrue(uploaded);

        ListView rows = rows(phone.get());
        View wu = rowOf(rows, R.id.ffriend_nickname, "吴方");
        assertTrue(Start.visibleTexts(phone.get()).contains("手机联系人:吴方(同事)"));
        Button addWu = (Button) wu.findViewById(R.id.btnAddFriend);
        assertEquals("添加", addWu.getText().toString());
        // Adding opens the greeting dialog; its positive button sends the request with the typed
        // text.
        addWu.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_loc_name)).setText("我是同事小溪");
        ask.findViewById(R.id.cd_positive).performClick();
        Screens.until("the app gets there", () -> "好友请求已发送".equals(Screens.toast()));
        // The newest stored request is taken as this one: it must go to WU, with source
        // addressbook and the typed greeting.
        JsonObject sent = store().requests.get(store().requests.size() - 1);
        assertEquals(WU, sent.get("to").getAsString());
        assertEquals("addressbook", sent.get("source").getAsString());
        assertEquals("我是同事小溪", sent.get("text").getAsString());

        Button invite = (Button) rowOf(rows, R.id.ffriend_nickname, "王阿姨").findViewById(R.id.btnAddFriend);
        assertEquals("邀请", invite.getText().toString());
        // A person with no account gets an invite instead, which starts an SMS intent to that
        // number with the share text as its body.
        invite.performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertEquals(phone.get().getString(R.string.share_text_sms), sms.getStringExtra("sms_body"));

        // Later the list holds the address book as sent, which is not sent again.
        phone.get().finish();
        // Finishing and destroying the list, then restarting the add-friend page, lets the same
        // entry open a fresh list.
        phone.pause().stop().destroy();
        ActivityController<? extends Activity> again = list(add.restart().resume(), R.id.layout_contact, "郑好");
        assertTrue(Start.visibleTexts(again.get()).contains("李叔"));
        // The provider was read once across both opens, so the second list did not read the
        // address book again.
        assertEquals(1, AddressBook.reads);
    }

    @Test
    public void weiboFriendsShowOnceWeiboIsAuthorisedAndTheOthersAreInvitedWithAStatus() {
        ActivityController<? extends Activity> weibo = list(R.id.layout_weibo, "授权微博");
        assertEquals("微博好友", Start.visibleTexts(weibo.get()).get(0));
        // Set before tapping bind, so the SDK's sign-in answers with this account.
        SsoHandler.testAnswer = weiboAccount();
        weibo.get().findViewById(R.id.btn_patch_sina).performClick();
        Screens.until("the app gets there", () -> Start.visibleTexts(weibo.get()).contains("路人甲"));
        assertEquals("weibo-token", store().users.get(ME).getAsJsonObject("apps").getAsJsonObject("weibo")
                .get("accessToken").getAsString());

        ListView rows = rows(weibo.get());
        assertEquals("添加", ((Button) rowOf(rows, R.id.ffriend_nickname, "何田田").findViewById(R.id.btnAddFriend))
                .getText().toString());
        // The status response must be set before inviting; the text the app posts is kept in
        // lastStatus.
        StatusesAPI.testResponse = "{\"created_at\":\"Wed Dec 16 17:30:00 +0800 2026\",\"id\":\"1\"}";
        rowOf(rows, R.id.ffriend_nickname, "路人甲").findViewById(R.id.btnAddFriend).performClick();
        Screens.until("the app gets there", () -> "已发送微博邀请!".equals(Screens.toast()));
        // The posted status is the share text followed by @ and the friend's nickname.
        assertEquals(weibo.get().getString(R.string.share_text_weibo) + "@路人甲", StatusesAPI.lastStatus);
    }

    @Test
    public void aWeiboSignInThatIsCancelledLeavesTheListEmpty() {
        ActivityController<? extends Activity> weibo = list(R.id.layout_weibo, "授权微博");
        // With no sign-in answer set, the tap must end in the cancel toast, the bind button still
        // visible and no weibo entry stored.
        weibo.get().findViewById(R.id.btn_patch_sina).performClick();
        Screens.until("the app gets there", () -> "微博授权已取消".equals(Screens.toast()));
        assertEquals(View.VISIBLE, weibo.get().findViewById(R.id.btn_patch_sina).getVisibility());
        // Either no apps object at all or one without weibo counts as unbound.
        assertTrue(store().users.get(ME).getAsJsonObject("apps") == null
                || !store().users.get(ME).getAsJsonObject("apps").has("weibo"));
    }

    /** For a new user, the main screen's add-friend guide binds Weibo. */
    @Test
    public void theGuidesWeiboButtonBindsTheWeiboAccount() {
        // 郑好 has no friend but the assistant, and no Weibo friends.
        ActivityController<? extends Activity> main = SignedIn.mainScreen("13800000005", SignedIn.PASSWORD);
        ListView rows = ((MainPageActivity) main.get()).getAddFriendGuide().getListView();
        // The guide's footer, which holds the bind button, appears only after loading, so the
        // lookup below waits for it.
        Screens.until("the app gets there", () -> rows.getFooterViewsCount() > 0);
        SsoHandler.testAnswer = weiboAccount();
        rows.findViewById(R.id.patch_bindweibo_iv).performClick();
        // The bind button opens a separate authorisation screen, and the binding then shows up in
        // the store for this user.
        ActivityController<? extends Activity> bind = Start.next(main);
        assertTrue(bind.get() instanceof WeiboAuthorationActivity);
        // The first check keeps the second from failing while the apps object does not exist yet.
        Screens.until("the app gets there", () -> store().users.get(ZHENG).getAsJsonObject("apps") != null
                && store().users.get(ZHENG).getAsJsonObject("apps").has("weibo"));
        assertEquals("weibo-token", store().users.get(ZHENG).getAsJsonObject("apps").getAsJsonObject("weibo")
                .get("accessToken").getAsString());
    }

    /** The page's list, which it makes in code, first in its content. */
    static ListView rows(Activity a) {
        // Relies on this exact nesting inside rl_base_container; an extra wrapper view would make
        // the casts fail.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.rl_base_container)).getChildAt(0);
        return (ListView) page.getChildAt(0);
    }
}
