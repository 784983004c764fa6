package com.renvedex.sosnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start (README): runs the app as its host does, under Robolectric from the manifest with
 * MainClass as the Application. The example plays only the host's part: it registers a back camera,
 * launches ScanActivity, follows the tutorial that a first launch opens, and saves a picture of each
 * screen that shows to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);

		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(scan).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(IntroActivity.class.getName())) {
				IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
				save(intro, "target/start-intro.png");
				intro.OnClickIntroExit(null);
			}
		}
		save(scan, "target/start-scan.png");
	}

	static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
