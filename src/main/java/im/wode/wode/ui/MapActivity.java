/*
 * Shows one place on a map with a picture marking it. onCreate sets up the back button and the
 * MapView, then calls showPlace, which reads the coordinates and the optional picture from the
 * intent and passes them to show. show centres the camera, puts the picture in the flag view and
 * writes the coordinates as text. The activity passes its own lifecycle calls on to the MapView.
 */
package im.wode.wode.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import im.wode.wode.R;
import im.wode.wode.base.BaseActivity;

/**
 * A place on the map: the map is centred on extras "lat"/"lon" and the picture in "bytes" (the
 * poster's avatar as PNG) marks the centre.
 */
public class MapActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_map);
        getTitleBar().initIBLeft(R.drawable.selector_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets the saved state before any use, and show later calls getMap on it, so
        // this call must come before showPlace.
        mapView.onCreate(savedInstanceState);
        showPlace();
    }

    /** Shows the place the intent names. */
    protected void showPlace() {
        byte[] bytes = getIntent().getByteArrayExtra("bytes");
        // decodeByteArray gives null for bytes it cannot decode, so either a missing extra or a
        // bad picture leaves the flag view's layout image in place.
        Bitmap marker = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A missing "lat" or "lon" extra reads as 0, so the map then centres on 0, 0.
        show(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0), marker, "位置");
    }

    protected void show(double lat, double lon, Bitmap marker, String name) {
        getTitleBar().initTitleText(name);
        // Moves the camera at once without animation, at zoom level 16.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
        if (marker != null) {
            ((ImageView) findViewById(R.id.map_flag_blue)).setImageBitmap(marker);
        }
        ((TextView) findViewById(R.id.location_text)).setText(lat + ", " + lon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
