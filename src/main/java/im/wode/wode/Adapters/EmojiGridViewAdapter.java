package im.wode.wode.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import im.wode.wode.R;
import im.wode.wode.conf.INI;

import java.util.Arrays;

/**
 * One page of the emoji keyboard. getItem gives the Emojicon; the entry INI.DEL is the delete key.
 */
public class EmojiGridViewAdapter extends ArrayListAdapter<Emojicon> {

    public EmojiGridViewAdapter(Context c) {
        super((Activity) c);
    }

    public void setList(Emojicon[] list) {
        mList = Arrays.asList(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_emojigrid, parent, false);
        }
        EmojiconTextView tv = (EmojiconTextView) convertView.findViewById(R.id.emojiTextView);
        String emoji = mList.get(position).getEmoji();
        // The delete key has no glyph of its own.
        tv.setText(emoji.equals(Emojicon.newString(INI.DEL)) ? "\u232B" : emoji);
        return convertView;
    }
}
