package im.wode.wode.widget.camera1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera draws its preview on (MyCameraActivity1 hands its holder to the camera).
 */
public class CameraPreview extends SurfaceView {

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
