/*
 * Gallery that shrinks and shifts every item except the selected one according to its distance
 * from the selection, and hands each item its new on-screen bounds. getChildStaticTransformation
 * builds the matrix and pushes the resulting hit rect into the child, so every child must
 * implement SetHitRectInterface or the cast fails. getChildDrawingOrder yields an order that puts
 * the selected child last.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import im.wode.wode.util.CommTool;

public class ScalingGallery extends Gallery {

	private static final float SIZE_SCALE_MULTIPLIER = 0.25f;
	private static final float ALPHA_SCALE_MULTIPLIER = 0.5f;
	public static final int ITEM_SPACING = -20;
	private static final float X_OFFSET = 20;

	private int mLastDrawnPosition;

	public interface SetHitRectInterface {
		void setHitRect(RectF newRect);
	}

	public ScalingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(false);
		setSpacing(CommTool.dpToPx(context, 22));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Requests another draw of the child each time its transform is computed.
		child.invalidate();

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		// Positive when the child is left of the selection, negative when it is right of it, and 0
		// for the selected item.
		int childDistToCenter = getSelectedItemPosition() - getPositionForView(child);
		int childDistToCenterABS = Math.abs(childDistToCenter);

		final float leftBound = child.getLeft();
		final float topBound = child.getTop();
		final float rightBound = child.getRight();
		final float bottomBound = child.getBottom();

		final Matrix transformMatrix = t.getMatrix();

		RectF mTempHitRect = new RectF();

		// 0代表中间，其余都是周围的
		if (childDistToCenter != 0) {
			float boundsDiffX = 0;
			float boundsDiffY = 0;

			int boundsHeight = child.getMeasuredHeight();
			int boundsWidth = child.getMeasuredWidth();

			// 确定缩放倍数
			float scale = 1 - (SIZE_SCALE_MULTIPLIER * childDistToCenterABS);

			// Each step away removes a quarter of the size: one step gives 0.75, and four or more
			// give 0.
			if (scale < 0) {
				scale = 0;
			}

			transformMatrix.setScale(scale, scale);

			// 确定平移
			if (childDistToCenter < 0) {
				// A child right of the selection moves left; with width 200, distance 1 shifts it
				// 20 and distance 2 shifts it 70.
				boundsDiffX = -((childDistToCenterABS - 1) * SIZE_SCALE_MULTIPLIER * boundsWidth + X_OFFSET);
			} else {
				// A child left of the selection moves right by a summed quarter width per step;
				// with width 200, distance 1 gives 50+20=70 and distance 2 gives 100+50+20=170.
				for (int i = childDistToCenterABS; i > 0; i--) {
					boundsDiffX += SIZE_SCALE_MULTIPLIER * i * boundsWidth;
				}
				boundsDiffX += X_OFFSET;
			}

			// Moves the scaled child down by half the height it lost; height 300 at distance 1
			// drops it 37.5.
			boundsDiffY += (SIZE_SCALE_MULTIPLIER * childDistToCenterABS * boundsHeight) / 2;

			transformMatrix.postTranslate(boundsDiffX, boundsDiffY);

			float dx = leftBound + boundsDiffX;
			float dy = topBound + boundsDiffY;

			// The child's laid-out position plus the shift, sized by the scale, so touches match
			// the drawn area.
			mTempHitRect = new RectF(dx, dy, dx + (boundsWidth * scale), dy + (boundsHeight * scale));
		} else {
			mTempHitRect = new RectF(leftBound, topBound, rightBound, bottomBound);
		}

		((SetHitRectInterface) child).setHitRect(mTempHitRect);

		return true;
	}

	/**
	 * mLastDrawnPosition is reset at i 0, so slots must be asked for in order from 0. With 5
	 * children and the selection at visible index 2, slots 0 to 4 return 0, 1, 4, 3, 2: the left
	 * side in order, the right side from the far end inward, and the selected child last.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (i == 0) {
			mLastDrawnPosition = 0;
		}
		final int center = getSelectedItemPosition() - getFirstVisiblePosition();
		final int result;
		if (i == childCount - 1) {
			result = center;
		} else if (i >= center) {
			mLastDrawnPosition++;
			result = childCount - mLastDrawnPosition;
		} else {
			result = i;
		}
		return result;
	}

}
