/*
 * Shows a list of FeedTag items in a RecyclerView whose rows can be dragged by a handle to reorder
 * them or dismissed to remove them. When the first tag's id has six characters, that entry is
 * hidden: every adapter position maps to the list index one higher, and the row count is one less.
 * Binding connects the handle's touch to the drag-start listener and the text's click to the
 * item-click listener, which receives the id stored on the text view. Each move swaps entries in
 * the list in place, then hands the whole reordered list to the exchange listener.
 */
package im.wode.wode.Adapters;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.recyclerview.itemtouchhelper.ItemTouchHelperAdapter;
import im.wode.recyclerview.itemtouchhelper.ItemTouchHelperViewHolder;
import im.wode.recyclerview.itemtouchhelper.OnStartDragListener;
import im.wode.wode.R;
import im.wode.wode.bean.FeedTag;
import im.wode.wode.util.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Replaced by setList with the caller's own list, not a copy, so later moves and dismissals
     * change that caller's list too.
     */
    private List<FeedTag> mList = new ArrayList<>();

    /**
     * True when entry 0 is hidden; only setList sets it, and every index, count and removal below
     * is offset by it.
     */
    private boolean isCityLocated = false;

    private final OnStartDragListener mDragStartListener;

    private String TAG = "RecyclerListAdapter";

    /**
     * Receives the full list after each move; while it is null, moves are not reported.
     */
    private RecyclerListExchangeListener mListener;

    public RecyclerListAdapter(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    public void setList(ArrayList<FeedTag> list) {
        // The flag is decided once per call: a first id of six characters hides entry 0, so a
        // 5-item list shows 4 rows. The isEmpty check clears the flag for an empty list and keeps
        // get(0) from throwing.
        isCityLocated = !list.isEmpty() && list.get(0).getId().length() == 6;
        mList = list;
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // With entry 0 hidden, row 0 shows mList[1], row 1 shows mList[2], and so on.
        if (isCityLocated) {
            holder.textView.setText(mList.get(position + 1).getTitle());
            // The id is kept as the view's tag, so the click handler can pass it on without
            // indexing the list again.
            holder.textView.setTag(mList.get(position + 1).getId());
        } else {
            holder.textView.setText(mList.get(position).getTitle());
            holder.textView.setTag(mList.get(position).getId());
        }
        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts a drag, so touching the handle begins dragging at once,
                // without a long press.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so it reaches other handlers as
                // well.
                return false;
            }
        });

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while no listener is set. Both branches pass the tag id,
                // which was already taken from the offset index during binding.
                if (mOnItemClickListener != null) {
                    if (isCityLocated) {
                        mOnItemClickListener.onItemClick(holder.itemView, (String) holder.textView.getTag());
                    } else {

                        mOnItemClickListener.onItemClick(holder.itemView, (String) holder.textView.getTag());
                    }
                }
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // The shifted list index is removed, but the unshifted adapter position is notified. For
        // example, dismissing row 2 with entry 0 hidden removes mList[3] and reports position 2.
        mList.remove(isCityLocated ? position + 1 : position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        LogWrapper.e(TAG, "From:" + fromPosition + "|" + toPosition);
        if (isCityLocated) {
            // Both indices are shifted by one, so the hidden first entry never moves. For example,
            // a drag from row 0 to row 1 swaps mList[1] and mList[2].
            Collections.swap(mList, fromPosition + 1, toPosition + 1);
        } else {
            Collections.swap(mList, fromPosition, toPosition);
        }
        for (int i = 0; i < mList.size(); i++) {
            LogWrapper.e(TAG, mList.get(i).toString());
        }
        // The adapter is told the unshifted positions, matching getItemCount.
        notifyItemMoved(fromPosition, toPosition);
        if (mListener != null) {
            // The cast holds because setList accepts only an ArrayList and the initial value is
            // one. The listener receives the adapter's live list after every swap, not a snapshot.
            mListener.exchange((ArrayList<FeedTag>) mList);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // One less than the list size when entry 0 is hidden. The flag needs a non-empty list, so
        // this result is never negative.
        return isCityLocated ? mList.size() - 1 : mList.size();
    }

    /**
     * Holds the row's text and drag-handle views, and changes the row background when the touch
     * helper selects or clears the row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        public final TextView textView;
        public final ImageView handleView;

        /**
         * Keeps its own reference to the row view, which the select and clear callbacks recolour.
         */
        public final View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            // Highlight applied while the row is picked up; onItemClear puts back the plain
            // background colour.
            itemView.setBackgroundResource(R.drawable.recycler_selected_bg);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(R.color.recycler_bg);
        }
    }

    /**
     * Receives the clicked row view and the id stored in that row's text tag.
     */
    public static interface OnItemClickListener {

        public void onItemClick(View view, String fid);
    }

    public RecyclerListExchangeListener getmListener() {
        return mListener;
    }

    public void setmListener(RecyclerListExchangeListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the reordered list after each move; because it is the adapter's live list, later
     * moves keep changing it.
     */
    public interface RecyclerListExchangeListener {
        public void exchange(ArrayList<FeedTag> mList);
    }
}
