/*
 * Lays out the avatars of users who liked an item as a grid of square icons sized from the screen
 * width. The grid is capped at 21 cells unless likeCount is -1, and the 21st cell becomes a "more"
 * tile when likeCount exceeds 21. Each call builds a new icon view.
 */
package im.wode.wode.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Like;
import im.wode.wode.util.CommTool;
import im.wode.wode.widget.RoundAngleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class LikeIconGridAdapter extends BaseAdapter {

	private List<Like> mList;
	private int likeCount;

	private Context mContext;
	// 屏幕宽度
	private int scW;

	private FinalBitmap fBitmap;

	public LikeIconGridAdapter(Context context, List<Like> list, int likeCount) {
		this.mContext = context;
		this.mList = list;
		this.likeCount = likeCount;
		fBitmap = FinalBitmap.create(mContext);
		scW = CommTool.getScreenWidth(mContext);
	}

	@Override
	public int getCount() {
		int shownCount;
		// -1 turns off the cap; otherwise at most 21 cells are shown, so a list of 30 likes yields
		// 21.
		if (likeCount == -1) {
			shownCount = mList.size();
		} else {
			// 最多显示21个，超出时最后一个显示更多的按钮
			if (mList.size() > 21) {
				shownCount = 21;
			} else {
				shownCount = mList.size();
			}
		}
		return shownCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoundAngleImageView icon = new RoundAngleImageView(mContext);
		AbsListView.LayoutParams paras = new AbsListView.LayoutParams(
				(int) (0.094 * scW), (int) (0.094 * scW));
		icon.setLayoutParams(paras);
		// With likeCount 30, positions 0 to 19 show avatars and position 20 shows the more icon on
		// a grey background.
		if (position == 20
				&& likeCount > 21) {
			icon.setImageResource(R.drawable.icon_more_p);
			icon.setBackgroundColor(0xffdedede);
		} else {
			Like like = mList.get(position);
			// A like without a user leaves its cell blank.
			if (like.getUser() != null) { // 防止读取到错误的json
				fBitmap.display(icon,like.getUser().getAvatarUrl() + "!108",
						WodeApp.default_avatar,
						WodeApp.default_avatar);
			}
		}
		return icon;
	}

}
