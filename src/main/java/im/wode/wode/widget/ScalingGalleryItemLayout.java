package im.wode.wode.widget;

import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class ScalingGalleryItemLayout extends RelativeLayout implements ScalingGallery.SetHitRectInterface {

	public ScalingGalleryItemLayout(android.content.Context context) {
		super(context);
	}

	public ScalingGalleryItemLayout(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * The hit rect of this item after the ScalingGallery has scaled and
	 * translated it, so that touch events can be delegated properly. Kept as a
	 * Rect so getHitRect can copy it into the passed-in rect without
	 * allocating.
	 */
	private Rect mTransformedRect;

	/**
	 * Rounds to the nearest whole pixels. A null rect leaves the previous one in place.
	 */
	@Override
	public void setHitRect(RectF newRect) {
		// round to the nearest rect containing whole pixels for the hittable area
		if (newRect != null) {
			// Allocated once and reused on every later call.
			if (mTransformedRect == null) {
				mTransformedRect = new Rect();
			}
			newRect.round(mTransformedRect);
		}
	}

	/**
	 * Once the gallery has set a rect, the default hit rect is never used again.
	 */
	@Override
	public void getHitRect(Rect outRect) {
		// Use the transformed rect once the gallery has set one, otherwise the
		// default hit rect
		if (mTransformedRect == null) {
			super.getHitRect(outRect);
		} else {
			outRect.set(mTransformedRect);
		}
	}
}
