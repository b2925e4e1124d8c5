/*
 * Receives push messages and shows each one's notification body as a local system notification
 * with a big picture, sound, vibration and light. Messages without a notification part fail in
 * onMessageReceived and are only logged. New registration tokens are only logged here.
 */
package com.prironex.wingz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // getNotification is null for data-only messages, so the chained getBody throws and
            // the catch handles it.
            crearNotificacion(remoteMessage.getNotification().getBody());
        }
        catch (Exception ex){
            Log.e("MENSAJE_FCM", "Mensaje sin notificación", ex);
            try {
                // Guarded separately because this callback does not run on the main thread, and
                // showing a toast there can throw. Such a failure is ignored.
                Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
            }
            catch (Exception ignore)
            {

            }
        }
    }

    //Se ejecuta cuando el token se actualiza
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
    }

    private void crearNotificacion(String body) {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_con_cuenta);

        // Vibration alternates 500 ms pauses and 500 ms pulses. The light is red, 3000 ms on and
        // 3000 ms off.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_f_gorro)
                .setContentTitle("Prironex")
                .setContentText(body)
                .setStyle(new Notification.BigPictureStyle()
                        .bigPicture(myBitmap))
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLights(Color.RED, 3000, 3000)
                .setSound(soundUri);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Desde Android 8 una notificación sin canal no se muestra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("wingz", "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("wingz");
        }

        // The fixed id 0 means each new message replaces the previous notification instead of
        // stacking.
        nm.notify(0, builder.build());

    }

}
