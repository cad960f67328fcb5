/*
 * Fills each row of a like list from its Like: the name comes from the app's alias lookup for the
 * liker, and the avatar is loaded as a circle.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.Like;
import im.wode.wode.util.WodeUtil;

import java.util.List;

/**
 * The people who liked a feed: avatar and name (the alias where one is set).
 */
public class LikeListAdapter extends ArrayListAdapter<Like> {

    public LikeListAdapter(Context c, List<Like> list) {
        super((Activity) c);
        // The caller's list is the one shown, so changes to it appear after notifyDataSetChanged.
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_like_list, parent, false);
        }
        Like like = mList.get(position);
        ((TextView) convertView.findViewById(R.id.name))
                .setText(WodeApp.getInstance().getAliasByUser(like.getUser()));
        if (like.getUser() != null) {
            // Only rows whose Like has a user load an avatar; the URL gets the "!108" suffix.
            WodeUtil.displayCircleAvatar(mContext, (ImageView) convertView.findViewById(R.id.img),
                    like.getUser().getAvatarUrl() + "!108");
        }
        return convertView;
    }
}
