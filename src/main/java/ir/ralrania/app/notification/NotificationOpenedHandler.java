package ir.ralrania.app.notification;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import ir.ralrania.app.activity.MainActivity;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens the main screen when a push is tapped. The push's additional data goes along as string
 * extras, where MainActivity reads "goto_page" and its arguments to open the page the push is
 * about.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, data.optString(key));
            }
        }
        context.startActivity(intent);
    }
}
