/*
 * Builds and posts one system notification whose text, icons and tap action are set through
 * setters before showing. getInstance keeps a single cached object, replaces it whenever a
 * different id is requested and registers the notification channel at that moment. Every setting
 * lives in a static field, so all instances share them and each new instance resets them to
 * defaults. showNotification and updateNotification both build a fresh Notification from the
 * current settings and post it under notifyID, which cancelNotification removes.
 */
package com.galriren.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.Calendar;

public final class TNotification {

	/**
	 * Cached instance handed out by getInstance; it holds one id at a time.
	 */
	private static TNotification Notif       = null;

	private static Context context;
	/**
	 * Tap target used by preparePendingIntent; it defaults to launching NotificationActivity and
	 * changes only through setIntent.
	 */
	private static Intent intent;	
	private static Activity activity;

	private int notifyID;

	private  static int   smallIcon;
	private  static int   largeIcon;
	private  static String bigTitulo;
	private  static String bigTextoLinea1;
	private  static String bigTextoLinea2;
	private  static String bigTextoLinea3;
	private  static String bigTextoLinea4;
	private  static String contentTitulo;
	private  static String contentTexto;
	private  static String contentInfo;
	private  static String ticker;
	private  static boolean autoCancel;
	private  static boolean progressIndeterminate;

    private static final String CHANNEL_ID  = "ERPMobile";
    private static final String CHANNEL_NAME = "Notificaciones";
	
    private TNotification(int id) {
		// Created here just so its class can name the target of the default intent; this object is
		// never started.
		activity       = new NotificationActivity();
		// The default intent and, through getInstance, the channel are both built from
		// ERPMobile.context.
		context  	   = ERPMobile.context;
		intent         = new Intent(context,activity.getClass());

		smallIcon       = R.drawable.ic_launcher;
		largeIcon       = R.drawable.ic_launcher;
		bigTitulo       = "";
		bigTextoLinea1  = "";
		bigTextoLinea2  = "";
		bigTextoLinea3  = "";
		bigTextoLinea4  = "";
		contentTitulo   = "";
		contentTexto    = "";
		contentInfo	    = "";
		ticker          = "";
		autoCancel      = true;

		// Paired with setProgress(0, 0, ...) in createNotification, true shows an indeterminate
		// progress bar and false shows none.
		progressIndeterminate = true;


        notifyID = id;
	}

	public static TNotification getInstance(int id) {
		// Asking for the same id returns the cached object with its settings intact; a new id,
		// such as 2 after 1, builds a fresh instance that resets every shared field, so setters
		// must be called after getInstance.
		if (Notif == null || Notif.notifyID != id) {
			Notif = new TNotification(id);
			// Registering a channel id that already exists does not create a second channel.
			createNotificationChannel(); // Crear el canal de notificación para Android 8.0 (API nivel 26) o superior
		}
		return Notif;
	}
	

	public void showNotification() {
		Notification notification = createNotification();
		displayNotification(notification);
	}

