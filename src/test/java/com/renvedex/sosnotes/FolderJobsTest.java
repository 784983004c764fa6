/*
 * Drives the folder screens end to end under Robolectric. The scan screen opens the folder list, a
 * tapped row opens that folder's documents, and dialogs are built from the intents the screens
 * start, with their answers handed back through reply(). Documents are made on disk first; each
 * list is then read row by row through its adapter and compared as a "name count|" string.
 * AsyncTasks run inline by default, so reloads and the share finish before each assertion; tests
 * that must hold a task back swap the executor for a list. MainClass statics, the Dropbox session
 * and the dropbox root property are shared between tests, so they are reset before and after each
 * one.
 */
package com.renvedex.sosnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 8 (folders), 9 (a folder's documents) and 10 (share a folder), from the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class FolderJobsTest {

	/**
	 * A fresh directory for each test, removed afterwards; the share tests use it as the Dropbox
	 * root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void reset() {
		// Wi-Fi-only sharing starts off; the e-mail share test turns it on to get the connectivity
		// alert on a mobile network.
		MainClass.mSynchroWifi = 0;
		// Tests that must hold tasks back replace this with a list's add and run the tasks later.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // list reloads and the share task in step
	}

	@After
	public void dropboxBack() { // the session is static: later tests start signed out
		// The temporary root is deleted after the test, so the property must not outlive it.
		System.clearProperty("sosnotes.dropbox.root");
		// There is no API object when no test signed in, hence the null check.
		if (MainClass.getDropBoxAPI() != null) MainClass.getDropBoxAPI().getSession().unlink();
	}

	@Test
	public void job8_foldersAreListedAddedAndSearchedAcross() throws Exception {
		AppTestSupport.makeDocument("Work", "Memo", 1);
		AppTestSupport.makeDocument("Work", "Plan", 2);
		ActivityController<CaseActivity> c = openCases();
		CaseActivity cases = c.get();
		ListView folders = cases.findViewById(R.id.case_listView);
		// Each row reads name, a space, the count text and a bar; My Notes is listed even with no
		// documents, and zero is written in the singular.
		assertEquals("My Notes 0 document|Work 2 documents|", rows(folders, R.id.foldername));
		addFolder(c, "Trips");
		// Trips lands between My Notes and Work, so the list stays in name order.
		assertEquals("My Notes 0 document|Trips 0 document|Work 2 documents|", rows(folders, R.id.foldername));
		// Adding a name that already exists opens the add-folder error alert instead of a second
		// row.
		addFolder(c, "Trips");
		assertEquals(cases.getString(R.string.alert_addfoldererror), text(AppTestSupport.next(cases, AlertDialog.class), R.id.dialog_comment));

		// typed into the search view, then a SEARCH intent to this singleTop screen
		cases.findViewById(R.id.searchFakeInput).performClick();
		// Search results fill a separate list from the folders.
		ListView found = cases.findViewById(R.id.case_documentsListView);
		((SearchView) cases.findViewById(R.id.searchView)).setQuery("MEM", false);
		// "MEM" finds Memo, so the search ignores case and matches part of a name.
		AppTestSupport.waitFor(() -> rows(found, R.id.filename).equals("Memo|"));
		// The screen is already open, so the SEARCH intent arrives through newIntent rather than a
		// new instance.
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "plan"));
		AppTestSupport.waitFor(() -> rows(found, R.id.filename).equals("Plan|"));
		found.performItemClick(null, 0, 0);
		// opened() gives the started screen's short class name and the folder/document the
		// document state was set to.
		assertEquals(".DocumentActivity Work/Plan", opened(cases));
	}

	@Test
	public void job8_deleteModeTakesAnEmptyFolderAtOnceAndAFullOneAfterConfirmation() throws Exception {
		File plan = AppTestSupport.makeDocument("Work", "Plan", 1);
		StorageTools.initFolder("Trips");
		ActivityController<CaseActivity> c = openCases();
		CaseActivity cases = c.get();
		ListView folders = cases.findViewById(R.id.case_listView);
		// The first press only enters delete mode and shows a checkbox on each row.
		cases.findViewById(R.id.case_delFolder).performClick();
		AppTestSupport.idleMain();
		// Rows are My Notes, Trips, Work; My Notes shows no checkbox.
		assertEquals(View.INVISIBLE, folders.getChildAt(0).findViewById(R.id.checkFolder).getVisibility());
		folders.getChildAt(1).findViewById(R.id.checkFolder).performClick();
		folders.getChildAt(2).findViewById(R.id.checkFolder).performClick();
		// The second press deletes: the empty Trips goes at once, while Work, which holds Plan,
		// waits for a confirmation.
		cases.findViewById(R.id.case_delFolder).performClick();
		assertFalse(StorageTools.IsFolder("Trips"));
		assertTrue(plan.exists());

		// One AskDialog per full folder, titled with the folder's name.
		AskDialog ask = AppTestSupport.next(cases, AskDialog.class);
		assertEquals("Work", text(ask, R.id.dialog_title));
		ask.OnClickOK(null);
		// The confirmation is passed back to the folder screen before the deletion is checked.
		reply(c, ask);
		assertFalse(plan.exists());
		// The folder's link record for Plan is gone along with the file.
		assertFalse(StorageTools.IsSymLinkFile(cases, "Work", "Plan"));
		assertEquals("My Notes 0 document|", rows(folders, R.id.foldername));
	}

	@Test
	public void job8_eachConfirmationDeletesTheFolderThatItNames() throws Exception {
		File acids = AppTestSupport.makeDocument("Chemistry", "Acids", 1);
		File optics = AppTestSupport.makeDocument("Physics", "Optics", 1);
		ActivityController<CaseActivity> c = openCases();
		CaseActivity cases = c.get();
		ListView folders = cases.findViewById(R.id.case_listView);
		cases.findViewById(R.id.case_delFolder).performClick();
		AppTestSupport.idleMain();
		folders.getChildAt(0).findViewById(R.id.checkFolder).performClick(); // Chemistry, My Notes, Physics
		// Rows 0 and 2 are Chemistry and Physics, each holding a document.
		folders.getChildAt(2).findViewById(R.id.checkFolder).performClick();
		cases.findViewById(R.id.case_delFolder).performClick();
		// Two confirmations open; their order is not assumed, so the loop picks each answer by
		// title.
		AskDialog[] asks = {AppTestSupport.next(cases, AskDialog.class), AppTestSupport.next(cases, AskDialog.class)};
		for (AskDialog ask : asks) { // Physics declined, Chemistry confirmed
			if (text(ask, R.id.dialog_title).equals("Physics")) ask.OnClickCancel(null);
			else ask.OnClickOK(null);
			reply(c, ask);
		}
		assertFalse(acids.exists());
		assertTrue(optics.exists());
		// Declining Physics leaves it and its document listed.
		assertEquals("My Notes 0 document|Physics 1 document|", rows(folders, R.id.foldername));
	}

	@Test
	public void job9_aFoldersDocumentsAreListedOpenedDeletedAndScannedInto() throws Exception {
		File memo = AppTestSupport.makeDocument("Work", "Memo", 1);
		AppTestSupport.makeDocument("Work", "Plan", 1);
		// Row 1 is Work, after My Notes.
		FolderActivity folder = openFolder(openCases().get(), 1).get();
		ListView list = folder.findViewById(R.id.folder_listView);
		assertEquals("Work", text(folder, R.id.folder_title));
		assertEquals("Memo|Plan|", rows(list, R.id.filename));
		// Position 1 is Plan, the second name in order.
		list.performItemClick(null, 1, 1);
		assertEquals(".DocumentActivity Work/Plan", opened(folder));

		// As with folders, the first press enters delete mode and the second deletes the checked
		// rows; no confirmation is asked for documents.
		folder.findViewById(R.id.folder_delDocument).performClick();
		AppTestSupport.idleMain();
		list.getChildAt(0).findViewById(R.id.checkFile).performClick();
		folder.findViewById(R.id.folder_delDocument).performClick();
		AppTestSupport.idleMain();
		assertFalse(memo.exists());
		assertFalse(StorageTools.IsSymLinkFile(folder, "Work", "Memo"));
		assertEquals("Plan|", rows(list, R.id.filename));

		// Scanning from a folder sets that folder as the one the new document will be filed in.
		folder.findViewById(R.id.folder_scanFolder).performClick();
		AppTestSupport.next(folder, CameraActivity.class);
		assertEquals("Work", MainClass.getPropertiesActivityState().mFolderName);
	}

	@Test
	public void job8_9_aRowTappedWhileTheListsReloadOpensTheRowShown() throws Exception {
		AppTestSupport.makeDocument("Work", "Plan", 1);
		ActivityController<CaseActivity> c = openCases(); // My Notes, Work
		ActivityController<FolderActivity> f = openFolder(c.get(), 1); // Plan
		// Art sorts before My Notes and Memo before Plan, so a list showing the new data would put
		// different rows at position 0.
		AppTestSupport.makeDocument("Art", "Memo", 1);
		AppTestSupport.makeDocument("Work", "Memo", 1);
		ArrayList<Runnable> reloads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(reloads::add);
		// Resuming makes both screens reload their lists; the executor now only queues that work.
		c.pause().resume();
		f.pause().resume();
		reloads.forEach(Runnable::run); // read, not yet shown
		((ListView) c.get().findViewById(R.id.case_listView)).performItemClick(null, 0, 0);
		// The tap must pick the row still on screen, My Notes, not Art from the reload read in the
		// background.
		assertEquals("My Notes", MainClass.getFolderActivityState().mFolderName);
		((ListView) f.get().findViewById(R.id.folder_listView)).performItemClick(null, 0, 0);
		// Likewise Plan, not the newly read Memo.
		assertEquals(".DocumentActivity Work/Plan", opened(f.get()));
	}

	@Test
	public void job10_cancelStopsTheShareUnderWay() throws Exception {
		// Makes the Work folder with a Plan document and points the Dropbox root at a temporary
		// folder.
		File dropbox = dropboxWithFolder("Work");
		ActivityController<FolderActivity> f = openFolder(openCases().get(), 1);
		linkDropbox(f);
		ArrayList<Runnable> tasks = new ArrayList<>();
		// The share task is held so the cancel can arrive before it runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		f.get().findViewById(R.id.folder_shareFolder).performClick();
		ShareFolderDialog confirm = AppTestSupport.next(f.get(), ShareFolderDialog.class);
		confirm.OnClickShareEmail(null);
		reply(f, confirm);
		ShareDirDropboxDialog progress = AppTestSupport.next(f.get(), ShareDirDropboxDialog.class);
		// Cancelled while the queued task has not started.
		progress.OnClickCancel(null);
		// Running it afterwards must create nothing, and the dialog ends with RESULT_CANCELED.
		tasks.forEach(Runnable::run);
		AppTestSupport.idleMain();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
		assertFalse(new File(dropbox, "SOS_Notes/Work").exists());
	}

	@Test
	public void job10_aFolderIsSharedThroughDropboxByEmail() throws Exception {
		// A name with a space, which the Dropbox folder writes with an underscore, as Work_Notes
		// below shows.
		File dropbox = dropboxWithFolder("Work Notes");
		ActivityController<FolderActivity> f = openFolder(openCases().get(), 1);
		FolderActivity folder = f.get();
		linkDropbox(f);
		MainClass.mSynchroWifi = 1;
		// With Wi-Fi-only on, a mobile network stops the share with an alert.
		network(ConnectivityManager.TYPE_MOBILE);
		folder.findViewById(R.id.folder_shareFolder).performClick();
		assertEquals(folder.getString(R.string.folder_connectivityfailed_wifi), text(AppTestSupport.next(folder, AlertDialog.class), R.id.dialog_comment));

		network(ConnectivityManager.TYPE_WIFI);
		for (int round = 0; round < 2; round++) { // the folder is created, then found
			share(f);
			// The mail goes through a chooser wrapping an ACTION_SEND whose subject is the folder
			// name.
			Intent chooser = shadowOf(folder).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND + " Work Notes", mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
			File shared = new File(dropbox, "SOS_Notes/Work_Notes");
			assertTrue(shared.isDirectory());
			// The mail text ends with a space and the shared folder's URI.
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + shared.toURI()));
		}
	}

	@Test
	public void job10_aFolderDropboxCannotMakeGivesTheFailureAlert() throws Exception {
		File dropbox = dropboxWithFolder("Work");
		assertTrue(new File(dropbox, "SOS_Notes").mkdirs());
		assertTrue(new File(dropbox, "SOS_Notes/Work").createNewFile()); // a file where the folder goes
		ActivityController<FolderActivity> f = openFolder(openCases().get(), 1);
		linkDropbox(f);
		share(f);
		// The occupied path makes the folder creation fail, which must show the upload failure
		// alert.
		assertEquals(f.get().getString(R.string.folder_uploadfail), text(AppTestSupport.next(f.get(), AlertDialog.class), R.id.dialog_comment));
	}

	private static ActivityController<CaseActivity> openCases() {
		ScanActivity scan = AppTestSupport.startApp();
		scan.OnClickCase(null);
		// The scan screen's case button starts the folder list, built here from that intent and
		// brought to resumed.
		return Robolectric.buildActivity(CaseActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
	}

	private static ActivityController<FolderActivity> openFolder(CaseActivity cases, int row) {
		((ListView) cases.findViewById(R.id.case_listView)).performItemClick(null, row, row);
		// The row index serves as both position and id.
		return Robolectric.buildActivity(FolderActivity.class, shadowOf(cases).getNextStartedActivity()).setup();
	}

	private static void addFolder(ActivityController<CaseActivity> c, String name) {
		c.get().findViewById(R.id.case_addFolder).performClick();
		// The add-folder button opens a ChangeDocumentDialog whose text field takes the name.
		ChangeDocumentDialog dialog = AppTestSupport.next(c.get(), ChangeDocumentDialog.class);
		((EditText) dialog.findViewById(R.id.dialog_enter)).setText(name);
		dialog.OnClickOK(null);
		reply(c, dialog);
	}

	private File dropboxWithFolder(String folder) throws Exception {
		// newFolder fails on a second call with the same name, so this can run only once per test.
		File dropbox = tmp.newFolder("dropbox");
		System.setProperty("sosnotes.dropbox.root", dropbox.getPath());
		AppTestSupport.makeDocument(folder, "Plan", 1);
		return dropbox;
	}

	/** Signs in as the app does: the sign-in started, then finished when the screen resumes. */
	private static void linkDropbox(ActivityController<FolderActivity> f) {
		MainClass.logInDropBox(f.get());
		f.pause().resume();
		MainClass.initFinalDropBox(f.get());
		// Fails at once if the sign-in did not finish, so the share tests never run signed out.
		assertTrue(MainClass.IsDropBoxActive());
	}

	/** Share button, e-mail in the confirmation, then the Dropbox task's answer. */
	private static void share(ActivityController<FolderActivity> f) {
		f.get().findViewById(R.id.folder_shareFolder).performClick();
		ShareFolderDialog confirm = AppTestSupport.next(f.get(), ShareFolderDialog.class);
		confirm.OnClickShareEmail(null);
		reply(f, confirm);
		ShareDirDropboxDialog progress = AppTestSupport.next(f.get(), ShareDirDropboxDialog.class);
		// Runs the posted end of the share task; the progress dialog must then be finishing.
		AppTestSupport.idleMain();
		assertTrue(progress.isFinishing());
		reply(f, progress);
	}

	/** Hands the dialog's answer back to the screen that asked, which then resumes. */
	private static void reply(ActivityController<? extends Activity> caller, Activity dialog) {
		// The result is delivered between pause and resume, the order in which a returning screen
		// gets it.
		caller.pause();
		shadowOf(caller.get()).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		caller.resume();
		// Runs what the screen posted while handling the result.
		AppTestSupport.idleMain();
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported connected, with the type chosen by the test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String opened(Activity from) {
		DocumentActivityState state = MainClass.getDocumentActivityState();
		// Example: ".DocumentActivity Work/Plan" after Plan is opened from Work.
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName() + " " + state.mFolderName + "/" + state.mDocumentName;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows as the list shows them: names, and for folders their document counts. */
	private static String rows(ListView list, int nameId) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, so rows off screen are read
			// too, straight from the adapter's data.
			View row = list.getAdapter().getView(i, null, list);
			all.append(((TextView) row.findViewById(nameId)).getText());
			// Folder rows add their count text, e.g. "Work 2 documents|"; document rows give the
			// name only, e.g. "Plan|".
			if (nameId == R.id.foldername) all.append(' ').append(((TextView) row.findViewById(R.id.information)).getText());
			all.append('|');
		}
		return all.toString();
	}
}
