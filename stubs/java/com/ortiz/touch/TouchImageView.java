// Stand-in for TouchImageView of the image-zoom library (old package com.ortiz.touch); no registry
// serves it. An ImageView that the user zooms with two fingers (1x to 4x, the image kept centred at
// 1x) and pans with one finger while zoomed; a double tap goes back to 1x. It reports that it can
// still scroll sideways while a zoomed image has room to pan, so ExtendedViewPager leaves the drag
// to the image instead of turning the page.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

	private static final float ZOOM_MAX = 4f;

	private final Matrix matriz = new Matrix();
	private float zoom = 1f;
	private float ultimoX, ultimoY;
	private ScaleGestureDetector detectorEscala;
	private GestureDetector detectorGestos;

	public TouchImageView(Context context) {
		super(context);
		iniciar(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		setScaleType(ScaleType.MATRIX);
		detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float nuevo = Math.max(1f, Math.min(ZOOM_MAX, zoom * detector.getScaleFactor()));
				float factor = nuevo / zoom;
				zoom = nuevo;
				matriz.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				ajustar();
				return true;
			}
		});
		detectorGestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap here always returns to 1x, unlike the library, where a double tap
				// on an image at its minimum zoom zooms it in.
				zoom = 1f;
				encajar();
				return true;
			}
		});
	}

	/** Zoom actual (1 = imagen entera). */
	public float getCurrentZoom() {
		return zoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		zoom = 1f;
		encajar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		zoom = 1f;
		encajar();
	}

	// Imagen entera, centrada en la vista
	private void encajar() {
		Drawable d = getDrawable();
		if (matriz == null) return;
		matriz.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			float escala = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			matriz.postScale(escala, escala);
			matriz.postTranslate((getWidth() - d.getIntrinsicWidth() * escala) / 2, (getHeight() - d.getIntrinsicHeight() * escala) / 2);
		}
		setImageMatrix(matriz);
	}

	private RectF limites() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matriz.mapRect(r);
		return r;
	}

	// No deja huecos: la imagen cubre la vista o queda centrada en el eje en que es menor
	private void ajustar() {
		RectF r = limites();
		float dx = 0, dy = 0;
		if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
		else if (r.left > 0) dx = -r.left;
		else if (r.right < getWidth()) dx = getWidth() - r.right;
		if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
		else if (r.top > 0) dy = -r.top;
		else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
		matriz.postTranslate(dx, dy);
		setImageMatrix(matriz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detectorEscala.onTouchEvent(event);
		detectorGestos.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (zoom > 1f && !detectorEscala.isInProgress()) {
					matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
					ajustar();
				}
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1f) return false;
		RectF r = limites();
		return direction < 0 ? r.left < 0 : r.right > getWidth();
	}
}
