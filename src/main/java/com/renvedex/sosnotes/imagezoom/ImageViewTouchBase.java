package com.renvedex.sosnotes.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap through two matrices: the base one places the bitmap in the
 * view (see DisplayType), the second one holds the zoom and pan on top of it. The zoom is a
 * factor of the base placement, kept between the minimum and maximum given with the bitmap, and
 * the image never leaves a gap at an edge it could cover.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		NONE,			// the bitmap at its own size, centred
		FIT_TO_SCREEN	// the whole bitmap, as large as the view allows, centred
	}

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final RectF mBitmapRect = new RectF();
	private DisplayType mDisplayType = DisplayType.NONE;
	private float mMinZoom = 1f;
	private float mMaxZoom = 1f;
	private Runnable mZoomAnimation;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap with the given zoom and pan (null for none) on top of its base placement,
	 * zoomable from minZoom to maxZoom.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		stopZoomAnimation();
		super.setImageBitmap(bitmap);
		mMinZoom = minZoom;
		mMaxZoom = Math.max(minZoom, maxZoom);
		mSuppMatrix.reset();
		if (matrix != null)
			mSuppMatrix.set(matrix);
		updateBaseMatrix();
		applyMatrix();
	}

	public void setDisplayType(DisplayType type) {
		if (type != mDisplayType) {
			mDisplayType = type;
			updateBaseMatrix();
			applyMatrix();
		}
	}

	/**
	 * Zooms to scale around the centre of the view, over durationMs milliseconds (at once when
	 * 0 or less).
	 */
	public void zoomTo(float scale, final float durationMs) {
		stopZoomAnimation();
		final float startScale = getScale();
		final float endScale = clampScale(scale);
		final float centerX = getWidth() / 2f;
		final float centerY = getHeight() / 2f;
		if (durationMs <= 0) {
			zoomTo(endScale, centerX, centerY);
			return;
		}
		final long startTime = SystemClock.uptimeMillis();
		mZoomAnimation = new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
				zoomTo(startScale + (endScale - startScale) * t, centerX, centerY);
				if (t < 1f)
					postOnAnimation(this);
				else
					mZoomAnimation = null;
			}
		};
		postOnAnimation(mZoomAnimation);
	}

	/**
	 * Current zoom, 1 being the base placement.
	 */
	protected float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to scale (clamped to the minimum and maximum) keeping the view point (x, y) still.
	 */
	protected void zoomTo(float scale, float x, float y) {
		float delta = clampScale(scale) / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		applyMatrix();
	}

	protected void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	protected void stopZoomAnimation() {
		if (mZoomAnimation != null) {
			removeCallbacks(mZoomAnimation);
			mZoomAnimation = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the base placement depends on the view size
		if (changed) {
			updateBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopZoomAnimation();
		super.onDetachedFromWindow();
	}

	private float clampScale(float scale) {
		return Math.max(mMinZoom, Math.min(mMaxZoom, scale));
	}

	private int viewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		float width = viewWidth();
		float height = viewHeight();
		if (drawable == null || width <= 0 || height <= 0)
			return;
		float bitmapWidth = drawable.getIntrinsicWidth();
		float bitmapHeight = drawable.getIntrinsicHeight();
		if (bitmapWidth <= 0 || bitmapHeight <= 0)
			return;

		float scale = 1f;
		if (mDisplayType == DisplayType.FIT_TO_SCREEN)
			scale = Math.min(width / bitmapWidth, height / bitmapHeight);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((width - bitmapWidth * scale) / 2f, (height - bitmapHeight * scale) / 2f);
	}

	/**
	 * Keeps the image centred along a side where it is smaller than the view, and against the
	 * edges along a side where it is larger, then shows it.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDisplayMatrix.mapRect(mBitmapRect);
			float dx = centerOffset(mBitmapRect.left, mBitmapRect.right, viewWidth());
			float dy = centerOffset(mBitmapRect.top, mBitmapRect.bottom, viewHeight());
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	private static float centerOffset(float start, float end, int size) {
		float length = end - start;
		if (length <= size)
			return (size - length) / 2f - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
