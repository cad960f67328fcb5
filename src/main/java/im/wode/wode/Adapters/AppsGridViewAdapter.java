package im.wode.wode.Adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.bean.AppInfo;

/**
 * The outside apps on a profile: each cell shows the app and whether it is linked (status 0 = not
 * linked); a linked app stands out.
 */
public class AppsGridViewAdapter extends ArrayListAdapter<AppInfo> {

    public AppsGridViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_appsgridview, parent, false);
        }
        AppInfo info = mList.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.item_text);
        tv.setText(info.getAppName() + "\n" + (info.getStatus() == 0 ? "未绑定" : "已绑定"));
        tv.setBackgroundResource(info.getStatus() == 0 ? R.drawable.oval_gray : R.drawable.oval_orange);
        return convertView;
    }
}
