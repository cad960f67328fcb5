package im.wode.wode.widget.camera1;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

/**
 * 点击对焦: where a finger lifts off the preview, the camera focuses (and meters) on that spot.
 */
@SuppressWarnings("deprecation")
public class FocusOnTouchUtils {

    /** Half the side of the focus area, in the camera's -1000..1000 area space. */
    private static final int HALF_AREA = 100;

    public static void focusOnTouch(MotionEvent event, Camera camera, View preview, Camera.AutoFocusCallback callback) {
        if (camera == null || event.getAction() != MotionEvent.ACTION_UP || preview.getWidth() == 0 || preview.getHeight() == 0) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        float fx = event.getX() / preview.getWidth();
        float fy = event.getY() / preview.getHeight();
        Camera.Size size = params.getPreviewSize();
        if (size != null && (size.width > size.height) != (preview.getWidth() > preview.getHeight())) {
            // The sensor is turned a quarter against the screen: its x runs down the preview and
            // its y from the right edge to the left.
            float turned = fy;
            fy = 1f - fx;
            fx = turned;
        }
        Rect area = areaAround(fx, fy, HALF_AREA);
        camera.cancelAutoFocus();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(Collections.singletonList(new Camera.Area(areaAround(fx, fy, HALF_AREA * 3 / 2), 1000)));
        }
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(params);
        camera.autoFocus(callback);
    }

    /** The square of half side half around the point (fx, fy, 0..1 across the sensor), kept inside -1000..1000. */
    private static Rect areaAround(float fx, float fy, int half) {
        int cx = clamp((int) (fx * 2000 - 1000), half);
        int cy = clamp((int) (fy * 2000 - 1000), half);
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }

    private static int clamp(int centre, int half) {
        return Math.max(-1000 + half, Math.min(1000 - half, centre));
    }
}
