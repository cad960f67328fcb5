package im.wode.wode;

import im.wode.wode.ui.MapActivity;

import io.rong.message.LocationMessage;

/**
 * The place of a chat location message (extra "location"), shown as MapActivity shows a feed's.
 */
public class LocationActivity extends MapActivity {

    @Override
    protected void showPlace() {
        LocationMessage location = getIntent().getParcelableExtra("location");
        show(location.getLat(), location.getLng(), null, location.getPoi());
    }
}
