/*
 * Opens a screen for managing alarms by trying six launch intents in a fixed order. It stops at
 * the first one that starts without an ActivityNotFoundException. openAlarmSettings drives the
 * chain, passing each private launcher through tryMethod, and the launchers share only the stored
 * Context. If every attempt fails, a short toast tells the user.
 */
package com.melbenix.moonphasealarmclock;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.Toast;

public class AlarmSettingsOpener {

    /**
     * Used for every startActivity call and for the toast. Each launcher sets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when this is not an Activity context.
     */
    private Context context;

    public AlarmSettingsOpener(Context context) {
        this.context = context;
    }

    public void openAlarmSettings() {
        // Each nested level runs only when the attempt above it returned false, so the nesting
        // order sets priority: alarm list, new-alarm screen, the settings action, two clock
        // packages, and finally general application settings.
        if (!tryMethod(this::openWithActionShowAlarms)) {
            if (!tryMethod(this::openWithActionSetAlarm)) {
                if (!tryMethod(this::openWithSettingsAlarmSettings)) {
                    if (!tryMethod(this::openDefaultClockApp)) {
                        if (!tryMethod(this::openSamsungClockApp)) {
                            if (!tryMethod(this::openApplicationSettings)) {
                                Toast.makeText(context, "Unable to open alarm settings.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as run() returns without an ActivityNotFoundException. Any other
     * exception is not caught here and propagates out of openAlarmSettings.
     */
    private boolean tryMethod(Runnable method) {
        try {
            method.run();
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openWithActionShowAlarms() {
        Intent alarmClockIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmClockIntent);
    }

    private void openWithActionSetAlarm() {
        Intent alarmClockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        alarmClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmClockIntent);
    }

    private void openWithSettingsAlarmSettings() {
        Intent alarmSettingsIntent = new Intent();
        alarmSettingsIntent.setAction("android.settings.ALARM_SETTINGS");
        alarmSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmSettingsIntent);
    }

    private void openDefaultClockApp() {
        // Returns null when the package has no launch intent, for example when it is not
        // installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.deskclock");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Turns the null case into the exception that tryMethod catches, so the chain moves on
            // to the next attempt.
            throw new ActivityNotFoundException("Default clock app not found");
        }
    }

    private void openSamsungClockApp() {
        Intent samsungIntent = new Intent();
        // Targets an explicit component by package and class name, so this attempt fails with
        // ActivityNotFoundException on any device where that component is absent.
        samsungIntent.setComponent(new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"));
        samsungIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(samsungIntent);
    }

    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appSettingsIntent);
    }
}
