/*
 * Keeps a stack of live activities so the app can close all of its screens and then end its
 * processes. Callers push activities with addActivity and drop them with removeActivity. finishAll
 * walks the stack from the top and finishes each entry. exit runs finishAll before
 * killAllProcesses, so activities are finished before the process goes away. The singleton and its
 * stack are shared by every caller, but only finishAll is synchronized.
 */
package cn.com.teldadex.voice.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.Stack;

public class ActivityStackManager {
	private static ActivityStackManager instance;
	private final String tag = getClass().getSimpleName();
	private Stack<Activity> activityStack = new Stack<>();

	private ActivityStackManager() {
		
	}
	
	/**
	 * 弹出栈顶Activity
	 * @return
	 */
	private Activity currentActivity() {
		Activity activity = null;
		try {
			if (!activityStack.isEmpty()) {
				activity = activityStack.pop();
			}
		} catch (Exception e) {
			Log.e(tag, "ScreenManager:currentActivity---->", e);
			return null;
		}
		return activity;
	}

	public static ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}
	
	/**
	 * 清空栈
	 */
	public synchronized void finishAll() {
		int count = activityStack.size();
		// The index is always recomputed from the current size, so each pass takes the present top
		// entry. With three activities it visits indexes 2, 1 and 0, and stops when the size
		// reaches 0 and i becomes -1.
		for (int i = count - 1; i > -1; i = count - 1) {
			//获取栈中Activity
			Activity activity = activityStack.get(i);
			//移除该Activity栈
			removeActivity(activity);
			// The entry is removed before finish is called, so the activity is already out of the
			// stack when it tears down.
			activity.finish();
			// The size is read again because removeActivity shrank the stack. Reusing the old
			// count would read past the end.
			count = activityStack.size();
		}
	}
	
	/**
	 * 退出App
	 */
	public void exit() {
		finishAll();
		killAllProcesses();
	}
	
	/**
	 * 杀死所有进程
	 */
	public void killAllProcesses() {
		// Reads AppUtils.context, so AppUtils.init must have run first, or this line throws
		// NullPointerException.
		ActivityManager am = (ActivityManager) AppUtils.context.getSystemService(Context.ACTIVITY_SERVICE);

		// On API 26 and above it first stops every running service whose package equals this app's
		// package. getRunningServices(50) returns at most 50 entries.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			List<ActivityManager.RunningServiceInfo> appServiceList = am.getRunningServices(50);
			for (ActivityManager.RunningServiceInfo runningServiceInfo : appServiceList) {
				String s = runningServiceInfo.service.getPackageName();
				if (s.equals(AppUtils.packageName)) {
					Intent intent = new Intent();
					ComponentName componentName = runningServiceInfo.service;
					intent.setComponent(componentName);
					AppUtils.context.stopService(intent);
				}

			}
		}
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			int pid = appProcess.pid;
			// The current pid is skipped here so that this process is killed last, after the
			// others.
			if (pid != android.os.Process.myPid()) {
				android.os.Process.killProcess(pid);
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
  		System.exit(0); // 退出Dalvik虚拟机
	}

	/**
	 * 移除activity栈
	 */
	public void removeActivity(Activity activity) {
		if (null != activity && activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 添加activity到栈
	 */
	public void addActivity(Activity ac) {
		// Recreates the stack if it is null, so a push never fails on a missing stack.
		if (activityStack == null) {
			activityStack = new Stack<>();
		}
		activityStack.push(ac);
	}

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }
}
