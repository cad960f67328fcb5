/*
 * Shows each friend as a circular avatar plus a name, recycling rows through a holder. The name
 * comes from the app's alias lookup for the friend's id, which is also given the friend's
 * nickname.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Friend;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.CircleImageView;

/**
 * 好友列表适配器
 *
 */
public class FriendListViewAdapter extends ArrayListAdapter<Friend> {

    public FriendListViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.item_friendlistview, null);
            vh = new ViewHolder();
            vh.image = (CircleImageView) convertView
                    .findViewById(R.id.friendAvatarImage);
            vh.nameTv = (TextView) convertView.findViewById(R.id.friendNameTv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Friend entity = mList.get(position);

        String url = entity.getAvatarUrl();
        if (url != null) {
            // Backslashes left in the URL are stripped before the size suffix "!108" is appended.
            url = url.replace("\\","");
        }
        WodeUtil.displayCircleAvatar(mContext,vh.image,url + "!108");

        vh.nameTv.setText(WodeApp.getInstance().getAliasByUid(entity.getId(), entity.getNickname()));

        return convertView;
    }

    /**
     * Caches the avatar and name views of an inflated row.
     */
    private static class ViewHolder {
        CircleImageView image;
        TextView nameTv;
    }
}
