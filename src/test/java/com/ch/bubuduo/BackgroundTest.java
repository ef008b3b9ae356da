/*
 * Exercises the app's background work under Robolectric: the delayed initialize service, the
 * keep-alive job chain, the local and remote service pair, the notification service and its job,
 * the screen-off alarm, the daily reminder alarm and the home-key receiver. Each test starts a
 * component the way the system would. It either builds a service from the very intent the app
 * recorded as started, or calls onStartJob on a built JobService. It then reads Robolectric's
 * shadows: started-service intents, pending jobs by id, scheduled alarms, posted notifications and
 * registered receivers. Static state in NotificationNewsService and RomUtils is cleared around
 * every test so it cannot leak between tests.
 */
package com.ch.bubuduo;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.ch.bubuduo.controller.MainActivity;
import com.ch.bubuduo.receiver.HomeKeyReceiver;
import com.ch.bubuduo.service.AlarmService;
import com.ch.bubuduo.service.InitializeJobService;
import com.ch.bubuduo.service.InitializeService;
import com.ch.bubuduo.utils.RomUtils;
import com.ch.bubuduo.wakeup.KeepLiveJobService;
import com.ch.bubuduo.wakeup.LocalJobService;
import com.ch.bubuduo.wakeup.LocalService;
import com.ch.bubuduo.wakeup.NotificationNewsJobService;
import com.ch.bubuduo.wakeup.NotificationNewsService;
import com.ch.bubuduo.wakeup.RemoteJobService;
import com.ch.bubuduo.wakeup.RemoteService;
import com.ch.bubuduo.wakeup.ServiceStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background services, jobs, alarms and notifications (J61-J68, J75), each started as Android starts it. */
public class BackgroundTest extends AppTest {

    /**
     * The single Robolectric application; its shadow records the starts, bindings and receivers
     * that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this both before and after each test. It resets the static running flag and the
     * romType field that one test sets by reflection.
     */
    @Before @After
    public void freshProcess() {
        NotificationNewsService.running = false;
        ReflectionHelpers.setStaticField(RomUtils.class, "romType", null);
    }

