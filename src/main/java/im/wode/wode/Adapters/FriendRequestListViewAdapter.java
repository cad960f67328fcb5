/*
 * Adapter over a list of friend requests; its getView returns whatever view it is given, inflating
 * and binding nothing.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.wode.wode.bean.FriendRequest;
import im.wode.wode.widget.CircleImageView;

/**
 * 好友请求列表适配器
 *
 */
public class FriendRequestListViewAdapter extends ArrayListAdapter<FriendRequest> {

    public FriendRequestListViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView msgTV;
    }
}
