/*
 * Pages a caller-supplied list of fragments in a view pager, one page per list entry.
 */
package im.wode.wode.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import im.wode.wode.R;

import java.util.List;

/**
 * Viewpager adapter
 */
public class MessageViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> views;
    private Context ctx;

    public MessageViewPagerAdapter(Context ctx, FragmentManager fm,
                                   List<Fragment> views) {
        super(fm);
        this.views = views;
        this.ctx = ctx;
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 is titled with the message-notification string; every other position gets the
        // system-notification string.
        return (position == 0 ? ctx.getString(R.string.msgNotify) : ctx.getString(R.string.systemNotification));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the supplied fragment instance itself rather than creating a new one.
        return views.get(position);
    }
}
