/*
 * Lets the user drag and pinch-zoom an image under a fixed square frame, then crops what the frame
 * shows into a bitmap. mMatrix is the one image transform: onLayout resets it so the image fills
 * the frame, gesture handlers post moves and scales onto it, and clip() replays the view's image
 * matrix on an offscreen canvas. clipRect() is recomputed from the current size on each call, so
 * layout, drawing and cropping use the same frame.
 */
package com.vellenia.immeet.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可拖动、双指缩放，clip()取出中间正方形框内的图像
 */
public class ClipImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final Paint mMaskPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the MATRIX scale type the ImageView draws the image exactly as mMatrix places it,
		// which panning and zooming depend on.
		setScaleType(ScaleType.MATRIX);
		mMaskPaint.setColor(0xaa000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// A 2dp stroke converted to pixels for the screen density.
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the pinch focus keeps the point between the fingers fixed on
				// screen.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** 裁剪框：居中的正方形，边长为宽高中较小者的4/5 */
	private Rect clipRect() {
		// Example: in a 1080x1920 view, side = 1080*4/5 = 864, left = 108 and top = 528.
		int side = Math.min(getWidth(), getHeight()) * 4 / 5;
		int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a size change resets the matrix, so an ordinary relayout keeps the user's pan and
		// zoom.
		if (changed && getDrawable() != null) {
			// 初始时图片铺满裁剪框并居中
			Rect clip = clipRect();
			int w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
			// The larger ratio makes the image cover the whole frame: a 2000x1000 image and an 864
			// frame give max(0.432, 0.864) = 0.864, so the height fills the frame and the width
			// overflows it.
			float scale = Math.max((float) clip.width() / w, (float) clip.height() / h);
			mMatrix.setScale(scale, scale);
			// Centers the scaled image in the view, which also centers it on the frame, since the
			// frame is centered.
			mMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
			setImageMatrix(mMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Re-anchoring on POINTER_UP stops the next one-finger move from jumping by the distance
		// between the two fingers.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			mLastX = event.getX();
			mLastY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
			mLastX = event.getX();
			mLastY = event.getY();
		}
		// Returning true on every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect clip = clipRect();
		// Four rectangles that do not overlap cover the area outside the frame, so the mask stays
		// evenly dark.
		canvas.drawRect(0, 0, getWidth(), clip.top, mMaskPaint);
		canvas.drawRect(0, clip.bottom, getWidth(), getHeight(), mMaskPaint);
		canvas.drawRect(0, clip.top, clip.left, clip.bottom, mMaskPaint);
		canvas.drawRect(clip.right, clip.top, getWidth(), clip.bottom, mMaskPaint);
		canvas.drawRect(clip, mBorderPaint);
	}

	/** 取出裁剪框内的图像 */
	public Bitmap clip() {
		Rect clip = clipRect();
		Bitmap bitmap = Bitmap.createBitmap(clip.width(), clip.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the frame's top-left corner moves the frame to the bitmap origin; the image
		// matrix then places the drawable as it appears on screen.
		canvas.translate(-clip.left, -clip.top);
		canvas.concat(getImageMatrix());
		getDrawable().draw(canvas);
		return bitmap;
	}
}
