/*
 * Shows the system messages, which are fetched once each time the view is created. requestMessages
 * sends a GET through NetUtils, and its Handler fills the shared messages list when the reply
 * reports success. The adapter reads rows from that same list object, so refilling the list and
 * notifying the adapter is all that updates the screen. After every reply, whether it succeeded or
 * not, the empty view is shown or hidden to match the list.
 */
package im.wode.wode.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.tsz.afinal.FinalBitmap;

import im.wode.wode.Adapters.ArrayListAdapter;
import im.wode.wode.R;
import im.wode.wode.bean.messagesystem.MessageSystem;
import im.wode.wode.bean.messagesystem.MessageSystemResult;
import im.wode.wode.conf.INI;
import im.wode.wode.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Second tab of the messages screen: the system messages (INI.U.MESSAGE_SYSTEM), each a text with
 * an optional picture.
 */
public class SystemMessageFragment extends Fragment {

    /**
     * This list is only cleared and refilled, never replaced, because the adapter holds this same
     * object as its mList.
     */
    private List<MessageSystem> messages = new ArrayList<MessageSystem>();
    private SystemMessageAdapter adapter;
    private View emptyView;
    /**
     * Loads each message's picture into its ImageView from the image string the message carries.
     */
    private FinalBitmap fb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_system_notify, container, false);
        fb = FinalBitmap.create(getActivity());
        emptyView = v.findViewById(R.id.system_message_empty);
        ListView lv = (ListView) v.findViewById(R.id.systemNotifyListView);
        adapter = new SystemMessageAdapter();
        lv.setAdapter(adapter);
        // The request goes out after the adapter and the empty view exist, because the reply
        // handler uses both.
        requestMessages();
        return v;
    }

    private void requestMessages() {
        NetUtils<MessageSystemResult> util = new NetUtils<MessageSystemResult>(null, getActivity());
        // The Handler is created here on the main thread, so handleMessage, and with it the list
        // and view changes, runs on that thread.
        util.get(INI.U.MESSAGE_SYSTEM, null, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == INI.MSG.SUCCESS_CODE) {
                    MessageSystemResult result = (MessageSystemResult) msg.obj;
                    messages.clear();
                    // A successful reply with no message list clears the rows and leaves the list
                    // empty.
                    if (result.getMsgSystems() != null) {
                        messages.addAll(result.getMsgSystems());
                    }
                    adapter.notifyDataSetChanged();
                }
                // This runs for every reply code. After a failed reply, the earlier rows stay, and
                // the empty view shows only if there were none.
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, MessageSystemResult.class);
    }

    private class SystemMessageAdapter extends ArrayListAdapter<MessageSystem> {

        SystemMessageAdapter() {
            super(getActivity());
            // Binds the adapter to the fragment's list itself, not to a copy, so refills need only
            // notifyDataSetChanged.
            mList = messages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_msg_systemlistview, parent, false);
            }
            MessageSystem m = mList.get(position);
            ((TextView) convertView.findViewById(R.id.msgSystemContentTV)).setText(m.getText());
            ImageView iv = (ImageView) convertView.findViewById(R.id.msgSystemImage);
            // A recycled row may come from a message that had a picture, so visibility is set in
            // both branches.
            if (TextUtils.isEmpty(m.getImage())) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                fb.display(iv, m.getImage());
            }
            return convertView;
        }
    }
}