    /**
     * Keeps only the recorded start intents whose explicit component is the given class, skipping
     * intents without a component so getClassName is never called on null. get(0) is then taken as
     * that service's first start.
     */
    private List<Intent> starts(Class<?> service) {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the class name of the JobService scheduled under the id, or null when no job is
     * pending there. This lets assertions tell which service holds which id.
     */
    private static String job(int id) {
        JobInfo job = ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        return job == null ? null : job.getService().getClassName();
    }

    @Test
    public void initializeRunsThreeSecondsAfterStartAndSchedulesTheKeepAliveJobs() {
        // Nothing has started InitializeService yet; it only appears once 3000 ms have been idled.
        assertTrue(starts(InitializeService.class).isEmpty());
        idle(3000);
        Intent init = starts(InitializeService.class).get(0);
        // Runs the service as the system would: create, then onStartCommand with flags 0 and
        // startId 1, using the app's own intent.
        Robolectric.buildService(InitializeService.class, init).create().startCommand(0, 1);

        // Waits on the last id, then checks all three. As asserted, FLAG_NOTIFICATION holds
        // KeepLiveJobService, ID_REMOTE_SERVICE holds LocalJobService and ID_NOTIFICATION_SERVICE
        // holds RemoteJobService.
        waitUntil("the keep-alive jobs", () -> job(ServiceStarter.ID_NOTIFICATION_SERVICE) != null);
        assertEquals(KeepLiveJobService.class.getName(), job(ServiceStarter.FLAG_NOTIFICATION));
        assertEquals(LocalJobService.class.getName(), job(ServiceStarter.ID_REMOTE_SERVICE));
        assertEquals(RemoteJobService.class.getName(), job(ServiceStarter.ID_NOTIFICATION_SERVICE));
        assertFalse(starts(NotificationNewsService.class).isEmpty());
    }

    @Test
    public void startRefusedSchedulesTheRetryJobWhoseRunInitializes() {
        // startService here throws the IllegalStateException Android raises for a background
        // start. The test expects InitializeService.start to fall back to scheduling
        // InitializeJobService under ID_JOB_SERVICE.
        InitializeService.start(new ContextWrapper(app) {
            @Override public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        });
        assertEquals(InitializeJobService.class.getName(), job(ServiceStarter.ID_JOB_SERVICE));

        InitializeJobService retry = Robolectric.buildService(InitializeJobService.class).create().get();
        // A true return means the job keeps working after onStartJob returns. The test then waits
        // for jobFinished before checking that the keep-alive job was scheduled.
        assertTrue(retry.onStartJob(null));
        waitUntil("the retry run finished", () -> shadowOf(retry).getIsJobFinished());
        assertEquals(KeepLiveJobService.class.getName(), job(ServiceStarter.FLAG_NOTIFICATION));
    }

    @Test
    public void keepAliveJobStartsLocalAndRemoteServicesWhichRestartEachOther() {
        Robolectric.buildService(KeepLiveJobService.class).create().get().onStartJob(null);
        // One run of the keep-alive job writes "unknown" as status in the keepalive preferences
        // and starts both LocalService and RemoteService.
        assertEquals("unknown", app.getSharedPreferences("keepalive", 0).getString("status", null));
        Intent local = starts(LocalService.class).get(0);
        Intent remote = starts(RemoteService.class).get(0);

        // Robolectric lists a bind among the started services: a restart and a rebind add two.
        Robolectric.buildService(LocalService.class, local).create().startCommand(0, 1);
        assertFalse(starts(NotificationNewsService.class).isEmpty());
        // Counted just before the disconnect, so the expected +2 covers only the restart and
        // rebind it causes.
        int remoteStarts = starts(RemoteService.class).size();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // The newest bound connection is taken as the one LocalService just made to RemoteService.
        // Disconnecting it stands for the remote side dying.
        bound.get(bound.size() - 1).onServiceDisconnected(remote.getComponent());
        assertEquals(remoteStarts + 2, starts(RemoteService.class).size());

        // The mirror case: RemoteService must restart and rebind LocalService when its connection
        // drops.
        Robolectric.buildService(RemoteService.class, remote).create().startCommand(0, 1);
        int localStarts = starts(LocalService.class).size();
        bound = shadowOf(app).getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceDisconnected(local.getComponent());
        assertEquals(localStarts + 2, starts(LocalService.class).size());
    }

    @Test
    public void localAndRemoteJobsScheduleEachOther() {
        // Each job run schedules the other. LocalJobService puts RemoteJobService under
        // ID_NOTIFICATION_SERVICE, and RemoteJobService puts LocalJobService back under
        // ID_REMOTE_SERVICE.
        Robolectric.buildService(LocalJobService.class).create().get().onStartJob(null);
        assertEquals(RemoteJobService.class.getName(), job(ServiceStarter.ID_NOTIFICATION_SERVICE));
        Robolectric.buildService(RemoteJobService.class).create().get().onStartJob(null);
        assertEquals(LocalJobService.class.getName(), job(ServiceStarter.ID_REMOTE_SERVICE));
    }

    @Test
    public void notificationServiceRunsAndRestartsWhenDestroyed() {
        // Launching the app is expected to start NotificationNewsService; its first recorded
        // intent is reused.
        launch();
        Intent start = starts(NotificationNewsService.class).get(0);
        ServiceController<NotificationNewsService> service = Robolectric.buildService(NotificationNewsService.class, start);
        service.create().startCommand(0, 1);
        assertTrue(NotificationNewsService.running);

        // Destroying clears the static running flag, and the service starts itself again, giving
        // exactly two recorded starts.
        service.destroy();
        assertFalse(NotificationNewsService.running);
        assertEquals(2, starts(NotificationNewsService.class).size());

        NotificationNewsJobService job = Robolectric.buildService(NotificationNewsJobService.class).create().get();
        // A job run brings the service back to running. onStopJob stops it again and reschedules
        // NotificationNewsJobService under ID_LOCAL_SERVICE.
        job.onStartJob(null);
        waitUntil("the job run finished", () -> shadowOf(job).getIsJobFinished());
        assertTrue(NotificationNewsService.running);
        job.onStopJob(null);
        assertFalse(NotificationNewsService.running);
        assertEquals(NotificationNewsJobService.class.getName(), job(ServiceStarter.ID_LOCAL_SERVICE));

        // On FuntouchOS a finished job's service is destroyed without onStopJob: its receiver goes too.
        ReflectionHelpers.setStaticField(RomUtils.class, "romType", RomUtils.RomType.FuntouchOS);
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        // Baseline count, so the job's own screen-off receiver shows as exactly one more and its
        // removal on destroy returns to the baseline.
        int screenReceivers = shadowOf(app).getReceiversForIntent(screenOff).size();
        ServiceController<NotificationNewsJobService> finished = Robolectric.buildService(NotificationNewsJobService.class).create();
        finished.get().onStartJob(null);
        waitUntil("the job run finished", () -> shadowOf(finished.get()).getIsJobFinished());
        assertEquals(screenReceivers + 1, shadowOf(app).getReceiversForIntent(screenOff).size());
        finished.destroy();
        assertEquals(screenReceivers, shadowOf(app).getReceiversForIntent(screenOff).size());
    }

    @Test
    public void onVivoScreenOffSetsTheHalfHourAlarmAndScreenOnCancelsIt() {
        // With this manufacturer set, creating the service without starting it is expected to
        // listen for screen on and off.
        ShadowBuild.setManufacturer("vivo");
        Robolectric.buildService(NotificationNewsService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int before = alarms.getScheduledAlarms().size();

        // now is taken before the broadcast, so the window from now+30 min up to now+31 min
        // absorbs the delay. For example, now=0 accepts 1 800 000 ≤ at < 1 860 000.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        // The latest trigger time among all scheduled alarms is taken as the newly set one.
        long at = alarms.getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).max().getAsLong();
        assertTrue(at >= now + 30 * 60 * 1000 && at < now + 31 * 60 * 1000);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        // Screen-on must cancel that alarm, bringing the count back to the baseline.
        assertEquals(before, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dailyAlarmPostsTheRewardReminderWhoseTapMainActivityReads() throws Exception {
        MainActivity activity = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Keeps the alarms whose PendingIntent targets AlarmService; launching is expected to
        // schedule five of them.
        List<ShadowAlarmManager.ScheduledAlarm> daily = alarms.getScheduledAlarms().stream()
                .filter(a -> AlarmService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
        assertEquals(5, daily.size());

        // Firing sends the PendingIntent, which records a start of AlarmService; that intent is
        // then run as a real start.
        alarms.fireAlarm(daily.get(0));
        Intent fired = starts(AlarmService.class).get(0);
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is picked by channel id. Sending its contentIntent must open MainActivity
        // with the int extra notification=1, which is then handed to the running activity via
        // onNewIntent.
        Notification reminder = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "bubuduo_notifycation".equals(n.getChannelId())).findFirst().get();
        reminder.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("notification", 0));
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, opened);
    }

    @Test
    public void homeKeyReachesTheListenersOtherReasonsDoNot() {
        // A one-element array, so the lambda can count calls.
        int[] pressed = {0};
        app.registerReceiver(new HomeKeyReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        HomeKeyReceiver.HomeKeyListener listener = () -> pressed[0]++;
        HomeKeyReceiver.addListener(listener);
        try {
            // Only the reason "homekey" reaches listeners; "recentapps" must leave the count at 1.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            idle(10);
            assertEquals(1, pressed[0]);
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
            idle(10);
            assertEquals(1, pressed[0]);
        } finally {
            // Listeners are static on HomeKeyReceiver; removing this one in finally keeps it from
            // counting in later tests.
            HomeKeyReceiver.removeListener(listener);
        }
    }
}
