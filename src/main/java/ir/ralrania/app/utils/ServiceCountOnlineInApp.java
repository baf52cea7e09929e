/*
 * Started service that counts seconds of running time with a Timer. When the system asks it to
 * trim memory, it stops the timer, saves the count to the t_i_a preferences and stops itself.
 */
package ir.ralrania.app.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceCountOnlineInApp extends Service {

    Timer timer = null;
    long onlineSeconds = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        timer = new Timer();
        // The first tick comes after one second, then one each second; onlineSeconds is raised on
        // the timer's thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onlineSeconds++;
            }
        } , 1000, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY means the service will recreate if its killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed without a trim-memory call, the timer is cancelled and the
        // count is not saved.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if(timer != null){
            timer.cancel();
            timer.purge();
        }

        SharedPreferences.Editor editor = getSharedPreferences("t_i_a", MODE_PRIVATE).edit();
        // The key is a random number from 0 to 99998, so a later save can overwrite an earlier one
        // that drew the same key.
        editor.putString("" + (new Random()).nextInt(99999), "" + onlineSeconds);
        editor.apply();

        stopSelf();
    }
}
