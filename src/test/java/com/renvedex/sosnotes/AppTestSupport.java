package com.renvedex.sosnotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;

import com.renvedex.sosnotes.service.ProcessImageService;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** What the tests share: the host's camera, a photographed page, and the app's own PDF making. */
public class AppTestSupport {

	/** The host's part: a back camera for the app to open. */
	public static void registerBackCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Starts the app from its launcher the way a later launch does (the tutorial already seen). */
	public static ScanActivity startApp() {
		registerBackCamera();
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		while (shadowOf(scan).getNextStartedActivity() != null) {
			// the splash and, on a first launch, the tutorial
		}
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;
		return scan;
	}

	/** A 3:4 JPEG of a written page, with a pink tag in each corner when withTags. */
	public static File writePagePhoto(File file, boolean withTags, int ink) throws Exception {
		Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(235, 235, 225));
		Paint paint = new Paint();
		paint.setColor(ink);
		canvas.drawRect(150, 300, 450, 500, paint);
		if (withTags) {
			paint.setColor(Color.rgb(255, 60, 200));
			canvas.drawRect(40, 40, 80, 80, paint);
			canvas.drawRect(520, 40, 560, 80, paint);
			canvas.drawRect(40, 720, 80, 760, paint);
			canvas.drawRect(520, 720, 560, 760, paint);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Makes folder/name.pdf of the given pages as the app does: photos in a temp folder, then the service. */
	public static File makeDocument(String folder, String name, int pages) throws Exception {
		String tmpFolder = StorageTools.newTmpFolder();
		String path = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolder;
		for (int i = 1; i <= pages; i++) {
			writePagePhoto(new File(path, String.format("$page_%02d.jpg", i)), true, Color.rgb(20 * i, 40, 120));
		}
		StorageTools.addSymLinkFile(RuntimeEnvironment.getApplication(), folder, name, path);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessImageService.class)
				.putExtra("documentName", name).putExtra("folderName", folder)
				.putExtra("tmpFolderName", tmpFolder).putExtra("modeProcessing", 0).putExtra("modeHD", 0);
		Robolectric.buildIntentService(ProcessImageService.class, intent).create().handleIntent();
		idleMain();
		return new File(StorageTools.initFolder(folder), name + ".pdf");
	}

	/** Runs the main looper, 10 ms at a time, until the work of background threads has landed. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs what AsyncTasks and handlers left on the main looper. */
	public static void idleMain() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets up the activity that the given one started last, of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
