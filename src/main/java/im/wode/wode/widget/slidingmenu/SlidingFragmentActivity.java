/*
 * Puts the activity's content inside a SlidingMenu. onCreate inflates slidingmenumain and makes
 * the menu the window content. The overridden setContentView variants then place views as the
 * menu's content, and setBehindContentView places the menu side. These calls need onCreate to have
 * run first, since slidingMenu is null until then.
 */
package im.wode.wode.widget.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import im.wode.wode.R;

/**
 * A FragmentActivity whose content sits in a SlidingMenu (R.layout.slidingmenumain): setContentView
 * fills the content, setBehindContentView the menu. Back closes an open menu first.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
        // The super call is needed because the override would pass the menu to its own setContent.
        super.setContentView(slidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with the menu as parent but not attached, so the layout root keeps its layout
        // params before setContent adds it.
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, back only closes it.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }
}
