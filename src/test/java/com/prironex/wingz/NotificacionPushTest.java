/*
 * Delivers MESSAGING_EVENT intents to the app's Firebase messaging service, as an incoming push
 * would arrive, and checks what NotificationManager holds afterwards. A message with a "body"
 * extra must produce exactly one notification with that text, the app title and a channel that
 * exists; a message without it must post nothing.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificacionPushTest extends PruebaApp {

    private static void recibir(Intent mensaje) {
        // Builds the service with the message intent, creates it and hands the intent over through
        // startCommand, which is how the push reaches the service's message handling here.
        Robolectric.buildService(MyFirebaseMessagingService.class, mensaje).create().startCommand(0, 1);
    }

    @Test
    public void mensajePushSePublicaComoNotificacionConSuTexto() {
        recibir(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Tu pedido va en camino"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Tu pedido va en camino", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Prironex", n.extras.getString(Notification.EXTRA_TITLE));
        // Desde Android 8 (la app apunta a SDK 34) sólo se muestra con un canal creado.
        assertNotNull(n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void mensajeSoloDeDatosNoPublicaNadaNiFalla() {
        // This message carries only a "pedido" data extra, with no notification text.
        recibir(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pedido", "1001"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
