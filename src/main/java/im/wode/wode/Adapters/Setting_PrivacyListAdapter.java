package im.wode.wode.Adapters;

import android.content.Context;

import im.wode.wode.bean.SettingItem;

import java.util.ArrayList;

/**
 * The privacy switches; their rows work as the push switches' rows do.
 */
public class Setting_PrivacyListAdapter extends Setting_PushListAdapter {

    public Setting_PrivacyListAdapter(Context c, ArrayList<SettingItem> list) {
        super(c, list);
    }
}
