package com.galriren.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;

/**
 * Turns raw touches on a pager item into click, long click and pressed-background feedback,
 * reporting them to the context's ClickAdapterInterface.
 */
public class ViewPagerTouchListener implements View.OnTouchListener {
    
	private Context context;
    /**
     * A press held this long fires a long click even if the finger never lifts.
     */
    private static final long LONG_CLICK_THRESHOLD = 500; // Umbral para considerar un click largo (en milisegundos)
    private static final long DELAY_BEFORE_CHANGE = 25; // Retraso antes de cambiar el fondo (en milisegundos)

    private boolean isPressed = false;
    private Handler handler = new Handler();
    private ClickAdapterInterface clickAdapter;
    private View view;
    private View vToolTip;
    private float startX;
    private float startY;
    private long startTime;
    /**
     * An ACTION_UP within this many milliseconds of ACTION_DOWN can count as a click.
     */
    private static final long CLICK_THRESHOLD = 200;
    
    public ViewPagerTouchListener(Context context, View view, View vToolTip) {
    	this.context  = context;
    	this.view     = view;
    	this.vToolTip = vToolTip;
    	
        // Verificar que el contexto implemente la interfaz ClickAdapterInterface
        if (context instanceof ClickAdapterInterface) {
            clickAdapter = (ClickAdapterInterface) context;
        } else {
            // Fails at construction so onTouch never has to check the callback target.
            throw new IllegalArgumentException("Context must implement ClickAdapterInterface");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction() includes the pointer index bits, so multi-touch pointer events fall through
        // to the default false return.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Guardar la posición y el tiempo del toque
                startTime = System.currentTimeMillis();
                startX = event.getX();
                startY = event.getY();

                // Iniciar el temporizador para cambiar el fondo
                handler.postDelayed(changeToPressedRunnable, DELAY_BEFORE_CHANGE);

                // Iniciar el temporizador para simular LongPressed
                handler.postDelayed(longClickRunnable, LONG_CLICK_THRESHOLD);
                // Returning true claims the gesture so UP and CANCEL are delivered here.
                return true;

            case MotionEvent.ACTION_UP:
                long endTime = System.currentTimeMillis();
                float endX = event.getX();
                float endY = event.getY();

                // Limpiar el temporizador y restaurar el estado original
                resetBackground();

                // Verificar si el evento es un clic
                if (endTime - startTime <= CLICK_THRESHOLD && isClick(startX, startY, endX, endY)) {
                    Intent iClick = new Intent();
                    // The item key comes from the view's tag; a null tag throws here.
                    iClick.putExtra("KEY_ARTICULO", view.getTag().toString());
                    clickAdapter.onClick(iClick);
                    return true;
                }
                // Movement or a slow release falls through and returns false so the pager can
                // handle it.
                break;

            case MotionEvent.ACTION_CANCEL:
                // Limpiar el temporizador y restaurar el estado original
                resetBackground();
                break;
        }
        return false;
    }

    private boolean isClick(float startX, float startY, float endX, float endY) {
        // Definir un umbral para el movimiento del toque
        final int MAX_MOVEMENT_DISTANCE = 10;
        int differenceX = Math.abs((int) (endX - startX));
        int differenceY = Math.abs((int) (endY - startY));
        // Movement under 10 pixels on both axes, after truncation to int, still counts as a tap.
        return (differenceX < MAX_MOVEMENT_DISTANCE && differenceY < MAX_MOVEMENT_DISTANCE);
    }

    private void resetBackground() {
        // Limpiar el temporizador y restaurar el estado original
        handler.removeCallbacks(changeToPressedRunnable);
        handler.removeCallbacks(longClickRunnable);
        // The background is restored only if the 25 ms delay elapsed and it was actually changed.
        if (isPressed) {
            // Restaurar el fondo a "listitem_unpressed" después de que se haya cambiado a "pressed"
            view.setBackgroundResource(R.drawable.listitem_unpressed);
            isPressed = false;
        }
    }

    // Runnable para cambiar el fondo a "pressed"
    private Runnable changeToPressedRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPressed) {
                view.setBackgroundResource(R.drawable.listitem_pressed);
                isPressed = true;
            }
        }
    };

    // Runnable para simular un evento LongPressed
    private Runnable longClickRunnable = new Runnable() {
        @Override
    	public void run() {
    		// Does not reset the pressed background; that happens on the later UP or CANCEL.
    		Intent iClick = new Intent();
    		iClick.putExtra("KEY_ARTICULO",view.getTag().toString());
    		clickAdapter.onLongClick(iClick,vToolTip);
    	}
    };
    
}
