package com.dalmevia.google.ultramanofficial;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * The download service's alarm: restarts the expansion file download, with a notification that
 * opens the launching activity, as the game activity does at start.
 */
public class ExpansionDownloaderAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notifierIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starting an activity from a receiver's context needs NEW_TASK; CLEAR_TOP brings a
        // running game forward instead of stacking a second one.
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every alarm,
        // replacing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, ExpansionDownloaderService.class);
        } catch (NameNotFoundException e) {
            // The failure is only printed, and the receiver returns normally.
            e.printStackTrace();
        }
    }
}
