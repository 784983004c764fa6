package com.renvedex.sosnotes;

import static com.renvedex.sosnotes.AppTestSupport.idleMain;
import static com.renvedex.sosnotes.AppTestSupport.next;
import static com.renvedex.sosnotes.AppTestSupport.startApp;
import static com.renvedex.sosnotes.AppTestSupport.waitFor;
import static com.renvedex.sosnotes.AppTestSupport.writePagePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.renvedex.sosnotes.service.ProcessImageService;
import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 (leftover scans), 2 (tutorial), 3 (splash), 15 (settings), 17 (sounds, analytics). */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	@Rule public TemporaryFolder temp = new TemporaryFolder();

	private final MainClass app = (MainClass) RuntimeEnvironment.getApplication();

	/** MainClass's statics outlive a test; a new process starts with its once-only set-ups undone. */
	@Before
	public void newProcess() {
		for (String flag : new String[] {"mInitParameters", "mRestoreOldPDF", "mInitDropBox", "mInitFaceBook"})
			ReflectionHelpers.setStaticField(MainClass.class, flag, false);
		ReflectionHelpers.setStaticField(MainClass.class, "mDBApi", null);
		ReflectionHelpers.setStaticField(MainClass.class, "mFBSession", null);
		Session.setActiveSession(null);
		System.setProperty("sosnotes.dropbox.account", "Ann Lee");
	}

	/** Leaves the next test class a process with default settings and services. */
	@After
	public void defaultsBack() {
		newProcess();
		MainClass.mOptiscanMode = MainClass.mDropBoxAuto = MainClass.mSynchroWifi = 0;
		System.clearProperty("sosnotes.dropbox.account");
		System.clearProperty("sosnotes.facebook.graph");
	}

	private ScanActivity restart() {
		newProcess();
		app.onCreate();
		return startApp();
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void cameraPictureSizes(String sizes) {
		AppTestSupport.registerBackCamera();
		Camera camera = Camera.open(0);
		camera.getParameters().set("picture-size-values", sizes);
		camera.release();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	// Job 1: scans left by an interrupted run are sent to processing again at the next start.
	@Test
	public void leftoverScansAreProcessedAgainAtStart() throws Exception {
		File tmp = new File(StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER));
		File left = new File(tmp, "$Note_03");
		writePagePhoto(new File(left, "$_$page_01.jpg"), false, Color.BLUE);
		File stray = writePagePhoto(new File(tmp, "$page_01.jpg"), true, Color.BLUE);

		ScanActivity scan = restart();
		assertFalse(stray.exists());
		Intent sent = shadowOf(scan).getNextStartedService();
		assertEquals("$Note_03", sent.getStringExtra("tmpFolderName"));
		String name = sent.getStringExtra("documentName");
		assertEquals(left.getPath(), StorageTools.destinationSymLinkFile(app, "My Notes", name));

		Robolectric.buildIntentService(ProcessImageService.class, sent).create().handleIntent();
		assertTrue(new File(StorageTools.initFolder("My Notes"), name + ".pdf").isFile());
		assertFalse(left.exists());
	}

	// Job 2: nine pages turned by swipes, the page's dot marked; a swipe past the last page leaves.
	@Test
	public void tutorialPagesTurnBySwipesAndTheLastSwipeLeaves() {
		ScanActivity scan = startApp();
		scan.OnClickInfo(null);
		IntroActivity intro = next(scan, IntroActivity.class);
		LinearLayout dots = intro.findViewById(R.id.intro_dots);
		for (int page = 1; page <= 9; page++) {
			for (int d = 0; d < 9; d++) {
				int drawn = shadowOf(dots.getChildAt(d).getBackground()).getCreatedFromResId();
				assertEquals(d == page - 1 ? R.drawable.circle_black : R.drawable.circle_white, drawn);
			}
			assertEquals(page == 1 ? View.GONE : View.VISIBLE, intro.findViewById(R.id.intro_text).getVisibility());
			assertFalse(intro.isFinishing());
			swipe(intro, 500, 100);
		}
		assertTrue(intro.isFinishing());
		assertEquals(MainClass.ActivityMode.SCAN_ACTIVITY, MainClass.mLastActivity);
	}

	private static void swipe(IntroActivity intro, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		intro.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		intro.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		intro.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void tutorialSwipesBackAndIgnoresShortMovesAndBackLeaves() {
		MainClass.mLastActivity = MainClass.ActivityMode.INTRO_ACTIVITY;
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		TextView text = intro.findViewById(R.id.intro_text);
		swipe(intro, 100, 500); // back on the first page: stays
		assertEquals(View.GONE, text.getVisibility());
		swipe(intro, 500, 100);
		assertEquals(intro.getString(R.string.intro_msg_02), text.getText().toString());
		swipe(intro, 300, 250); // too short
		assertEquals(intro.getString(R.string.intro_msg_02), text.getText().toString());
		swipe(intro, 100, 500);
		assertEquals(View.GONE, text.getVisibility());
		intro.onBackPressed();
		assertTrue(intro.isFinishing());
		assertEquals(MainClass.ActivityMode.SCAN_ACTIVITY, MainClass.mLastActivity);
	}

	// Job 3: back from the background, the splash shows and closes itself after 1.5 s.
	@Test
	public void comingBackFromTheBackgroundShowsTheSplashForOneAndAHalfSeconds() {
		AppTestSupport.registerBackCamera();
		MainClass.mLastActivity = MainClass.ActivityMode.SCAN_ACTIVITY;
		ActivityController<ScanActivity> home = Robolectric.buildActivity(ScanActivity.class).setup();
		ScanActivity scan = home.get();
		while (shadowOf(scan).getNextStartedActivity() != null); // the splash of the first start
		ActivityController<SettingsActivity> settings = openSettings(scan);
		assertNull(shadowOf(scan).getNextStartedActivity()); // opened from a shown screen: no splash

		settings.pause().stop();
		home.pause().stop();
		home.restart().resume();
		ForegroundActivity splash = next(scan, ForegroundActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
	}

	private static ActivityController<SettingsActivity> openSettings(ScanActivity scan) {
		scan.OnClickSettings(null);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
	}

	// Job 15: colour, HD (5 MP camera) and sound toggles change their labels and are kept across runs.
	@Test
	public void settingsTogglesChangeTheirLabelsAndAreKeptAcrossARestart() {
		cameraPictureSizes("640x480,3264x2448");
		SettingsActivity settings = openSettings(startApp()).get();
		assertEquals("Automatic colour correction: off", text(settings, R.id.settings_optiscan_1));
		assertEquals("HD mode: on", text(settings, R.id.settings_optiscan_2));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_sound).getVisibility());
		settings.OnClickColorAuto(null);
		settings.OnClickResolution(null);
		settings.OnClickSound(null);
		for (int run = 0; run < 2; run++) {
			assertEquals("Automatic colour correction: on", text(settings, R.id.settings_optiscan_1));
			assertEquals("HD mode: off", text(settings, R.id.settings_optiscan_2));
			assertEquals(View.GONE, settings.findViewById(R.id.settings_sound).getVisibility());
			settings = openSettings(restart()).get();
		}
	}

	// Job 15: Dropbox sign-in shows the account and opens Facebook, whose groups are counted; sign-out clears both.
	@Test
	public void dropboxSignInUnlocksFacebookAndSignOutClearsBoth() throws Exception {
		File graph = temp.newFile("graph.json");
		Files.writeString(graph.toPath(), "{\"me\":{\"id\":\"1\",\"name\":\"Ann\"},"
				+ "\"1/groups\":{\"data\":[{\"id\":\"10\",\"name\":\"A\"},{\"id\":\"11\",\"name\":\"B\"}]}}");
		System.setProperty("sosnotes.facebook.graph", graph.getPath());
		ActivityController<SettingsActivity> controller = openSettings(startApp());
		SettingsActivity settings = controller.get();

		settings.OnClickFacebook(null);
		Intent alert = shadowOf(settings).getNextStartedActivity();
		assertEquals(settings.getString(R.string.alert_active_dropbox), alert.getStringExtra("comment"));

		settings.OnClickDropbox(null);
		controller.pause().resume(); // back from the sign-in page
		waitFor(() -> text(settings, R.id.settings_dropbox_1).equals("Connected as Ann Lee"));
		assertTrue(((View) settings.findViewById(R.id.settings_dropbox_3).getParent()).isEnabled());

		settings.OnClickFacebook(null);
		waitFor(() -> text(settings, R.id.settings_facebook_3).equals("2 groups available"));
		assertEquals("Connected as Ann", text(settings, R.id.settings_facebook_1));

		settings.OnClickDropbox(null);
		assertEquals("Connect to Dropbox", text(settings, R.id.settings_dropbox_1));
		assertEquals("Connect to Facebook", text(settings, R.id.settings_facebook_1));
		assertEquals("No group", text(settings, R.id.settings_facebook_3));
		assertFalse(MainClass.IsDropBoxActive() || MainClass.IsFacebookActive());
	}

	// Job 15: the Dropbox link and its options are kept; Wi-Fi only refuses a mobile network; help intents.
	@Test
	public void dropboxOptionsAreKeptAndWifiOnlyRefusesAMobileNetwork() throws Exception {
		ActivityController<SettingsActivity> controller = openSettings(startApp());
		controller.get().OnClickDropbox(null);
		controller.pause().resume();
		waitFor(() -> MainClass.mDropBoxLogin.equals("Ann Lee"));
		controller.get().OnClickDropboxAuto(null);
		controller.get().OnClickDropboxWifi(null);

		SettingsActivity settings = openSettings(restart()).get();
		assertEquals("Connected as Ann Lee", text(settings, R.id.settings_dropbox_1));
		assertEquals("Automatic upload: on", text(settings, R.id.settings_dropbox_3));
		assertEquals("Upload over Wi-Fi only: on", text(settings, R.id.settings_dropbox_5));

		network(ConnectivityManager.TYPE_MOBILE);
		settings.OnClickWebSite(null);
		Intent refused = shadowOf(settings).getNextStartedActivity();
		assertEquals(settings.getString(R.string.document_connectivityfailed_wifi), refused.getStringExtra("comment"));
		network(ConnectivityManager.TYPE_WIFI);
		settings.OnClickWebSite(null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		settings.OnClickContact(null);
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support.en@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void hdNeedsAFourThirdsBackCameraOfFiveMegapixels() {
		String[] sizes = {"2592x1944", "1944x2592", "4128x2322", "2480x1860", "1280x960,640x480"};
		boolean[] hd = {true, true, false, false, false};
		for (int i = 0; i < sizes.length; i++) {
			cameraPictureSizes(sizes[i]);
			assertEquals(sizes[i], hd[i], MainClass.is5Mpixels());
		}
		SettingsActivity settings = openSettings(startApp()).get();
		assertEquals(0, MainClass.mOptiscanHD);
		settings.OnClickResolution(null);
		assertEquals("HD mode: off", text(settings, R.id.settings_optiscan_2));
	}

	// Job 17: button sounds play while sound is on, not once it is off; screen and event hits are sent.
	@Test
	public void soundsPlayWhileSoundIsOnAndHitsReachAnalytics() throws Exception {
		List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ScanActivity scan = startApp();
		scan.OnClickCamera(null);
		SettingsActivity settings = openSettings(scan).get();
		settings.OnClickSound(null); // off, with its own click
		settings.OnClickContact(null);
		settings.OnClickBookmark(null);
		waitFor(() -> players.size() >= 3 && players.get(2).getState() == ShadowMediaPlayer.State.END);
		Thread.sleep(100); // time for a sound after the sound went off
		idleMain();
		List<Integer> played = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			assertTrue(p.getCurrentPositionRaw() >= 100); // played to its end
			played.add(p.getSourceResId());
		}
		assertEquals(List.of(R.raw.button1, R.raw.button3, R.raw.button2), played);

		String hits = ShadowLog.getLogsForTag("GAv3").toString();
		assertTrue(hits, hits.contains("&cd=camera, &t=appview"));
		assertTrue(hits, hits.contains("&ea=help, &ec=android, &el=support"));
	}

	@Test
	public void favouritesOfADayOrMoreAreDropped() {
		long now = System.currentTimeMillis(), hour = 3600_000L;
		String[] names = {"Old", "Fresh", "Ahead"};
		long[] ages = {25 * hour, 23 * hour, -36 * hour};
		for (int i = 0; i < names.length; i++) {
			StorageTools.addSymLinkFile(app, "My Notes", names[i], "x");
			new File(StorageTools.initPrivateFolder(app, "favorites"), "My Notes." + names[i] + ".sym").setLastModified(now - ages[i]);
		}
		List<String> kept = new ArrayList<>();
		for (FileRecord r : StorageTools.listOfBookmarkOf3Days(app))
			kept.add(r.mfilename);
		assertEquals(List.of("Fresh", "Ahead"), kept);
		assertFalse(StorageTools.IsSymLinkFile(app, "My Notes", "Old"));
		assertEquals(-1, Utils.getSignedDiffInDays(new Date(now), new Date(now - 36 * hour)));
	}

	@Test
	public void leavingTheAppEmptiesTheTempFoldersOfTheScansAndOfThePdfLibrary() throws Exception {
		startApp();
		File pdfTemp = new File(com.radaee.pdf.Global.tmp_path, "render.tmp");
		assertTrue(pdfTemp.createNewFile());
		File photo = writePagePhoto(new File(StorageTools.initFolder(".tmp"), "$page_01.jpg"), true, Color.BLUE);
		app.onTerminate();
		assertFalse(pdfTemp.exists() || photo.exists());
	}
}
