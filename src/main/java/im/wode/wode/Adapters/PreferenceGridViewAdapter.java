/*
 * Shows each preference attribute as a circular icon loaded with Picasso, recycling rows through a
 * holder. The selection flag decides which of the attribute's two image files is shown.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.preference.PreferenceAttr;
import im.wode.wode.widget.CircleImageView;

public class PreferenceGridViewAdapter extends ArrayListAdapter<PreferenceAttr> {

	public PreferenceGridViewAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_preferencegrid, null);
			vh = new ViewHolder();
			vh.image = (CircleImageView) convertView
					.findViewById(R.id.preferenceCircularImageView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		PreferenceAttr item = mList.get(position);
		String url;
		// isSelected 1 picks the activated file's URL; any other value picks the unactivated one.
		if (item.getIsSelected() == 1) {
			url = item.getActivatedFile().getUrl();
		} else {
			url = item.getUnactivatedFile().getUrl();
		}

		// 删除URL转义字符
		url = url.replace("\\","");

		// The "!76" suffix is appended after backslashes are removed, and the gray resource is
		// shown until the load finishes, with fading turned off.
		Picasso.with(mContext)
				.load(url + "!76")
				.noFade()
				.placeholder(WodeApp.gray_bg_resid)
				.into(vh.image);

		return convertView;
	}
	
	private static class ViewHolder {
		CircleImageView image;
	}
}
