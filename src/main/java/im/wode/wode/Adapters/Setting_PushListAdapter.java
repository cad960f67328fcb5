package im.wode.wode.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.bean.SettingItem;

import java.util.ArrayList;

/**
 * A list of on/off settings: each row shows an item's name and a switch that is on for flag 1.
 * Turning the switch writes 1 or 0 back into the item.
 */
public class Setting_PushListAdapter extends ArrayListAdapter<SettingItem> {

    public Setting_PushListAdapter(Context c, ArrayList<SettingItem> list) {
        super((Activity) c);
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_settinglistview, parent, false);
        }
        final SettingItem item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.switch_tv)).setText(item.getName());
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.switch_cb);
        // The old listener goes before the state is set, so a reused row never writes into this item.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.getFlag() == 1);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setFlag(isChecked ? 1 : 0);
            }
        });
        return convertView;
    }
}
