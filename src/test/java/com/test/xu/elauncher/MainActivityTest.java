package com.test.xu.elauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.*;
import android.content.*;
import com.test.xu.eink.EinkDeviceRunner;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(EinkDeviceRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @After
    public void cancelTask() {
        // This depends on start() having set activity, so a test that never calls it fails here
        // with a NullPointerException.
        activity.task.cancel();
    }

    private static RunningAppProcessInfo process(int importance, String... packages) {
        RunningAppProcessInfo process = new RunningAppProcessInfo();
        process.importance = importance;
        process.pkgList = packages;
        return process;
    }

    private void start(String foreground) {
        RunningTaskInfo top = new RunningTaskInfo();
        top.topActivity = new ComponentName(foreground, "Main");
        ShadowActivityManager manager = shadowOf(app.getSystemService(ActivityManager.class));
        manager.setTasks(List.of(top));
        // One process has importance 200 and one has 300 with two packages; the first test expects
        // only app.a and app.b to be cleaned.
        manager.setProcesses(List.of(process(200, "app.200"), process(300, "app.a", "app.b")));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList().toString();
    }

    @Test(timeout = 10_000)
    public void launcherInFrontCleansBackgroundAppsAndOpensTheReader() throws Exception {
        ComponentName reader = new ComponentName("com.tencent.weread.eink", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, launcher);
        start("com.test.xu.elauncher");
        // This waits until the activity has asked to start something; the 10-second timeout ends
        // the test if it never does.
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            Thread.sleep(50);
        }
        ComponentName started = shadowOf(activity).getNextStartedActivity().getComponent();
        System.out.println("Started " + started);
        assertEquals(reader, started);
        assertEquals("[Clean Apps. Package name : app.a, Clean Apps. Package name : app.b]", log("ELauncher"));
        assertEquals("com.test.xu.elauncher", activity.getForegroundActivity());
        // The runner writes command and value in hex, so this is command 0x88 sent with values 0
        // and 1, each answered with the default 1.
        assertTrue(log("EinkDevice").contains("configDisplay.88.0 = 1, configDisplay.88.1 = 1"));
        activity.onDestroy();
        // For 3.5 seconds after onDestroy, no further launch may be queued.
        Thread.sleep(3500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anotherAppInFrontIsLeftAlone() throws Exception {
        start("com.other.app");
        // A fixed wait is used because nothing can be polled for when the expected log stays
        // empty.
        Thread.sleep(1500);
        assertEquals("[]", log("ELauncher"));
    }

    @Test(timeout = 10_000)
    public void missingReaderIsLoggedAndNotStarted() throws Exception {
        start("com.test.xu.elauncher");
        // No reader activity is registered in this test, so the lookup fails and only the log line
        // appears.
        while (!log("ELauncher").contains("unknown package!!!")) {
            Thread.sleep(50);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
