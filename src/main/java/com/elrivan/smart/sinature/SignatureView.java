/*
 * Collects finger strokes into one Path and counts them in a static counter that other screens can
 * read. createSignature renders the path onto a white bitmap and saves it as the app-private
 * signature.png. Creating a new pad or calling clear resets the shared count.
 */
package com.elrivan.smart.sinature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

/**
 * The pad the cardholder signs on with a finger. It draws the strokes, counts them, and saves
 * the signature as the app-private file signature.png.
 */
public class SignatureView extends View {

	/** Strokes drawn on the pad since it was created or last cleared. */
	public static int strokeCount;
	/** The signature's state; SignatureTask sets it back to 0 once a signature is sent. */
	public static int status;

	/**
	 * All strokes live in one path; each ACTION_DOWN starts a new subpath in it.
	 */
	private final Path path = new Path();
	private final Paint paint = new Paint();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6);
		// The count is static, so a newly created pad resets it even if an earlier pad had
		// strokes.
		strokeCount = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action, including ignored ones, keeps this view receiving the
		// rest of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			strokeCount++;
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			// Up, cancel and other actions add no point, so they are consumed without a redraw.
			return true;
		}
		invalidate();
		return true;
	}

	public void clear() {
		path.reset();
		strokeCount = 0;
		invalidate();
	}

	/** Draws the signature on white, writes it to signature.png and returns it; null on failure. */
	public Bitmap createSignature() {
		try {
			// The bitmap takes the view's current size; before layout, a width or height of 0
			// makes createBitmap throw, and the method returns null.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			FileOutputStream out = getContext().openFileOutput("signature.png", Context.MODE_PRIVATE);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The bitmap is returned only if compress reports success, though the file was opened
			// and may be partly written.
			return written ? bitmap : null;
		} catch (Exception e) {
			return null;
		}
	}
}