	public void cancelNotification() {
		// Removes the notification posted under this instance's id; nothing changes if none is
		// showing.
		NotificationManager notificationManager = (NotificationManager) ERPMobile.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyID);
	}

	/**
	 * Behaves like showNotification: posting again under an id that is already shown replaces that
	 * notification in place.
	 */
	public void updateNotification() {
		NotificationManager notificationManager = (NotificationManager) ERPMobile.context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = createNotification();
		notificationManager.notify(notifyID, notification);

	}



	private PendingIntent preparePendingIntent() {
		// NO_HISTORY keeps the launched activity out of the back stack, while SINGLE_TOP and
		// CLEAR_TOP reuse an existing instance instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		PendingIntent ppi;
		// Agregar la bandera PendingIntent.FLAG_IMMUTABLE si es Android 12 (API 31) o superior
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Request code 0 is reused for every notification, so all share one PendingIntent
			// identity; FLAG_UPDATE_CURRENT refreshes its extras each time.
			ppi = PendingIntent.getActivity(context,
									        0,
									        intent,
					                         PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		} else {
			// Before Android 12 no mutability flag is required, so only FLAG_UPDATE_CURRENT is
			// passed.
			ppi = PendingIntent.getActivity(context,
					
                                            0, 
                                            intent,
                                                  PendingIntent.FLAG_UPDATE_CURRENT);
			
		}
		
		return ppi;
	}

	private  Notification createNotification() {
		PendingIntent ppi = preparePendingIntent();

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(bigTitulo);
		if (!bigTextoLinea1.isEmpty()) inboxStyle.addLine(bigTextoLinea1);
		if (!bigTextoLinea2.isEmpty()) inboxStyle.addLine(bigTextoLinea2);
		if (!bigTextoLinea3.isEmpty()) inboxStyle.addLine(bigTextoLinea3);
		if (!bigTextoLinea4.isEmpty()) inboxStyle.addLine(bigTextoLinea4);


		// The builder targets CHANNEL_ID, which getInstance registers; setWhen stamps the time as
		// now plus 60060 ms, a little over a minute ahead, and the unused largeIcon field is not
		// applied.
		Notification notification = new NotificationCompat.Builder(context,CHANNEL_ID)
				.setContentTitle(contentTitulo)                				 //Título que aparece en la notificación
				.setContentText(contentTexto)                                    //Texto que aparece en la notificación
				.setAutoCancel(autoCancel)                      	
				.setContentIntent(ppi).setSmallIcon(smallIcon)                   //Id de icono que aparecerá en la notificación
				.setContentInfo(contentInfo)
				.setWhen(Calendar.getInstance().getTimeInMillis() + 60000 + 60) //Fecha y hora de la notificación
				.setStyle(inboxStyle).setTicker(ticker)
				.setProgress(0,0,progressIndeterminate)
				.build();

		return notification;
	}
	
	
    private void displayNotification(Notification notification) {
		NotificationManager notificationManager = (NotificationManager) ERPMobile.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyID, notification);
	}

	public void setIntent(Intent intent )  							{TNotification.intent = intent;}
    public void setContext(Context context )   	  		            {TNotification.context = context;}
    /**
     * Also switches context to the activity's application context, which later builds use for the
     * PendingIntent and the builder.
     */
    public void setActivity(Activity activity )  	                {TNotification.activity = activity;TNotification.context = activity.getApplicationContext();}	
    public void setSmallIcon(int smallIcon)  		  	            {TNotification.smallIcon = smallIcon;}
    public void setLargeIcon(int largeIcon) 						{TNotification.largeIcon = largeIcon;}
    public void setBigTitulo(String bigTitulo) 						{TNotification.bigTitulo = bigTitulo;}	
    public void setBigTextoLinea1(String bigTextoLinea1) 		    {TNotification.bigTextoLinea1 = bigTextoLinea1;}
    public void setBigTextoLinea2(String bigTextoLinea2) 		    {TNotification.bigTextoLinea2 = bigTextoLinea2;}
    public void setBigTextoLinea3(String bigTextoLinea3) 		    {TNotification.bigTextoLinea3 = bigTextoLinea3;}
    public void setBigTextoLinea4(String bigTextoLinea4) 		    {TNotification.bigTextoLinea4 = bigTextoLinea4;}
    public void setContentTitulo(String contentTitulo)			    {TNotification.contentTitulo = contentTitulo;}
    public void setContentTexto(String contentTexto)				{TNotification.contentTexto = contentTexto;}
    public void setContentInfo(String contentInfo) 				    {TNotification.contentInfo = contentInfo;}    
    public void setAutoCancel(boolean autoCancel) 			        {TNotification.autoCancel  = autoCancel;}   
    public void setProgressIndeterminate(boolean progressIndeterminate) {TNotification.progressIndeterminate = progressIndeterminate;}
    public void setTicker(String ticker) 			                {TNotification.ticker = ticker;}

    /**
     * Does nothing below Android 8.0, which has no channels; it always uses ERPMobile.context, not
     * the configurable context field.
     */
    private static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = CHANNEL_NAME;
            String description = "Canal de notificaciónes generales ERPMobile";
					
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
						
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ERPMobile.context);
            notificationManager.createNotificationChannel(channel);
        }
    }

    
}
