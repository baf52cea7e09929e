package ir.ralrania.app.notification;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Told of each push that arrives. OneSignal itself shows it (Global sets it to appear as a
 * notification even while the app is open), so this only logs it.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d("Notification", "received: " + notification.payload.title);
    }
}
