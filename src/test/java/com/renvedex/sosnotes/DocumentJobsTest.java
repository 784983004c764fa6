/*
 * Drives the app's document screens through Robolectric the way a user would: each test builds a
 * PDF with AppTestSupport.makeDocument, reaches it from the scan screen through the bookmark list,
 * then presses buttons and checks the screen's pixels, the PDF as PDFBox renders it, or the files
 * the Dropbox and Facebook paths write. Dialogs are activities here, so every press goes through
 * reply, which hands the dialog's result back to its opener before next looks up the following
 * dialog. Setup points the Dropbox root and the Facebook graph at files in a temporary folder
 * through system properties. Teardown unlinks and closes both sessions so MainClass's static state
 * does not carry into the next test.
 */
package com.renvedex.sosnotes;

import static com.renvedex.sosnotes.AppTestSupport.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 11-14, 16: view, contrast, move, share and post a document. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
	/**
	 * Holds the Dropbox root and the Facebook graph file, both removed after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ScanActivity scan;
	/**
	 * The JSON file the Facebook graph property names: facebook() seeds it and feed() reads the
	 * posts back from it.
	 */
	private File graph;

	@Before
	public void start() throws Exception {
		scan = AppTestSupport.startApp();
		MainClass.mSynchroWifi = 0;
		// Run first as well, so a Dropbox session or Facebook login left in MainClass's statics by
		// an earlier test is dropped before this one sets its properties.
		stop();
		System.setProperty("sosnotes.dropbox.root", tmp.newFolder("dropbox").getPath());
		graph = tmp.newFile("graph.json");
		System.setProperty("sosnotes.facebook.graph", graph.getPath());
	}

	@After
	public void stop() {
		// The guard lets a test that never linked Dropbox tear down without touching its session.
		if (MainClass.IsDropBoxActive()) MainClass.getDropBoxAPI().getSession().unlink();
		MainClass.closeFacebook(scan);
		System.clearProperty("sosnotes.dropbox.root");
		System.clearProperty("sosnotes.facebook.graph");
	}

	// job 11

	@Test
	public void viewingTurnsRenderedPagesFoldsTheToolbarsAndZooms() throws Exception {
		// makeDocument inks page i with red 20 * i, so page 1 is 20 (0x14) and page 2 is 40
		// (0x28); the delta of 5 absorbs JPEG loss.
		DocumentActivity doc = open("Memo", 2).get();
		assertEquals("Page 1 of 2", pageNb(doc));
		assertEquals(0x13, red(doc), 5);   // the ink of page 1
		// Two presses on a two-page document: the second must leave it on page 2.
		doc.OnClickNextPage(null);
		doc.OnClickNextPage(null);
		assertEquals("Page 2 of 2", pageNb(doc));
		assertEquals(0x27, red(doc), 5);
		doc.OnClickPreviousPage(null);
		assertEquals(0x13, red(doc), 5);

		ImageView view = doc.findViewById(R.id.document_view);
		View header = doc.findViewById(R.id.document_linearLayoutHeader);
		int height = header.getLayoutParams().height;
		// A single tap folds the header and the toolbar to height 0; a second tap gives back the
		// saved height.
		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(0, header.getLayoutParams().height);
		assertEquals(0, doc.findViewById(R.id.document_linearLayoutToolbar).getLayoutParams().height);
		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(height, header.getLayoutParams().height);

		float fit = scale(view);
		// The second finger comes down at pointer index 1, then three moves spread both fingers
		// apart; the image matrix's x scale must grow by over 20%.
		touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE);
		assertTrue(scale(view) > fit * 1.2f);
	}

	// job 12

	@Test
	public void aContrastLevelChangesThePageAndLeavingPutsItInThePdf() throws Exception {
		DocumentActivity doc = open("Memo", 2).get();
		doc.OnClickNextPage(null);
		// Baseline blue at the centre of page 2, whose ink has blue 120.
		int blue = blue(doc);
		contrast(doc, doc::OnClickDocBrigthness);
		contrast(doc, doc::OnClickConstrast7);
		assertTrue(blue(doc) > blue + 25);
		// Leaving the screen rebuilds the PDF: page 1 keeps its blue, and only page 2 carries the
		// level chosen on it.
		doc.OnClickBackPage(null);
		assertTrue(doc.isFinishing());
		assertEquals(2, pages(pdf("Memo")));
		assertEquals(blue, pdfBlue(pdf("Memo"), 0), 5);
		assertTrue(pdfBlue(pdf("Memo"), 1) > blue + 25);
	}

	@Test
	public void theLevelsStepUpWithoutStackingAreKeptPerPageAndClosingTheBarRebuildsThePdf() throws Exception {
		DocumentActivity doc = open("Memo", 2).get();
		int blue = blue(doc);
		contrast(doc, doc::OnClickDocBrigthness);
		View.OnClickListener[] levels = {doc::OnClickConstrast1, doc::OnClickConstrast2, doc::OnClickConstrast3,
				doc::OnClickConstrast4, doc::OnClickConstrast5, doc::OnClickConstrast6, doc::OnClickConstrast7};
		// Starts at 0, so level 1 only has to give some blue; each later level must give more than
		// the one before.
		int last = 0;
		for (View.OnClickListener level : levels) {
			contrast(doc, level);
			assertTrue(blue(doc) > last);
			last = blue(doc);
		}
		// Level 2 after level 7 comes back to the baseline within 3, so a level replaces the last
		// one rather than adding to it.
		contrast(doc, doc::OnClickConstrast2);
		assertEquals(blue, blue(doc), 3);
		contrast(doc, doc::OnClickConstrast6);
		doc.OnClickNextPage(null);
		// Page 2 was never changed and shows level 2 selected, while page 1 keeps the level 6 set
		// on it.
		assertEquals(R.drawable.doc_contrast_2_sel, shown(doc, R.id.doc_contrast_2));
		doc.OnClickPreviousPage(null);
		assertEquals(R.drawable.doc_contrast_6_sel, shown(doc, R.id.doc_contrast_6));

		// Pressing brightness again closes the bar, and that alone writes page 1's level 6 into
		// the PDF; page 2 stays at baseline.
		contrast(doc, doc::OnClickDocBrigthness);
		assertEquals(View.GONE, doc.findViewById(R.id.document_colorLayoutToolbar).getVisibility());
		assertTrue(pdfBlue(pdf("Memo"), 0) > blue + 20);
		doc.OnClickNextPage(null);
		assertEquals("Page 2 of 2", pageNb(doc));
		assertEquals(0x27, red(doc), 5);
		assertEquals(blue, blue(doc), 5);
	}

	@Test
	public void turningToLandscapeWithTheBarOpenPutsItsLevelInThePdf() throws Exception {
		ActivityController<DocumentActivity> controller = open("Memo", 1);
		DocumentActivity doc = controller.get();
		int blue = blue(doc);
		contrast(doc, doc::OnClickDocBrigthness);
		contrast(doc, doc::OnClickConstrast7);
		// Recreating in landscape with the bar still open must still write level 7 into the PDF.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		assertTrue(pdfBlue(pdf("Memo"), 0) > blue + 25);
	}

	// job 13

	@Test
	public void movingRenamesAndRefilesThePdfAndItsLink() throws Exception {
		ActivityController<DocumentActivity> controller = open("Memo", 1);
		// Bytes read before the move, so the moved file can be checked to be the same PDF, not a
		// rebuilt one.
		byte[] bytes = Files.readAllBytes(pdf("Memo").toPath());
		MoveDocumentActivity move = move(controller.get(), "Minutes", "Work");
		assertEquals("Work", text(move, R.id.properties_enter_folder));
		move.OnClickMoveSave(null);
		assertTrue(move.isFinishing());
		File moved = new File(StorageTools.initFolder("Work"), "Minutes.pdf");
		assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
		assertFalse(pdf("Memo").exists());
		// The link is re-filed under Work/Minutes and points at the moved file; the old My
		// Notes/Memo link is gone.
		assertEquals(moved.getPath(), StorageTools.destinationSymLinkFile(scan, "Work", "Minutes"));
		assertFalse(StorageTools.IsSymLinkFile(scan, "My Notes", "Memo"));
		// Pausing and resuming the document screen is how it picks up the new title and the new
		// file to share.
		DocumentActivity doc = controller.pause().resume().get();
		assertEquals("Minutes", text(doc, R.id.document_title));
		assertEquals(Uri.fromFile(moved), mailed(doc));
	}

	@Test
	public void nothingMovesOntoAnExistingDocument() throws Exception {
		AppTestSupport.makeDocument("My Notes", "Other", 2);
		DocumentActivity doc = open("Memo", 1).get();
		long other = pdf("Other").length();
		// No folder is given, so this renames Memo to Other within My Notes; both files must be
		// left as they were and the state keeps Memo.
		MoveDocumentActivity move = move(doc, "Other", null);
		move.OnClickMoveSave(null);
		assertTrue(pdf("Memo").exists());
		assertEquals(other, pdf("Other").length());
		assertEquals("Memo", MainClass.getDocumentActivityState().mDocumentName);
	}

	// job 14

	@Test
	public void sharingByEmailOffersThePdfInAChooser() throws Exception {
		DocumentActivity doc = open("Memo", 1).get();
		assertEquals(Uri.fromFile(pdf("Memo")), mailed(doc));
	}

	@Test
	public void sharingByDropboxUploadsThePdfThenTellsTheSuccess() throws Exception {
		linkDropbox();
		DocumentActivity doc = open("Memo", 1).get();
		ShareDocumentDialog share = shareDialog(doc);
		// The Dropbox button only shows because linkDropbox ran before the document was opened.
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_dropbox).getVisibility());
		assertEquals(doc.getString(R.string.document_uploadsuccess), uploadAlert(doc, share, () -> {}));
		assertArrayEquals(Files.readAllBytes(pdf("Memo").toPath()), Files.readAllBytes(uploaded().toPath()));
	}

	@Test
	public void aFailedUploadOrNoConnectionGivesAnAlert() throws Exception {
		linkDropbox();
		DocumentActivity doc = open("Memo", 1).get();
		// Run after Dropbox is pressed and before the upload ends, so the upload fails.
		Runnable unlink = () -> MainClass.getDropBoxAPI().getSession().unlink();
		assertEquals(doc.getString(R.string.document_uploadfail), uploadAlert(doc, shareDialog(doc), unlink));

		// With no active network, pressing share gives the connectivity alert instead of the share
		// dialog.
		shadowOf(doc.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		doc.OnClickShareDocument(null);
		assertEquals(doc.getString(R.string.document_connectivityfailed), alert(doc));
	}

	// job 16

	@Test
	public void postingOnAGroupUploadsThePdfAndWritesItsLinkToTheGroupFeed() throws Exception {
		FacebookActivity facebook = facebook();
		ListView groups = facebook.findViewById(R.id.facebook_listView);
		// Row 0 is the user's own feed (id 1); row 1 is group 10 from the seeded graph.
		assertEquals(2, groups.getAdapter().getCount());   // the news feed, then the group
		groups.performItemClick(null, 1, 1);
		((EditText) facebook.findViewById(R.id.facebook_comment)).setText("For Monday");
		assertEquals(facebook.getString(R.string.document_uploadsuccess), post(facebook));
		JSONObject posted = feed("10").getJSONObject(0);
		assertEquals("For Monday", posted.getString("message"));
		// The post's link is the URI of the file uploaded under the Dropbox root, and only group
		// 10's feed receives it.
		assertEquals(uploaded().toURI().toString(), posted.getString("link"));
		assertEquals(0, feed("1").length());
	}

	@Test
	public void theNewsFeedIsTheDefaultAndAFailedUploadGivesTheFailureAlert() throws Exception {
		FacebookActivity facebook = facebook();
		assertEquals(facebook.getString(R.string.document_uploadsuccess), post(facebook));
		assertEquals(1, feed("1").length());
		// Unlinked Dropbox makes the second post fail, and the feed keeps its one earlier post.
		MainClass.getDropBoxAPI().getSession().unlink();
		assertEquals(facebook.getString(R.string.document_uploadfail), post(facebook));
		assertEquals(1, feed("1").length());
	}

	@Test
	public void theGroupListEmptiedOnPauseIsLaidOutEmptyUntilItsGroupsComeBack() throws Exception {
		FacebookActivity facebook = facebook();
		ListView groups = facebook.findViewById(R.id.facebook_listView);
		facebook.onPause();
		facebook.onResume();   // the groups are fetched again
		groups.layout(0, 0, groups.getWidth(), groups.getHeight() + 1);   // told nothing of its emptied rows, it throws
		// Right after resume the list is empty; waitFor then sees both rows come back from the
		// fetch.
		assertEquals(0, groups.getCount());
		AppTestSupport.waitFor(() -> groups.getCount() == 2);
	}

	// the user's way there

	private ActivityController<DocumentActivity> open(String name, int pages) throws Exception {
		AppTestSupport.makeDocument("My Notes", name, pages);
		scan.OnClickBookmark(null);
		BookmarkActivity bookmarks = next(scan, BookmarkActivity.class);
		ListView list = bookmarks.findViewById(R.id.bookmark_listView);
		// The adapter is filled off the main thread, so waitFor runs the looper until rows appear.
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row whose file name matches is clicked.
			if (((FileRecord) list.getAdapter().getItem(i)).mfilename.equals(name)) list.performItemClick(null, i, i);
		}
		Intent intent;
		// Started activities are drained until the DocumentActivity intent, skipping any others
		// the bookmark screen started.
		do intent = shadowOf(bookmarks).getNextStartedActivity();
		while (!intent.getComponent().getClassName().equals(DocumentActivity.class.getName()));
		// Returns the controller, not the activity, so tests can recreate or pause and resume it.
		return Robolectric.buildActivity(DocumentActivity.class, intent).setup();
	}

	/** Renames the document on its properties screen, and files it into a new folder when given. */
	private static MoveDocumentActivity move(DocumentActivity doc, String name, String newFolder) {
		doc.OnClickPropDocument(null);
		MoveDocumentActivity move = next(doc, MoveDocumentActivity.class);
		// Renaming goes through a ChangeDocumentDialog that enter fills in and confirms.
		move.OnClickChangeDocument(null);
		enter(move, name);
		if (newFolder != null) {
			move.OnClickChangeFolder(null);
			// Add's result must reach the move screen first; that makes it start the
			// ChangeDocumentDialog that enter then fills with the folder name.
			reply(move, next(move, ChangeFolderDialog.class), d -> d.OnClickAdd(null));
			enter(move, newFolder);
		}
		return move;
	}

	private static void enter(Activity from, String text) {
		// Takes the dialog the opener started last, so it must run after the press that starts it.
		ChangeDocumentDialog dialog = next(from, ChangeDocumentDialog.class);
		((EditText) dialog.findViewById(R.id.dialog_enter)).setText(text);
		reply(from, dialog, d -> d.OnClickOK(null));
	}

	private static ShareDocumentDialog shareDialog(DocumentActivity doc) {
		doc.OnClickShareDocument(null);
		return next(doc, ShareDocumentDialog.class);
	}

	/** Chooses e-mail in the share dialog; what the chooser offers to send. */
	private static Uri mailed(DocumentActivity doc) {
		reply(doc, shareDialog(doc), d -> d.OnClickShareEmail(null));
		Intent chooser = shadowOf(doc).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; its EXTRA_STREAM is the attached
		// file's Uri.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
	}

	private static String uploadAlert(DocumentActivity doc, ShareDocumentDialog share, Runnable then) throws Exception {
		reply(doc, share, d -> d.OnClickShareDropbox(null));
		// Runs between pressing Dropbox and finding the progress dialog, so a test can break the
		// session mid-way.
		then.run();
		ProgressDropboxDialog upload = next(doc, ProgressDropboxDialog.class);
		AppTestSupport.waitFor(upload::isFinishing);
		// No button is pressed: the finished progress dialog's result is only handed back, which
		// leads the document screen to start the alert.
		reply(doc, upload, d -> {});
		return alert(doc);
	}

	private void linkDropbox() {
		MainClass.logInDropBox(scan);
		// Without this the session is not active, as the assert checks.
		MainClass.initFinalDropBox(scan);   // as the scan screen does on resume
		assertTrue(MainClass.IsDropBoxActive());
	}

	/** Signs in to Dropbox and Facebook, opens Memo and chooses Facebook in its share dialog. */
	private FacebookActivity facebook() throws Exception {
		// Single quotes become double quotes: user 1 (Ann), one group 10 (Class), and empty feeds
		// for both.
		Files.write(graph.toPath(), ("{'me':{'id':'1','name':'Ann'},'1/groups':{'data':[{'id':'10','name':'Class'}]},"
				+ "'1/feed':{'data':[]},'10/feed':{'data':[]}}").replace('\'', '"').getBytes());
		linkDropbox();
		MainClass.openFaceBookLogUI(scan, true);
		// The groups are fetched in the background; one group name means the login has landed.
		AppTestSupport.waitFor(() -> MainClass.getFBGprName().size() == 1);
		DocumentActivity doc = open("Memo", 1).get();
		ShareDocumentDialog share = shareDialog(doc);
		assertEquals(View.VISIBLE, share.findViewById(R.id.share_facebook).getVisibility());
		reply(doc, share, d -> d.OnClickShareFacebook(null));
		FacebookActivity facebook = next(doc, FacebookActivity.class);
		// The loader hides once the screen's group list has been loaded.
		AppTestSupport.waitFor(() -> facebook.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
		return facebook;
	}

	/** Sends the post and returns the alert that tells how it went. */
	private static String post(FacebookActivity facebook) throws Exception {
		facebook.OnClickFacebookSend(null);
		ProgressFacebookDialog progress = next(facebook, ProgressFacebookDialog.class);
		AppTestSupport.waitFor(progress::isFinishing);
		reply(facebook, progress, d -> {});
		return alert(facebook);
	}

	private File uploaded() {
		// The space in My Notes is stored as an underscore under SOS_Notes in the Dropbox root.
		return new File(tmp.getRoot(), "dropbox/SOS_Notes/My_Notes/Memo.pdf");
	}

	private org.json.JSONArray feed(String id) throws Exception {
		// The file is read afresh on each call, so it shows what the posts have written since.
		return new JSONObject(new String(Files.readAllBytes(graph.toPath()))).getJSONObject(id + "/feed").getJSONArray("data");
	}

	/** Presses a dialog's button and hands its result back to the screen that opened it. */
	private static <T extends Activity> void reply(Activity from, T dialog, Consumer<T> press) {
		press.accept(dialog);
		assertTrue(dialog.isFinishing());
		// Stands in for onActivityResult with the dialog's intent, result code and data; without
		// it the opener never learns of the press.
		shadowOf(from).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private static String alert(Activity from) {
		// The alert carries its message in the comment extra.
		return next(from, AlertDialog.class).getIntent().getStringExtra("comment");
	}

	/** Presses a contrast button and waits until the page is ready again. */
	private static void contrast(DocumentActivity doc, View.OnClickListener button) throws Exception {
		button.onClick(null);
		// doc_wait is shown while the page is redrawn at the new level.
		AppTestSupport.waitFor(() -> doc.findViewById(R.id.doc_wait).getVisibility() != View.VISIBLE);
	}

	// what the screen and the PDF show

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String pageNb(DocumentActivity doc) { return text(doc, R.id.document_pagenb); }

	private static int centre(DocumentActivity doc) {
		// The 600x800 photo's ink rectangle, (150,300) to (450,500), spans its centre (300,400),
		// so the centre pixel reads the ink.
		Bitmap page = ((BitmapDrawable) ((ImageView) doc.findViewById(R.id.document_view)).getDrawable()).getBitmap();
		return page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
	}

	/**
	 * Red is bits 16 to 23 of the ARGB pixel; blue, below, is the low byte.
	 */
	private static int red(DocumentActivity doc) { return centre(doc) >> 16 & 0xff; }
	private static int blue(DocumentActivity doc) { return centre(doc) & 0xff; }

	private static int shown(DocumentActivity doc, int button) {
		// A level's button shows its _sel drawable when that level is the one chosen for the page.
		return shadowOf(((ImageView) doc.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	private static File pdf(String name) {
		return new File(StorageTools.initFolder("My Notes"), name + ".pdf");
	}

	private static int pages(File pdf) throws Exception {
		try (PDDocument d = Loader.loadPDF(pdf)) { return d.getNumberOfPages(); }
	}

	private static int pdfBlue(File pdf, int page) throws Exception {
		try (PDDocument d = Loader.loadPDF(pdf)) {
			// renderImage without a scale renders at 72 dpi; only the centre pixel's blue is read.
			java.awt.image.BufferedImage image = new PDFRenderer(d).renderImage(page);
			return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xff;
		}
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Index 0 of the 3x3 matrix is the x scale.
		return values[0];
	}

	/** One finger's tap, or two fingers moving apart (a pinch) once the second comes down. */
	private static void touch(View view, int... actions) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			// Two actions are a tap, with no spread; otherwise event i moves each finger 20 * i
			// further out, so the fingers at 140 and 160 end, after the third move, at 60 and 240.
			int spread = actions.length == 2 ? 0 : 20 * i;
			at[0].x = at[0].y = 140 - spread;
			at[1].x = at[1].y = 160 + spread;
			// The first event of a pinch has one finger down; the rest have both.
			int fingers = i == 0 || actions.length == 2 ? 1 : 2;
			// Every event shares down time t and comes 20 ms after the last.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Runs the main looper 400 ms on so delayed work the touches posted has run before the
		// caller checks.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}
}
