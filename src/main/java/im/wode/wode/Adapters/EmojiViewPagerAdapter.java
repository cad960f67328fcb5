/*
 * Hands a ViewPager a fixed list of ready GridViews, one per page, with each view serving as its
 * own page key.
 */
package im.wode.wode.Adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * Pages of the emoji keyboard, one GridView each.
 */
public class EmojiViewPagerAdapter extends PagerAdapter {

    private List<GridView> views;

    public EmojiViewPagerAdapter(List<GridView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view added is also returned as the key, so isViewFromObject matches it by identity
        // and destroyItem can remove it.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
