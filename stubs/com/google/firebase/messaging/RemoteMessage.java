// Stand-in for the Firebase Cloud Messaging message; no Firebase here.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * A received message built from a Bundle. The key "body" holds the notification text; without it
 * the message is data-only and getNotification() is null.
 */
public class RemoteMessage {

    private final Bundle datos;

    public RemoteMessage(Bundle datos) {
        this.datos = datos;
    }

    public Notification getNotification() {
        if (!datos.containsKey("body")) {
            return null;
        }
        return new Notification(datos.getString("body"));
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
