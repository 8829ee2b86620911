// Stand-in for SignatureView of the signature-pad library the callers import; no registry serves it.
// A View that draws the finger strokes into its own bitmap while signing is enabled, shows that bitmap,
// hands it back (getSignatureBitmap), takes a stored one (setBitmap) and clears it; isBitmapEmpty tells
// whether anything but the background was drawn. Only the members FirmaDialog and the signature
// fragments call.
package com.kyanogen.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path trazo = new Path();
	private Bitmap bitmap;
	private Canvas canvas;
	private boolean enableSignature = true;
	private float ultimoX, ultimoY;

	public SignatureView(Context context) {
		this(context, null);
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6f);
	}

	public void setEnableSignature(boolean enableSignature) {
		this.enableSignature = enableSignature;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)) {
			Bitmap anterior = bitmap;
			crearBitmap(w, h);
			if (anterior != null) canvas.drawBitmap(anterior, null, new android.graphics.Rect(0, 0, w, h), null);
		}
	}

	private void crearBitmap(int w, int h) {
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableSignature) return false;
		if (bitmap == null) crearBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				trazo.reset();
				trazo.moveTo(x, y);
				canvas.drawPoint(x, y, paint);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				trazo.quadTo(ultimoX, ultimoY, (x + ultimoX) / 2, (y + ultimoY) / 2);
				trazo.lineTo(x, y);
				canvas.drawPath(trazo, paint);
				break;
			default:
				return false;
		}
		ultimoX = x;
		ultimoY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (bitmap != null) c.drawBitmap(bitmap, 0, 0, null);
	}

	/** The strokes drawn (or the bitmap set), at the view's size. */
	public Bitmap getSignatureBitmap() {
		if (bitmap == null) crearBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
		return Bitmap.createBitmap(bitmap);
	}

	/** Shows a stored signature: it is scaled into the view's bitmap. */
	public void setBitmap(Bitmap firma) {
		if (firma == null) return;
		int w = getWidth() > 0 ? getWidth() : firma.getWidth();
		int h = getHeight() > 0 ? getHeight() : firma.getHeight();
		crearBitmap(w, h);
		canvas.drawBitmap(firma, null, new android.graphics.Rect(0, 0, w, h), null);
		invalidate();
	}

	/** True while no pixel of the bitmap has been drawn. */
	public boolean isBitmapEmpty() {
		if (bitmap == null) return true;
		Bitmap vacio = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		return bitmap.sameAs(vacio);
	}

	public void clearCanvas() {
		trazo.reset();
		if (bitmap != null) bitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	public void clearBitmap() {
		trazo.reset();
		bitmap = null;
		canvas = null;
		invalidate();
	}
}
