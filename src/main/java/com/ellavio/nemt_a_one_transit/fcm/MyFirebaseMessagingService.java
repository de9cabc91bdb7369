package com.ellavio.nemt_a_one_transit.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Keeps a message the dispatcher pushes under "gcmmsg"; the home screen's next poll shows it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification body wins. The data entry "message" is used only when the push has no
        // notification part.
        String message = remoteMessage.getNotification() != null
                ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("message");
        if (message != null) {
            // Only the latest message is kept, because a new push overwrites one not yet shown.
            new UserSessionManager().setmsg(getApplicationContext(), "gcmmsg", message);
        }
    }
}
