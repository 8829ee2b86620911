/*
 * Finishes as soon as it is created, so launching it from a notification tap shows nothing.
 */
package com.galriren.notifications;

import android.app.Activity;
import android.os.Bundle;

public  class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cierra la actividad inmediatamente
        finish();
    }
}
