/*
 * Draws its drawable through one Matrix that the view keeps. resetOriginalSize fits the image, the
 * scale detector's onScale zooms it about the pinch focus, and single-finger moves in onTouchEvent
 * pan it. Every change ends in keepInView, which centres or clamps the image and then hands the
 * matrix to setImageMatrix. The zoom field tracks the scale relative to the fit so that it can be
 * held between 1 and MAX_ZOOM. canScrollHorizontally reads the same matrix, so an enclosing pager
 * only turns the page once an image edge is reached.
 */
package com.torleto.calculator.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An article page. The image fits the view; a pinch zooms it and a drag pans it while it is
 * zoomed.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, so 1 is the fit.
	 */
	private float zoom = 1f;
	/**
	 * Last touch position in view coordinates; each move pans by the distance from it, so it is
	 * reset on down and on a lifted pointer to avoid a jump.
	 */
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the accumulated zoom, then applies only the ratio from the old zoom; e.g.
				// at zoom 3.5 a scale factor of 1.5 gives min(4, 5.25) = 4, so the matrix is
				// scaled by 4 / 3.5 ≈ 1.143.
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so the move branch can ask isInProgress and leave
		// two-finger moves to the scale.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carries on from the finger that stays down.
			int staying = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(staying), event.getY(staying));
			break;
		case MotionEvent.ACTION_MOVE:
			// At the fit there is nothing to pan, and during a pinch the focus movement is already
			// part of the scale.
			if (zoom > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInView();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * While zoomed, horizontal drags pan the page until its edge shows, instead of turning it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		float[] values = new float[9];
		matrix.getValues(values);
		float left = values[Matrix.MTRANS_X];
		// Right edge in view pixels; e.g. a 1000 wide image at scale 0.8 and offset -100 ends at
		// 700, so in a 500 wide view a drag can still scroll right.
		float right = left + getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
		// Compared in whole pixels, so that a rounding error at the fit does not hold the page.
		return direction < 0 ? Math.round(left) < 0 : Math.round(right) > getWidth();
	}

	/**
	 * Brings the page back to its unzoomed fit, centred in the view.
	 */
	public void resetOriginalSize() {
		Drawable drawable = getDrawable();
		// The smaller ratio fits the whole image; e.g. a 1000x2000 image in a 500x800 view gives
		// min(0.5, 0.4) = 0.4, so 400x800, which keepInView then centres with a left offset of 50.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		zoom = 1f;
		keepInView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on every size change, which also drops any zoom.
		resetOriginalSize();
	}

	private void keepInView() {
		float[] values = new float[9];
		matrix.getValues(values);
		Drawable drawable = getDrawable();
		matrix.postTranslate(
				shift(values[Matrix.MTRANS_X], drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X], getWidth()),
				shift(values[Matrix.MTRANS_Y], drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y], getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * The shift along one axis that centres an image smaller than the view, or keeps a larger one
	 * covering it.
	 */
	private static float shift(float offset, float imageSize, float viewSize) {
		if (imageSize <= viewSize)
			return (viewSize - imageSize) / 2 - offset;
		// A larger image is pulled back so that no gap shows: its left edge to 0 if it moved
		// right, or its right edge to the view edge; e.g. image 1000, view 500, offset -600 is
		// below -500, so the shift is -500 + 600 = 100.
		if (offset > 0)
			return -offset;
		if (offset < viewSize - imageSize)
			return viewSize - imageSize - offset;
		return 0;
	}
}
