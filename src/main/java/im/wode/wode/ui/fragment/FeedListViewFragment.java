/*
 * Inflates the list layout and paints its root with one of six colours picked at random, so
 * separate instances can look different.
 */
package im.wode.wode.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import im.wode.wode.R;

public class FeedListViewFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.fragment_listview, null);
		
		// Math.random() is in [0, 1), so the product truncates to 0..5, a valid index into the six
		// colours; for example 0.99 * 6 = 5.94 gives 5.
		int index = (int)(Math.random()*6);
		int[] colors = new int[] { Color.RED, Color.GREEN, Color.YELLOW,
				Color.MAGENTA ,Color.CYAN,0xff0ff0ff};
		rl.setBackgroundColor(colors[index]);

		return rl;
	}
	

}
