/*
 * Tests of the rules in StorageTools and ExportTool, and of the two list adapters, that the app's
 * storage builds on. Folders are listed sorted with a count of their PDFs, and documents are
 * listed without their extension. A new document name skips numbers that are already taken, and
 * deleting a document also removes its favourite link. The adapter tests build a CaseActivity as
 * host and drive the rows and the filter by hand.
 */
package com.renvedex.sosnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renvedex.sosnotes.tools.ExportTool;
import com.renvedex.sosnotes.tools.StorageTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage, name and list rules that jobs 8 to 10 rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * initFolder gives the folder to put the file in; createNewFile returns false when the file
	 * already exists, so each name may be made only once per test.
	 */
	private static void file(String folder, String name) throws Exception {
		assertTrue(new File(StorageTools.initFolder(folder), name).createNewFile());
	}

	@Test
	public void foldersAreSortedWithTheirCountsAndDocumentsArePdfsOnly() throws Exception {
		file("Work", "b.pdf");
		file("Work", "a.pdf");
		file("Box", "only.pdf");
		StringBuilder folders = new StringBuilder();
		for (FolderRecord f : StorageTools.ListOfFolders(app)) {
			folders.append(f.mfoldername).append(": ").append(f.minformation).append('|');
		}
		// Folders come sorted by name and include the "My Notes" folder with no files; a count of
		// zero keeps the singular "document".
		assertEquals("Box: 1 document|My Notes: 0 document|Work: 2 documents|", folders.toString());
		file("Work", "a.jpg");
		StringBuilder docs = new StringBuilder();
		for (FileRecord d : StorageTools.ListOfDocumentsFromFolders(app, StorageTools.ListOfFolders(app))) {
			docs.append(d.mfoldername).append('/').append(d.mfilename).append('|');
		}
		// The JPEG added to Work is not listed, and PDFs show without their extension, sorted by
		// folder and then by name.
		assertEquals("Box/only|Work/a|Work/b|", docs.toString());
	}

	@Test
	public void aNewDocumentNameSkipsNamesTakenByAPdfOrAFavouriteLink() throws Exception {
		// Default names use today's date as yyyy-MM-dd in the default locale, then a two-digit
		// counter.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		file("Work", "Note_" + day + "_01.pdf");
		StorageTools.addSymLinkFile(app, "Work", "Note_" + day + "_02", "/elsewhere");
		// In Work, _01 is taken by a PDF and _02 by a favourite link, so the next name is _03; Box
		// has neither, so it starts at _01.
		assertEquals("Note_" + day + "_03", StorageTools.newDocumentName(app, "Work"));
		assertEquals("Note_" + day + "_01", StorageTools.newDocumentName(app, "Box"));
	}

	@Test
	public void deletingADocumentTakesItsFavouriteLinkAndAMissingOneIsRefused() throws Exception {
		file("Work", "Memo.pdf");
		StorageTools.addSymLinkFile(app, "Work", "Memo", "/x/Memo.pdf");
		assertTrue(StorageTools.deleteDocument(app, "Work", "Memo"));
		assertFalse(StorageTools.IsDocumentExists("Work", "Memo") || StorageTools.IsSymLinkFile(app, "Work", "Memo"));
		// After the first delete both the PDF and the link are gone, so the second delete finds
		// nothing and returns false.
		assertFalse(StorageTools.deleteDocument(app, "Work", "Memo"));
	}

	@Test
	public void namesAreEscapedForPathsAndDropboxUrls() {
		assertEquals("My_Work_notes", ExportTool.escapeURLFilter("My Work notes"));
		// Colon, slash, dot and question mark are dropped while the spaces stay: "Trip: 2024/
		// 03.a?" becomes "Trip 2024 03a".
		assertEquals("Trip 2024 03a", ExportTool.escapePathFilter("Trip: 2024/ 03.a?"));
	}

	@Test
	public void aRecycledFolderRowShowsItsOwnCheckBoxAndLeavingEditModeBringsTheArrowsBack() {
		CaseActivity screen = Robolectric.buildActivity(CaseActivity.class).setup().get();
		ListView parent = new ListView(screen);
		ArrayList<FolderRecord> folders = new ArrayList<>(Arrays.asList(
				new FolderRecord("My Notes", "", 0), new FolderRecord("Work", "", 1)));
		ListFolderAdapter adapter = new ListFolderAdapter(app, 0, folders, "My Notes", screen);
		adapter.setEditMode(true);
		View row = adapter.getView(0, null, parent);
		// Row 0 is "My Notes", the folder given to the adapter's constructor, so its check box
		// stays invisible even in edit mode.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.checkFolder).getVisibility());
		// Reusing row 0's view for position 1 checks that the recycled view shows the check box
		// for its new position.
		row = adapter.getView(1, row, parent);
		CheckBox check = row.findViewById(R.id.checkFolder);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		assertTrue(adapter.getItemCheckMode(1));
		adapter.setEditMode(false);
		row = adapter.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.checkFolder).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.folder_next).getVisibility());
	}

	@Test
	public void anEmptySearchShowsAllAndStoppingBringsTheListBack() throws Exception {
		CaseActivity screen = Robolectric.buildActivity(CaseActivity.class).setup().get();
		ArrayList<FileRecord> files = new ArrayList<>(Arrays.asList(
				new FileRecord("Work", "Memo", "", false), new FileRecord("Box", "Plan", "", false)));
		ListFileAdapter adapter = new ListFileAdapter(app, 0, files, screen);
		adapter.startSearch();
		adapter.getFilter().filter("");
		AppTestSupport.waitFor(() -> adapter.getCount() == 2);
		adapter.getFilter().filter("an");
		// Only "Plan" contains "an", so one entry is left.
		AppTestSupport.waitFor(() -> adapter.getCount() == 1);
		adapter.stopSearch();
		// stopSearch brings back the full list at once, with no wait needed.
		assertEquals(2, adapter.getCount());
	}
}
