/*
 * Backs a draggable grid of collected items. The drag grid calls reorderItems as an item is
 * dragged over new slots, setHideItem to blank the slot being dragged, and deleteItem to drop an
 * item both on the server and from the local list. getView draws each slot from the shared list,
 * shows the plus tile for id "-1", and leaves the slot at mHidePosition invisible.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.bean.CollectItem;
import im.wode.wode.bean.JsonBase;
import im.wode.wode.util.NetUtils;
import im.wode.wode.util.WodeUtil;
import im.wode.wode.widget.SquareCenterImageView;
import im.wode.wode.widget.draggrid.DragGridBaseAdapter;

import java.util.Collections;

import net.tsz.afinal.FinalBitmap;

public class CollectGridAdapter extends ArrayListAdapter<CollectItem> implements DragGridBaseAdapter{

    /**
     * Position of the slot drawn invisible; -1 matches no position, so nothing is hidden.
     */
    private int mHidePosition = -1;

    public CollectGridAdapter(Activity context) {
        super(context);
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Only oldPosition is range-checked, so newPosition must already be a valid index.
        // Adjacent swaps carry the dragged item one step at a time: moving [A,B,C,D] from 1 to 3,
        // swapping 1 and 2 gives A,C,B,D, then swapping 2 and 3 gives A,C,D,B.
        if(oldPosition < mList.size()) {
            CollectItem temp = mList.get(oldPosition);
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(mList, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(mList, i, i - 1);
                }
            }
            // Writes the dragged item into its target slot, which the swaps have already filled
            // with it.
            mList.set(newPosition, temp);
        }
    }

    @Override
    public void setHideItem(int hidePosition) {
        mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    @Override
    public void deleteItem(int position) {

        NetUtils<JsonBase> util = new NetUtils<JsonBase>(null,mContext);
        // The favorite's id goes into the query string as an ids[] entry, and the reply is passed
        // to a Handler with no overrides.
        util.delete("/v1/favorites?ids[]=" + mList.get(position).getId(), null, new Handler() {}, JsonBase.class);

        mList.remove(position);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectItem collectItem = mList.get(position);
        // A new row is inflated on every call, so the INVISIBLE state set below never carries over
        // to another position.
        View view = mContext.getLayoutInflater().inflate(R.layout.item_collect, null);
        SquareCenterImageView iv = (SquareCenterImageView) view.findViewById(R.id.collect_iv);
        // Id "-1" marks the plus tile rather than a real collected item.
        if (collectItem.getId().equals("-1")) {
            iv.setBackgroundResource(R.drawable.collection_plus);
        } else {
            if (mList.get(position).getTarget() != null) {
                FinalBitmap fb = FinalBitmap.create(mContext);

                String picUrl = WodeUtil.picURL(mList.get(position).getTarget().getUrl(), 0.22f, mList.get(position).getTarget().getWidth());


                fb.display(iv, picUrl, WodeApp.default_bg, WodeApp.default_bg);

            } else {
                // Items without a target show the app's default background image.
                iv.setImageBitmap(WodeApp.default_bg);
            }
        }


        //判断是否隐藏该图片，从而让GridView有条目交换的效果
        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
