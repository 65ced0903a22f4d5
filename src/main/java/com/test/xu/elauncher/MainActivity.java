/*
 * Acts as a home screen that repeatedly checks whether its own package is in front and, when it
 * is, kills background processes and then launches a fixed reader package. onCreate schedules the
 * shared TimerTask on a Timer, and onDestroy cancels that Timer. The task runs on the Timer's
 * thread and calls getForegroundActivity, cleanApps and openApp in that order.
 * getForegroundActivity relies on mctx, which onCreate sets before scheduling.
 */
package com.test.xu.elauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceControl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    private Context mctx;
    private Timer timer;

    /**
     * Looks up the package's launch intent; if the package has no launchable activity the intent
     * is null, so only an error is logged and nothing starts.
     */
    private void openApp(String name) {
        SurfaceControl.configDisplay(0x404, 0x64);
        PackageManager mManager = getPackageManager();
        SurfaceControl.configDisplay(0x404, 0x65);
        Intent intent = mManager.getLaunchIntentForPackage(name);
        if (intent == null) {
            Log.e("ELauncher","unknown package!!!");
        } else {
            startActivity(intent);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The first result becomes the first-run delay in milliseconds, and the second, times
        // 3000, becomes the period; a value of 2 would repeat every 6000 ms. Timer throws if the
        // delay is negative or the period is zero or less.
        int openDelay = SurfaceControl.configDisplay(0x404, 0x64);
        int runningTimes = SurfaceControl.configDisplay(0x404, 0x65);
        // mctx must be set before the timer starts because the task reads it through
        // getForegroundActivity.
        mctx = this;
        timer = new Timer();
        timer.scheduleAtFixedRate(task, openDelay, runningTimes * 3000);
    }

    /**
     * Returns the package name of the top activity in the most recent task, or null when the
     * running-task list is null.
     */
    public String getForegroundActivity() {
        String activity = null;
        ActivityManager mActivityManager = (ActivityManager)mctx.getSystemService(Context.ACTIVITY_SERVICE);
        
        if(mActivityManager.getRunningTasks(1) == null) {
            Log.e("ELauncher","running task is null, ams is abnormal!!!");
        } else {
            ActivityManager.RunningTaskInfo mRunningActivity = mActivityManager.getRunningTasks(1).get(0);
            if (mRunningActivity == null) {
                Log.e("ELauncher","failed to get RunningTaskInfo");
            } else {
                activity = mRunningActivity.topActivity.getPackageName();
            }
        }
        return activity;
    }

    // While this launcher is in front, clear background apps and start the reader
    TimerTask task = new TimerTask() {
        public void run() {
            // Putting the constant first means a null foreground result is just a mismatch, and
            // the task does nothing unless this launcher's own package is on top.
            if ("com.test.xu.elauncher".equals(getForegroundActivity())) {
                cleanApps();
                try {  
                    // Pauses one second on the timer thread between cleaning and launching; if the
                    // sleep is interrupted the trace is printed and the launch still happens.
                    Thread.sleep(1000);
                } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                openApp("com.tencent.weread.eink");
            }
        } 
    }; 

    @Override
    protected void onResume() {
        super.onResume();
        int keepVolumeHigh = SurfaceControl.configDisplay(0x88, 0x00);
        int lowerAfterExit = SurfaceControl.configDisplay(0x88, 0x01);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further runs of the task once the activity is gone.
        timer.cancel();
    }

    /**
     * Kills every package of each running process whose importance value is above
     * IMPORTANCE_VISIBLE, meaning less important than visible; a null process list kills nothing.
     */
    public void cleanApps() {
        int app = 0;
        ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> runningService = mActivityManager.getRunningServices(100);

        if (appList != null) {
            for(int i = 0; i < appList.size(); i++){
                ActivityManager.RunningAppProcessInfo mAppProcessInfo = appList.get(i);
                if (mAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgList = mAppProcessInfo.pkgList;
                    for (int j = 0; j < pkgList.length; j++) {
                        Log.d("ELauncher", "Clean Apps. Package name : " + pkgList[j]);
                        mActivityManager.killBackgroundProcesses(pkgList[j]);
                        app++;
                    }
                }
            } 
        }
    }
}
