package com.renvedex.sosnotes;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is on screen, by counting its started activities. BaseActivity asks
 * before its super.onStart, so the activity asking is not counted yet: the answer is true at the
 * first start and when the app comes back from the background, and false for an activity opened
 * from another one, like the splash itself.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	private static Foreground instance;

	private final Application mApplication;
	// activities between onStart and onStop
	private int mStarted = 0;
	// the last activity stopped is being recreated (rotation), so it comes straight back
	private boolean mChangingConfigurations = false;

	private Foreground(Application application) {
		mApplication = application;
	}

	/**
	 * Registers the follower once per Application. A new Application object (a new process)
	 * replaces the old follower, whose count no longer means anything.
	 */
	public static Foreground init(Application application) {
		if (instance == null || instance.mApplication != application) {
			if (instance != null)
				instance.mApplication.unregisterActivityLifecycleCallbacks(instance);
			instance = new Foreground(application);
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	public static Foreground get() {
		if (instance == null)
			throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
		return instance;
	}

	public boolean isBackground() {
		return (mStarted == 0) && !mChangingConfigurations;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mStarted++;
		mChangingConfigurations = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (mStarted > 0)
			mStarted--;
		mChangingConfigurations = activity.isChangingConfigurations();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
