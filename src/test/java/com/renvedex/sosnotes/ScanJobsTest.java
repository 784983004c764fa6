/*
 * Exercises the scan path from camera to PDF under Robolectric. The camera screen is fed a rotated
 * page photo through a system property, then accelerometer readings and an autofocus callback, and
 * a page counts only once it is kept. The properties screen names and files the document; its
 * dialogs are opened with dialog() and answered with answer(), which share the last opened intent
 * and so must be called in that order. Saving sends a request that makePdf() runs through
 * ProcessImageService; the PDF is rendered back with PDFBox and checked pixel by pixel, and the
 * recent list is checked for its busy and finished icons. MainClass settings are set before each
 * test, and the system properties and Dropbox session are cleared after it; BusyCamera makes one
 * chosen camera call fail.
 */
package com.renvedex.sosnotes;

import static com.renvedex.sosnotes.AppTestSupport.idleMain;
import static com.renvedex.sosnotes.AppTestSupport.next;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.*;

import com.renvedex.sosnotes.controls.oxCamVideoPreview;
import com.renvedex.sosnotes.service.ProcessImageService;
import com.renvedex.sosnotes.tools.StorageTools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Scanning to PDF: the camera (job 4), naming and filing (5), the PDF (6), recent documents (7). */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/**
	 * Application context whose shadow records started services and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Every media player created during a test, gathered by the listener set below, so the
	 * finished-PDF sound can be checked.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

	@Before
	public void device() {
		// AsyncTasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		// These settings are static, so each test starts with sound alerts on, mode 0, HD off and
		// automatic upload off.
		MainClass.mSoundAlert = 1;
		MainClass.mOptiscanMode = 0;
		MainClass.mOptiscanHD = 0;
		MainClass.mDropBoxAuto = 0;
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A shadow accelerometer registered with the sensor service, so photograph() can send
		// motion readings.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void noOutsideData() {
		// Each test writes its own picture and Dropbox root; the paths must not leak into the next
		// one.
		System.clearProperty("sosnotes.camera.picture");
		System.clearProperty("sosnotes.dropbox.root");
		BusyCamera.refuses = "";
		if (MainClass.getDropBoxAPI() != null) // signed out again for the tests that follow
			MainClass.getDropBoxAPI().getSession().unlink();
	}

	/** The device's camera refusing one call, as when another app holds it or it rejects a setting. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowScanCamera {
		/**
		 * Names the one call to fail: "open", "setParameters", "setPreviewDisplay", "takePicture"
		 * or "jpeg"; any other value fails none.
		 */
		static String refuses = "";
		/**
		 * The camera last returned by open, so a test can check it was released; null when open
		 * threw.
		 */
		static Camera opened;

		@Implementation
		protected static Camera open(int id) {
			// Cleared first, so a refused open leaves null rather than the previous test's camera.
			opened = null;
			if (refuses.equals("open"))
				throw new RuntimeException("Fail to connect to camera service");
			return opened = ShadowCamera.open(id);
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters params) {
			if (refuses.equals("setParameters"))
				throw new RuntimeException("setParameters failed");
			super.setParameters(params);
		}

		@Implementation
		@Override
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (refuses.equals("setPreviewDisplay"))
				BusyCamera.<RuntimeException>raise(new java.io.IOException("setPreviewDisplay failed"));
			super.setPreviewDisplay(holder);
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (refuses.equals("takePicture"))
				throw new RuntimeException("takePicture failed");
			if (refuses.equals("jpeg")) // a picture that can't be decoded
				jpeg.onPictureTaken(new byte[0], null);
			else
				super.takePicture(shutter, raw, jpeg);
		}

		/**
		 * The type argument is erased, so the cast does nothing at run time and the checked
		 * exception leaves undeclared.
		 */
		@SuppressWarnings("unchecked")
		private static <E extends Exception> void raise(Exception e) throws E {
			throw (E) e; // the IOException that the device's setPreviewDisplay throws
		}
	}

	private static oxCamVideoPreview preview(CameraActivity cam) {
		// The camera preview is the first child of the preview layout.
		return (oxCamVideoPreview) ((FrameLayout) cam.findViewById(R.id.previewCamLayout)).getChildAt(0);
	}

	private CameraActivity openCamera() {
		ScanActivity scan = AppTestSupport.startApp();
		scan.findViewById(R.id.scan_photo).performClick();
		// Opened from the scan screen's photo button, as a user would.
		return next(scan, CameraActivity.class);
	}

	/** The user moves onto a page and holds still until the camera has focused and shot it. */
	private void photograph(CameraActivity cam, boolean withTags) throws Exception {
		// Writes the page picture, with or without its corner tags, in the given colour.
		File photo = AppTestSupport.writePagePhoto(new File(cam.getCacheDir(), "photo.jpg"), withTags, Color.rgb(30, 40, 120));
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		Matrix sensor = new Matrix(); // the camera's picture is landscape
		sensor.postRotate(-90);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Takes the 600x800 page and turns it a quarter turn, giving an 800x600 picture that
			// replaces the file at JPEG quality 95.
			Bitmap.createBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 0, 0, 600, 800, sensor, true)
					.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The file's path goes into the system property named for the camera picture, cleared
		// again after the test.
		System.setProperty("sosnotes.camera.picture", photo.getPath());
		Camera camera = preview(cam).getActiveCamera();
		// Auto focus mode, so the autofocus callback below is taken as a focus result.
		camera.getParameters().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		// The first reading has 4 on the x axis, the next nine only gravity on z; each is followed
		// by 200 ms of main-looper time, 2 s in all, for the stillness to be seen.
		for (int i = 0; i < 10; i++) { // a move, then still readings
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {(i == 0) ? 4f : 0f, 0f, 9.81f}).build());
			ShadowLooper.idleMainLooper(200, MILLISECONDS);
		}
		// A successful focus, after which the shot is taken.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Runs what the focus result posted.
		idleMain();
	}

	private PropertiesActivity scanOnePage() throws Exception {
		CameraActivity cam = openCamera();
		photograph(cam, true);
		// Ends the document after its one page and goes to the properties screen.
		cam.OnClickDocSave(null);
		return next(cam, PropertiesActivity.class);
	}

	private static String text(Activity a, int id) { // also an EditText's
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The intent of the dialog last opened by dialog(); answer() returns the result to it, so each
	 * answer() must follow its dialog().
	 */
	private Intent asked;

	/** The dialog that the screen opened last, set up from its intent. */
	private <T extends Activity> T dialog(Activity screen, Class<T> type) {
		// Takes the intent the screen started for a result and checks that it names the expected
		// dialog before building it.
		asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(type, asked).setup().get();
	}

	/** Hands the closed dialog's answer back to the screen that opened it. */
	private void answer(Activity screen, Activity dialog) {
		// A dialog that has not finished has no answer to give.
		assertTrue(dialog.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Runs the service request sent last. */
	private Intent makePdf() {
		// The service request sent on save, run here on the test thread through a built service
		// rather than started by the system.
		Intent work = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(ProcessImageService.class, work).create().handleIntent();
		// Runs main-thread work the service posted.
		idleMain();
		return work;
	}

	/** The single page of the document, as a viewer shows it. */
	private static BufferedImage render(File pdf) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			// renderImage(0) draws at scale 1, one pixel per PDF point, so the pixel positions
			// below are in points.
			return new PDFRenderer(doc).renderImage(0);
		}
	}

	private static int icon(ListView list) {
		// The resource the first row's icon was made from, to tell the busy icons from the
		// finished one.
		return shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId();
	}

	private static File tmp(String name) {
		// tmp("") is the hidden temp folder itself, whose list() counts what a scan left behind.
		return new File(StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER), name);
	}

	private static File pdf(String name) {
		// Where a PDF filed in My Notes is written.
		return new File(StorageTools.initFolder("My Notes"), name + ".pdf");
	}

	private static void assertShows(Activity a, int id, int string, Object... args) {
		// Compares with the string filled with the same arguments, e.g. camera_page with 1.
		assertEquals(a.getString(string, args), text(a, id));
	}

	@Test
	public void job4_pagesArePhotographedUntilSaved() throws Exception {
		CameraActivity cam = openCamera();
		photograph(cam, true);
		// One kept page shows page 1 and the toolbar for adding pages.
		assertShows(cam, R.id.textView1, R.string.camera_page, 1);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_linearLayoutToolbarAdd).getVisibility());
		// Attach keeps the page and goes back to the camera for the next one.
		cam.OnClickPageAttach(null);
		photograph(cam, true);
		assertShows(cam, R.id.textView1, R.string.camera_page, 2);
		// Pages are stored with two-digit numbers in the hidden temp folder.
		assertTrue(tmp("$page_01.jpg").isFile() && tmp("$page_02.jpg").isFile());

		cam.OnClickDocSave(null);
		PropertiesActivity props = next(cam, PropertiesActivity.class);
		assertEquals("2", text(props, R.id.properties_nbpage));
		// The proposed name begins with Note_.
		assertTrue(text(props, R.id.properties_enter_document).startsWith("Note_"));
	}

	@Test
	public void theCameraScreenMadeAgainShowsTheKeptPageUntilSaved() throws Exception {
		ScanActivity scan = AppTestSupport.startApp();
		scan.findViewById(R.id.scan_photo).performClick();
		Intent intent = shadowOf(scan).getNextStartedActivity();
		// Built from the photo button's intent so the same intent can make a second screen.
		ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		photograph(first.get(), true);
		first.pause().stop().destroy(); // closed by the system while in the background
		// A new screen from the same intent; the kept page comes from MainClass state, which
		// outlives the destroyed screen.
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		assertShows(cam, R.id.textView1, R.string.camera_page, 1);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_linearLayoutToolbarAdd).getVisibility());
		Camera camera = ((oxCamVideoPreview) ((FrameLayout) cam.findViewById(R.id.previewCamLayout)).getChildAt(0)).getActiveCamera();
		assertFalse(shadowOf(camera).isPreviewing()); // no tag search behind the page

		cam.OnClickDocSave(null);
		assertEquals("1", text(next(cam, PropertiesActivity.class), R.id.properties_nbpage));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatRefusesToOpenOrToBeSetUpIsLetGo() {
		ReflectionHelpers.setStaticField(MainClass.class, "mInitParameters", false); // a first start
		// Set before the app starts, so any camera opened during start is refused too.
		BusyCamera.refuses = "open";
		ScanActivity scan = AppTestSupport.startApp();
		// Each pass fails a later step of setting up the camera.
		for (String call : new String[] {"open", "setParameters", "setPreviewDisplay"}) {
			BusyCamera.refuses = call;
			scan.findViewById(R.id.scan_photo).performClick();
			CameraActivity cam = next(scan, CameraActivity.class);
			// A failed step leaves the preview without a camera, and one already opened is
			// released.
			assertNull(call, preview(cam).getActiveCamera());
			assertTrue(call, BusyCamera.opened == null || shadowOf(BusyCamera.opened).isReleased());
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aShotTheCameraRefusesIsTakenAgain() throws Exception {
		CameraActivity cam = openCamera();
		// A refused shot, then a picture that cannot be decoded; neither counts as a page.
		for (String call : new String[] {"takePicture", "jpeg"}) {
			BusyCamera.refuses = call;
			photograph(cam, true);
		}
		BusyCamera.refuses = "";
		photograph(cam, true);
		// Only the last, normal shot is kept, so the count reads page 1.
		assertShows(cam, R.id.textView1, R.string.camera_page, 1);
	}

	@Test
	public void focusWhileTheDeviceMovesLeavesOneReadinessCheckPending() {
		CameraActivity cam = openCamera();
		Camera camera = preview(cam).getActiveCamera();
		for (int i = 0; i < 3; i++) // the focus settles while the device still moves
			preview(cam).onAutoFocus(true, camera);
		// idleMain runs only what is due, so checks scheduled for later stay queued.
		idleMain();
		int checks = 0;
		// Walks the main queue's linked messages through their private fields, counting callbacks
		// declared inside CameraActivity.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == CameraActivity.class)
				checks++;
		// Repeated focus results must not stack readiness checks.
		assertEquals(1, checks);
	}

	@Test
	public void theScreenIsKeptOnOnlyWhileTheCameraShows() {
		ScanActivity scan = AppTestSupport.startApp();
		scan.findViewById(R.id.scan_photo).performClick();
		ActivityController<CameraActivity> cam = Robolectric.buildActivity(CameraActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
		// A wake lock is held while the camera shows, released on pause and taken again on resume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		cam.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		cam.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Tears the screen down so its lock is not left for later tests.
		cam.pause().stop().destroy();
	}

	@Test
	public void eachTagFrameShowsItsOwnCornersTag() {
		TagsView tags = (TagsView) ((FrameLayout) openCamera().findViewById(R.id.tagsCamLayout)).getChildAt(0);
		// Measured and laid out at exactly 400x1000 so the frame positions in the comment below
		// hold.
		tags.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		tags.layout(0, 0, 400, 1000);
		Bitmap shown = Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888);
		tags.draw(new Canvas(shown));
		// the bottom frames span 825..995 high and 2..122 (left) or 278..398 (right) wide; a tag is centred in each
		assertEquals(BitmapFactory.decodeResource(tags.getResources(), R.drawable.cam_tag3).getPixel(24, 24), shown.getPixel(62, 910));
		// The right frame, centred at x 338, shows the other tag.
		assertEquals(BitmapFactory.decodeResource(tags.getResources(), R.drawable.cam_tag4).getPixel(24, 24), shown.getPixel(338, 910));
	}

	@Test
	public void aPageIsKeptOnlyWithItsFourTagsOnTheFirstPagesPaper() throws Exception {
		CameraActivity cam = openCamera();
		photograph(cam, false);
		// A page without tags is refused with the camera error message and nothing is kept.
		assertShows(cam, R.id.textCamMessage, R.string.camera_err);
		assertEquals(0, MainClass.getCameraStateActivity().getSize());
		photograph(cam, true); // the camera tries again
		assertShows(cam, R.id.textView1, R.string.camera_page, 1);

		cam.OnClickPageAttach(null);
		MainClass.getCameraStateActivity().mlastPaperCode = 1; // as after a first page on another paper
		photograph(cam, true);
		// The new page no longer matches the first page's paper code, so it is refused and the
		// count stays at 1.
		assertShows(cam, R.id.textCamMessage, R.string.camera_err);
		assertEquals(1, MainClass.getCameraStateActivity().getSize());
	}

	@Test
	public void redoRetakesTheLastPageAndCancelDropsThemAll() throws Exception {
		CameraActivity cam = openCamera();
		photograph(cam, true);
		// Redo deletes the last page and returns to the camera toolbar without closing the screen.
		cam.OnClickPageRedo(null);
		assertFalse(tmp("$page_01.jpg").exists());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_linearLayoutToolbarCam).getVisibility());
		assertFalse(cam.isFinishing());
		photograph(cam, true);
		assertShows(cam, R.id.textView1, R.string.camera_page, 1);

		// Cancel empties the temp folder and the page list and closes the screen.
		cam.OnClickCancel(null);
		assertEquals(0, tmp("").list().length);
		assertEquals(0, MainClass.getCameraStateActivity().getSize());
		assertTrue(cam.isFinishing());
		CameraActivity empty = openCamera();
		empty.OnClickPageRedo(null); // nothing to redo: the screen closes
		assertTrue(empty.isFinishing());
	}

	@Test
	public void autoColourIsSetBeforeTheFirstPageAndWhitensThePdfWhileHdNeedsFiveMegapixels() throws Exception {
		ScanActivity scan = AppTestSupport.startApp();
		MainClass.mIs5MpixelsOver = true; // the host's camera opened below takes 800x600 at most
		scan.findViewById(R.id.scan_photo).performClick();
		CameraActivity cam = next(scan, CameraActivity.class);
		// HD stays off: the opened camera falls short of five megapixels despite the flag.
		cam.findViewById(R.id.cam_hd).performClick();
		assertEquals(0, MainClass.mOptiscanHD);
		// Auto colour sets mode 2.
		cam.findViewById(R.id.cam_auto).performClick();
		assertEquals(2, MainClass.mOptiscanMode);
		photograph(cam, true);
		cam.findViewById(R.id.cam_auto).performClick(); // locked by the first page
		assertEquals(2, MainClass.mOptiscanMode);

		cam.OnClickDocSave(null);
		PropertiesActivity props = next(cam, PropertiesActivity.class);
		props.OnClickDocSave(null);
		Intent work = makePdf();
		// The mode reaches the service with the request.
		assertEquals(2, work.getIntExtra("modeProcessing", 0));
		BufferedImage page = render(pdf(work.getStringExtra("documentName")));
		// The paper in the PDF comes out white, red above 248, where job 6 without auto colour
		// keeps it below 245.
		assertTrue(Color.red(page.getRGB(40, 400)) > 248);
	}

	@Test
	public void job5_theNewDocumentIsRenamedFiledInANewFolderAndSaved() throws Exception {
		PropertiesActivity props = scanOnePage();
		String proposed = text(props, R.id.properties_enter_document);
		// Tapping the name opens the rename dialog with the proposed name filled in.
		props.findViewById(R.id.properties_enter_document).performClick();
		ChangeDocumentDialog rename = dialog(props, ChangeDocumentDialog.class);
		assertEquals(proposed, text(rename, R.id.dialog_enter));
		((EditText) rename.findViewById(R.id.dialog_enter)).setText("Lecture 1");
		rename.OnClickOK(null);
		answer(props, rename);
		assertEquals("Lecture 1", text(props, R.id.properties_enter_document));

		props.findViewById(R.id.properties_enter_folder).performClick();
		ChangeFolderDialog folders = dialog(props, ChangeFolderDialog.class);
		// Add closes the folder list, and the properties screen then opens a name dialog for the
		// new folder.
		folders.OnClickAdd(null);
		answer(props, folders);
		ChangeDocumentDialog newFolder = dialog(props, ChangeDocumentDialog.class);
		((EditText) newFolder.findViewById(R.id.dialog_enter)).setText("Courses");
		newFolder.OnClickOK(null);
		answer(props, newFolder);
		assertEquals("Courses", text(props, R.id.properties_enter_folder));
		// The folder is made on disk as soon as it is named.
		assertTrue(StorageTools.IsFolder("Courses"));

		props.OnClickDocSave(null);
		// The save request carries the name, folder and temp folder; the page is still there since
		// the service has not run.
		Intent work = shadowOf(app).getNextStartedService();
		assertEquals("Lecture 1", work.getStringExtra("documentName"));
		assertEquals("Courses", work.getStringExtra("folderName"));
		assertTrue(tmp(work.getStringExtra("tmpFolderName") + "/$page_01.jpg").isFile());
		// The favourite link is recorded at save, before any PDF exists.
		assertTrue(StorageTools.IsSymLinkFile(app, "Courses", "Lecture 1"));
	}

	@Test
	public void anExistingFolderNameGivesAnAlertAListedFolderIsPickedAndEraseDropsTheScan() throws Exception {
		StorageTools.initFolder("Work");
		PropertiesActivity props = scanOnePage();
		props.OnClickChangeFolder(null);
		ChangeFolderDialog folders = dialog(props, ChangeFolderDialog.class);
		folders.OnClickAdd(null);
		answer(props, folders);
		ChangeDocumentDialog newFolder = dialog(props, ChangeDocumentDialog.class);
		newFolder.OnClickOK(null); // keeps the proposed "My Notes", which exists
		answer(props, newFolder);
		// A name already in use gives the add-folder error alert.
		AlertDialog alert = dialog(props, AlertDialog.class);
		assertShows(alert, R.id.dialog_comment, R.string.alert_addfoldererror);

		props.OnClickChangeFolder(null);
		folders = dialog(props, ChangeFolderDialog.class);
		ListView list = folders.findViewById(R.id.dialog_list);
		assertEquals("Work", ((TextView) list.getChildAt(1).findViewById(R.id.foldername)).getText().toString());
		// Picking a listed row sets it as the document's folder once the answer is back.
		list.performItemClick(list.getChildAt(1), 1, 1);
		answer(props, folders);
		assertEquals("Work", text(props, R.id.properties_enter_folder));

		// Erase drops the scan's pages and document name and returns to the scan screen.
		props.OnClickDocErase(null);
		assertEquals(0, tmp("").list().length);
		assertNull(MainClass.getPropertiesActivityState().mDocumentName);
		assertTrue(props.isFinishing());
		next(props, ScanActivity.class);
	}

	@Test
	public void job6_thePdfHoldsTheExtractedPageAndTheFavouritePointsAtIt() throws Exception {
		PropertiesActivity props = scanOnePage();
		props.OnClickDocSave(null);
		Intent work = makePdf();
		String name = work.getStringExtra("documentName");
		BufferedImage page = render(pdf(name));
		assertEquals(0xffffffff, page.getRGB(3, 3)); // the tag's pink is gone
		assertTrue(Color.red(page.getRGB(40, 400)) < 245); // paper, as photographed
		assertTrue(Color.blue(page.getRGB(433, 630)) > 100); // ink, in the middle
		// The favourite's link points at the new PDF.
		assertEquals(pdf(name).getPath(), StorageTools.destinationSymLinkFile(app, "My Notes", name));
		// The temp folder is removed once the PDF is made.
		assertFalse(StorageTools.IsTmpFolder(work.getStringExtra("tmpFolderName")));
		// The service reports success in the result extra of its first broadcast.
		assertEquals(Activity.RESULT_OK, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("result", 0));
	}

	@Test
	public void aScanWhosePagesAreGoneMakesNoPdfAndLeavesTheRecentList() throws Exception {
		PropertiesActivity props = scanOnePage();
		String name = text(props, R.id.properties_enter_document);
		props.OnClickDocSave(null);
		// The recent list opens after saving.
		next(props, BookmarkActivity.class);
		// The first scan's pages are deleted and its temp folder removed before the service runs.
		StorageTools.cleanFolder(".tmp/$Note_01");
		StorageTools.deleteTmpFolder("$Note_01");
		makePdf();
		assertFalse(pdf(name).exists());
		// The failed job also takes the favourite off the recent list.
		assertFalse(StorageTools.IsSymLinkFile(app, "My Notes", name));
	}

	@Test
	public void withAutoUploadOnTheNewPdfGoesToDropbox() throws Exception {
		// Dropbox root inside the app's cache.
		File cloud = new File(app.getCacheDir(), "dropbox");
		System.setProperty("sosnotes.dropbox.root", cloud.getPath());
		PropertiesActivity props = scanOnePage();
		MainClass.logInDropBox(props); // signed in as in the settings
		MainClass.initFinalDropBox(props);
		// Automatic upload turned on after sign-in.
		MainClass.mDropBoxAuto = 1;
		props.OnClickDocSave(null);
		String name = makePdf().getStringExtra("documentName");
		// The PDF is copied under SOS_Notes, with the folder's space written as an underscore.
		assertTrue(new File(cloud, "SOS_Notes/My_Notes/" + name + ".pdf").isFile());
	}

	@Test
	public void job7_theRecentListShowsTheScanBusyUntilItsPdfIsMade() throws Exception {
		PropertiesActivity props = scanOnePage();
		String name = text(props, R.id.properties_enter_document);
		props.OnClickDocSave(null);
		BookmarkActivity recent = next(props, BookmarkActivity.class);
		idleMain();
		ListView list = recent.findViewById(R.id.bookmark_listView);
		// The new document heads the list at once, before its PDF exists.
		assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.filename)).getText().toString());
		// 400 ms in, the icon is one of the two busy frames.
		ShadowLooper.idleMainLooper(400, MILLISECONDS);
		int busy = icon(list);
		assertTrue(busy == R.drawable.file_document_bookmark || busy == R.drawable.file_document_bookmark2);
		// After another 500 ms the frame has changed.
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertNotEquals("the busy icon is animated", busy, icon(list));

		// Once the PDF is made the row shows the plain document icon and the new-PDF sound plays,
		// sound alerts being on.
		makePdf();
		assertEquals(R.drawable.file_document, icon(list));
		assertTrue(sounds.stream().anyMatch(s -> s.getSourceResId() == R.raw.newpdf));
		// Tapping the row opens the document.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(name, MainClass.getDocumentActivityState().mDocumentName);
		next(recent, DocumentActivity.class);
	}

	@Test
	public void theRecentListDropsFavouritesADayOld() throws Exception {
		AppTestSupport.makeDocument("My Notes", "Old", 1);
		// Favourites are files named folder.document.sym in the app's private favorites folder.
		File old = new File(StorageTools.initPrivateFolder(app, "favorites"), "My Notes.Old.sym");
		// 26 hours back, 26 * 3600 * 1000 = 93,600,000 ms, past a day.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 26 * 3600 * 1000L));
		ScanActivity scan = AppTestSupport.startApp();
		scan.OnClickBookmark(null);
		BookmarkActivity recent = next(scan, BookmarkActivity.class);
		idleMain();
		// The list shows nothing and the old favourite file is deleted.
		assertEquals(0, ((ListView) recent.findViewById(R.id.bookmark_listView)).getAdapter().getCount());
		assertFalse(old.exists());
	}
}
