/*
 * Arms two repeating alarms that broadcast back to this receiver, and handles them when they fire.
 * When the hourly alarm fires, AlarmWorker runs under a partial wake lock. The network alarm is
 * armed only when PushPreferences has network events enabled with a positive interval; when it
 * fires, it schedules a JobService job to run between 30 and 60 seconds later. Nothing starts
 * until schedule is called.
 */
package oblazo.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.support.LogBuilder;
import jobs.JobService;
import obvilix.AlarmWorker;
import obvilix.PushPreferences;

/**
 * Class that provides functionality to receive timed messages. Defines the Actions to perform with
 * the given parameters.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static String TAG = "AlarmReceiver";
    /**
     * Built from TAG when the class loads, giving "AlarmReceiver.Action.ALARM"; the network action
     * is built the same way.
     */
    public static final String ALARM_ACTION = TAG + ".Action.ALARM";
    public static final String NETWORK_ALARM_ACTION = TAG + ".Action.NETWORK_ALARM";

    /**
     * Default constructor of the AlarmReceiver.
     */
    public AlarmReceiver() {
    }

    /**
     * Arms the hourly sync alarm and, while network events are enabled with an update interval, the
     * network alarm every that many minutes. Arming again replaces them.
     */
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, alarmIntent(context, ALARM_ACTION));
        // The long literal keeps the product in long arithmetic. For example, 15 minutes gives
        // 900000 ms, used as both the first delay and the interval.
        long networkMillis = PushPreferences.Companion.getNetworkUpdateMinutes(context) * 60000L;
        PendingIntent network = alarmIntent(context, NETWORK_ALARM_ACTION);
        if (PushPreferences.Companion.isNetworkEventsEnabled(context) && networkMillis > 0) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + networkMillis, networkMillis, network);
        } else {
            // Cancelling with an equal PendingIntent (same component, action and request code)
            // removes a network alarm armed earlier.
            alarmManager.cancel(network);
        }
    }

    private static PendingIntent alarmIntent(Context context, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
        // Both actions share request code 0, but their different actions keep the two
        // PendingIntents distinct, so re-arming one replaces only that alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * On receive the service.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogBuilder logBuilder = new LogBuilder(TAG, context);

        String action = intent.getAction();
        if (ALARM_ACTION.equals(action)) {
            logBuilder.appendInfo("Intent: action " + intent.getAction());
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock covers only the execute call; anything AlarmWorker hands off and runs
            // after returning is not covered.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            AlarmWorker.execute(context);
            logBuilder.appendInfo("AlarmReceiver ok").flush();
            wakeLock.release();
        }
        if (NETWORK_ALARM_ACTION.equals(action)) {
            ComponentName serviceName = new ComponentName(context, JobService.class);
            // Job id 0 is fixed, so each network alarm replaces any job with that id that is still
            // pending.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setMinimumLatency(30000);
            builder.setOverrideDeadline(60000);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }
}
