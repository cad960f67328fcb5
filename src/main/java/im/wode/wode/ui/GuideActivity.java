/*
 * Shows a paged series of full-screen images with a row of dots marking the current page. Every
 * page change, from the timer or a swipe, goes through showPage, which recolours the dots and
 * restarts a single timer on the handler. The timer advances one page or, on the last, calls
 * enter, which runs at most once and cancels the timer before leaving.
 */
package im.wode.wode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.UIHelper;

/**
 * The pages shown once, on the first start. They turn by themselves (or by a swipe); after the
 * last one, or on "立即体验", the app is no longer on its first install and goes on to the splash.
 */
public class GuideActivity extends Activity {

    /**
     * One page and one dot per entry; the pager, the dots and the timer all take their count from
     * this array.
     */
    private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
            R.drawable.guide_4 };
    /** How long a page stays before the next one shows. */
    private static final long PAGE_TIME = 3000;

    private ViewPager pager;
    private LinearLayout pointGroup;
    private Handler handler = new Handler();
    /**
     * Guards enter so the timer and the button cannot both open the splash.
     */
    private boolean entered;

    private Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // On the last page the timer leaves instead of advancing; setCurrentItem fires
            // onPageSelected, which schedules this runnable again.
            if (pager.getCurrentItem() < PAGES.length - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                enter();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide);
        pager = (ViewPager) findViewById(R.id.pager);
        pointGroup = (LinearLayout) findViewById(R.id.pointGroup);
        for (int i = 0; i < PAGES.length; i++) {
            ImageView point = new ImageView(this);
            // Dots are created in code so their number always matches PAGES; showPage sets their
            // images.
            point.setPadding(8, 0, 8, 0);
            pointGroup.addView(point);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuideActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        findViewById(R.id.goBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        // The page listener does not fire for the initial page, so the first dot and timer are set
        // up by hand.
        showPage(0);
        WodeApp.getInstance().add(this);
    }

    private void showPage(int position) {
        for (int i = 0; i < pointGroup.getChildCount(); i++) {
            ((ImageView) pointGroup.getChildAt(i))
                    .setImageResource(i == position ? R.drawable.point_orange : R.drawable.point_gray);
        }
        // Removing before posting keeps one pending advance only, so a swipe gives the new page
        // its full three seconds.
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, PAGE_TIME);
    }

    private void enter() {
        if (entered) {
            return;
        }
        entered = true;
        handler.removeCallbacks(nextPage);
        SPTool.putBoolean(this, "firstInstall", false);
        UIHelper.showSplash(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending advance so it cannot call enter after the activity is gone.
        handler.removeCallbacks(nextPage);
        super.onDestroy();
        WodeApp.getInstance().remove(this);
    }
}
