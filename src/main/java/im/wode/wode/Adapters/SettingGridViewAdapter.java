/*
 * Shows the eight fixed settings entries in a grid, pairing each position's name from the list
 * with the icon at the same index of ICONS.
 */
package im.wode.wode.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.wode.wode.R;

import java.util.Arrays;

/**
 * The settings grid: icon and name of each entry, in the order SettingNewActivity handles taps.
 */
public class SettingGridViewAdapter extends ArrayListAdapter<String> {

    /**
     * Icons by position, matched to the eight names set in the constructor; both must keep the
     * same order and length, since getView indexes ICONS with the list position.
     */
    private static final int[] ICONS = { R.drawable.setting_1, R.drawable.setting_2, R.drawable.setting_3,
            R.drawable.setting_4, R.drawable.setting_5, R.drawable.setting_6, R.drawable.setting_7,
            R.drawable.setting_8 };

    public SettingGridViewAdapter(Context c) {
        super((Activity) c);
        // The names replace the base class's empty list, so getCount is eight from construction.
        mList = Arrays.asList("个人资料", "隐私通知", "欢迎吐槽", "检查更新", "邀请好友", "使用帮助", "加入我们", "退出登录");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_setting_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(mList.get(position));
        return convertView;
    }
}
