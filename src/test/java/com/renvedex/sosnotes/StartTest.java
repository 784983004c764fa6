/*
 * Robolectric tests of the app's first start. Before each test a back camera is registered with
 * the shadow camera. One test launches ScanActivity, follows the tutorial it queues and checks
 * that a second launch goes straight to the scan screen. The other opens every activity the
 * manifest declares.
 */
package com.renvedex.sosnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import com.renvedex.sosnotes.tools.StorageTools;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs before each test, so every test starts with a back-facing camera at index 0.
	 */
	@Before
	public void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void firstLaunchShowsTheTutorialThenTheScanScreen() {
		// The storage root must already hold a "My Notes" directory before any activity is built.
		assertTrue(new File(StorageTools.rootFolder(), "My Notes").isDirectory());
		assertTrue(StorageTools.IsTmpFolder(""));

		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// Drains the started-activity queue and skips any other entries until the IntroActivity
		// intent turns up.
		Intent intro = shadowOf(scan).getNextStartedActivity();
		while (!intro.getComponent().getClassName().equals(IntroActivity.class.getName())) {
			intro = shadowOf(scan).getNextStartedActivity();
		}
		IntroActivity tutorial = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
		// Exiting the tutorial must finish it, which is what lets the next launch skip it.
		tutorial.OnClickIntroExit(null);
		assertTrue(tutorial.isFinishing());

		// On the second launch the only activity allowed to be queued is ForegroundActivity.
		ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(again).getNextStartedActivity()) != null) {
			assertEquals(ForegroundActivity.class.getName(), next.getComponent().getClassName());
		}
		assertEquals(View.VISIBLE, again.findViewById(R.id.scan_photo).getVisibility());
		// Tapping the visible scan_photo view is expected to queue CameraActivity next.
		again.findViewById(R.id.scan_photo).performClick();
		assertEquals(CameraActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		// ScanActivity is set up once before the loop, so every activity below opens after a first
		// launch has run.
		Robolectric.buildActivity(ScanActivity.class).setup();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo("com.renvedex.sosnotes", PackageManager.GET_ACTIVITIES).activities;
		// The manifest must declare exactly 21 activities, so adding or removing one means
		// changing this number.
		assertEquals(21, activities.length);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// what the screens that open these two hand them
			MainClass.getMoveDocumentActivityState().mDateCreation = new Date();
			// Every activity gets the same intent, carrying the folder name "My Notes" under
			// FOLDERNAME.
			Intent intent = new Intent().putExtra(ShareDirDropboxDialog.FOLDERNAME, "My Notes");
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Passing the class name as the message shows which activity has no content view.
			assertNotNull(info.name, activity.findViewById(android.R.id.content));
		}
	}
}
