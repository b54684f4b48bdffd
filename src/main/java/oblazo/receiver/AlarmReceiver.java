package oblazo.receiver;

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

/**
 * Class that provides functionality to receive timed messages. Defines the Actions to perform with
 * the given parameters.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static String TAG = "AlarmReceiver";
    /**
     * Both action strings are built from TAG, so senders must use the same prefix.
     */
    public static final String ALARM_ACTION = TAG + ".Action.ALARM";
    public static final String NETWORK_ALARM_ACTION = TAG + ".Action.NETWORK_ALARM";

    /**
     * Default constructor of the AlarmReceiver.
     */
    public AlarmReceiver() {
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

        String action;
        action = intent.getAction();
        if (ALARM_ACTION.equals(action)) {
            logBuilder.appendInfo("Intent: action " + intent.getAction());
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while AlarmWorker.execute runs
            // synchronously on this thread.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            AlarmWorker.execute(context);
            logBuilder.appendInfo("AlarmReceiver ok").flush();
            wakeLock.release();
        }
        if (NETWORK_ALARM_ACTION.equals(action)) {
            ComponentName serviceName = new ComponentName(context, JobService.class);
            // Job id 0 is fixed, so each schedule call replaces any pending job with that id.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            // The job runs no sooner than 30 s and no later than 60 s after scheduling.
            builder.setMinimumLatency(30000);
            builder.setOverrideDeadline(60000);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }
}
