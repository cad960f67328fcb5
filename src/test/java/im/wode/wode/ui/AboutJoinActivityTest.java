/*
 * Drives the signed-in app to the help, terms and join-us screens and checks what each shows and
 * which intents it sends. Each test starts from the main screen or the settings page, taps its way
 * forward, and hands the screen that was tapped from to showsPage, which checks the
 * WebViewActivity opened next. Call and mail intents are taken straight from the application's
 * queue of started activities rather than opened as screens.
 */
package im.wode.wode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import im.wode.wode.R;
import im.wode.wode.testsupport.SignedIn;
import im.wode.wode.util.UIHelper;

/** Help, terms, about and join us: the pages in WebViewActivity, the call and mail intents. */
@RunWith(RobolectricTestRunner.class)
public class AboutJoinActivityTest {

    /** The web page screen the app opens next: its title and the address its web view loads. */
    static void showsPage(ActivityController<? extends Activity> from, String title, String url) {
        ActivityController<? extends Activity> page = Steps.next(from, WebViewActivity.class);
        assertEquals(title, ((TextView) page.get().findViewById(R.id.titlebar_titletv)).getText().toString());
        // The shadow web view records the last address passed to it, so this checks what the
        // screen asked to load; no page is fetched.
        assertEquals(url, shadowOf((WebView) page.get().findViewById(R.id.wv_about)).getLastLoadedUrl());
        // Requires that some dialog was shown earlier in the run, since the latest one is
        // dereferenced; that dialog must be closed by the time the page is checked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent nextIntent() {
        // Removes the next started intent from the queue, so consecutive calls return consecutive
        // intents, and null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void joinUsShowsTheOfferAndOpensTheSiteTheWeiboPageAPhoneCallAndAMail() {
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings();
        // Settings entry 6 is the one that must lead to AboutJoinActivity, as the next line
        // checks.
        SettingNewActivityTest.tap(settings, 6);
        ActivityController<? extends Activity> join = Steps.next(settings, AboutJoinActivity.class);
        Activity a = join.get();
        TextView text = a.findViewById(R.id.text_join);
        assertEquals(a.getString(R.string.joinInfo), text.getText().toString());
        // Takes the colour spans among the first 60 characters and checks the first one begins at
        // character 40, so the highlighted part of the text starts exactly there.
        ForegroundColorSpan[] orange = ((Spanned) text.getText()).getSpans(0, 60, ForegroundColorSpan.class);
        assertEquals(40, ((Spanned) text.getText()).getSpanStart(orange[0]));

        a.findViewById(R.id.phone).performClick();
        Intent call = nextIntent();
        // The phone row must call directly with ACTION_CALL, not just open the dialler.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());
        a.findViewById(R.id.mail).performClick();
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@app.example", mail.getDataString());
        assertEquals("关于\"我的\"", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The web row opens the site inside the app's own WebViewActivity, checked through
        // showsPage, rather than as an outside intent.
        a.findViewById(R.id.web).performClick();
        showsPage(join, "我的", "http://app.example");
    }

    @Test
    public void helpTermsAndAboutOpenTheirPages() {
        ActivityController<? extends Activity> main = SignedIn.mainScreen();
        // Nothing in the app opens this list; it is opened here as UIHelper.showAboutHelpPager does.
        UIHelper.showAboutHelpPager(main.get());
        ActivityController<? extends Activity> help = Steps.next(main, AboutHelpActivity.class);
        ListView list = help.get().findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        View terms = list.getAdapter().getView(1, null, list);
        assertEquals("用户协议", ((TextView) terms.findViewById(R.id.item_text)).getText().toString());

        // Position 1 and id 0 match the row fetched above, so the list's click listener gets the
        // terms row as a tap would give it.
        list.performItemClick(terms, 1, 0);

        showsPage(help, "用户协议", "http://api.app.example/m/about/page?id=53d8f30e36756b0e120e8bb0");
    }

    @Test
    public void settingsHelpOpensTheHelpPageForEveryoneButTheDevelopers() {
        // A newly made user, signed in with its phone and the password 123456, stands for an
        // ordinary user.
        ActivityController<? extends Activity> settings = SettingNewActivityTest.settings(
                SignedIn.mainScreen(Steps.newUser("小林").get("phone").getAsString(), "123456"));

        SettingNewActivityTest.tap(settings, 5);

        // For such a user help loads from the help-centre host, not the API host used for the
        // terms page.
        showsPage(settings, "使用帮助", "http://api.helpcenter.example/m/about/page?id=53d8f2aa36756b9a11deb01d");
    }
}
