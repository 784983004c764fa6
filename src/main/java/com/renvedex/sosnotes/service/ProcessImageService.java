package com.renvedex.sosnotes.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.renvedex.sosnotes.DocumentActivity;
import com.renvedex.sosnotes.MainClass;
import com.renvedex.sosnotes.tools.ImageProcessing;
import com.renvedex.sosnotes.tools.ImageTagsPosition;
import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.UploadDropBox;
import com.renvedex.sosnotes.tools.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns the scanned photos of a temp folder into the document PDF, one request at a time off the
 * UI thread. Each "$page_NN.jpg" photo is cut along its tags into "$_$page_NN.jpg" (the photo is
 * then deleted, so an interrupted run leaves only finished pages beside the photos left to do),
 * the pages are assembled into "<folder>/<document>.pdf", the favourite link is pointed at the PDF
 * and the temp folder removed. The result is broadcast to BookmarkActivity; on failure the temp
 * folder is kept, for restoreOldScannedDocument to send again at the next start.
 */
public class ProcessImageService extends IntentService {

	private static final String BROADCAST_ACTION = "com.renvedex.sosnotes.service";

	// photos as CameraActivity saves them, and the pages cut from them
	private static final String PAGENAME_PHOTO_START = "$page";
	private static final String PAGENAME_DONE_START = "$_$page";
	private static final String PAGENAME_DONE_PREFIX = "$_";

	// processPage results
	private static final int PAGE_READY = 0;
	private static final int PAGE_UNREADABLE = 1;
	private static final int PAGE_NOT_SAVED = 2;

	// automatic colour correction: the light level that 5% of the samples exceed becomes white
	private static final int AUTO_SAMPLE_STEP = 8;
	private static final int AUTO_WHITE_PERCENT = 5;
	private static final float AUTO_MAX_CONTRAST = 1.6f;

	public ProcessImageService() {
		super("ProcessImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String documentName = intent.getStringExtra("documentName");
		final String folderName = intent.getStringExtra("folderName");
		String tmpFolderName = intent.getStringExtra("tmpFolderName");
		int modeProcessing = intent.getIntExtra("modeProcessing", 0);
		int modeHD = intent.getIntExtra("modeHD", 0);

		boolean created = false;
		String docPath = null;
		// The folder may be gone when the same folder was sent twice
		if (documentName != null && folderName != null && tmpFolderName != null
				&& StorageTools.IsTmpFolder(tmpFolderName)) {
			if (processPages(tmpFolderName, modeProcessing, modeHD) > 0) {
				docPath = StorageTools.initFolder(folderName) + "/" + documentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
				created = DocumentActivity.CreatePdfFile(tmpFolderName, PAGENAME_DONE_START, docPath,
						(int) DocumentActivity.PAGE_WIDTH_SCALE_A4, (int) DocumentActivity.PAGE_HEIGHT_SCALE_A4);
			}
			// Nothing left to send again
			if (created || StorageTools.ListOfPagesInTmpFolder(tmpFolderName).isEmpty()) {
				StorageTools.cleanTmpFolder(tmpFolderName);
				StorageTools.deleteTmpFolder(tmpFolderName);
			}
		}

		if (created) {
			// The link pointed at the temp folder; addSymLinkFile never overwrites
			StorageTools.deleteSymLinkFile(this, folderName, documentName);
			StorageTools.addSymLinkFile(this, folderName, documentName, docPath);
		}

		Intent broadcast = new Intent(BROADCAST_ACTION);
		broadcast.putExtra("folderName", folderName);
		broadcast.putExtra("documentName", documentName);
		broadcast.putExtra("result", created ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		sendBroadcast(broadcast);

		if (created && MainClass.mDropBoxAuto == 1 && MainClass.IsDropBoxActive()
				&& Utils.connectToInternetViaWifi(this, MainClass.mSynchroWifi)) {
			final DropboxAPI<AndroidAuthSession> api = MainClass.getDropBoxAPI();
			final File file = new File(docPath);
			// An AsyncTask has to be started on the UI thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new UploadDropBox(api, folderName, documentName, file, null).execute();
				}
			});
		}
	}

	/**
	 * Cuts every photo of the folder, in name order, into its page. Returns the number of pages
	 * ready, the finished pages of an interrupted run included, or 0 when a page could not be
	 * saved: no PDF is made with a page missing. An unreadable photo is skipped.
	 */
	private int processPages(String tmpFolderName, int modeProcessing, int modeHD) {
		ArrayList<String> arPages = StorageTools.ListOfPagesInTmpFolder(tmpFolderName);
		int ready = 0;
		for (String pageName : arPages) {
			if (pageName.startsWith(PAGENAME_DONE_START)) {
				ready++;
			} else if (pageName.startsWith(PAGENAME_PHOTO_START)) {
				int result = processPage(tmpFolderName, pageName, modeProcessing, modeHD);
				if (result == PAGE_NOT_SAVED)
					return 0;
				if (result == PAGE_READY)
					ready++;
			}
		}
		return ready;
	}

	/**
	 * Saves the page of one photo, or the photo itself when its tags are not found, so that no
	 * page is lost, then deletes the photo.
	 */
	private int processPage(String tmpFolderName, String pageName, int modeProcessing, int modeHD) {
		Bitmap photo = ImageProcessing.LoadBitmapJPEG(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER, tmpFolderName, pageName);
		if (photo == null)
			return PAGE_UNREADABLE;

		Bitmap page = null;
		try {
			page = extractPage(photo, modeProcessing, modeHD);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String doneName = PAGENAME_DONE_PREFIX + pageName;
		ImageProcessing.SaveBitmapJPEG((page != null) ? page : photo, StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER,
				tmpFolderName, doneName, ImageProcessing.COMPRESS_PAGEIMAGE);
		if (page != null && !page.isRecycled())
			page.recycle();
		if (!photo.isRecycled())
			photo.recycle();

		String tmpFolder = StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER + "/" + tmpFolderName;
		File doneFile = new File(StorageTools.initFolder(tmpFolder) + "/" + doneName);
		if (doneFile.exists() && doneFile.length() > 0) {
			StorageTools.deleteFile(tmpFolder, pageName, "");
			return PAGE_READY;
		}
		// a partly written page would be taken as finished
		doneFile.delete();
		return PAGE_NOT_SAVED;
	}

	/**
	 * The page inside the tags of the photo, straightened, in A4 proportions, without the pink of
	 * the tags, and colour corrected in mode 2; null when the tags are not found.
	 */
	private Bitmap extractPage(Bitmap photo, int modeProcessing, int modeHD) {
		boolean hdMode = (modeHD == 1);
		ImageTagsPosition tags = new ImageTagsPosition();
		if (!ImageProcessing.processIsFoundTheTags(photo, tags, hdMode))
			return null;

		int width = hdMode ? ImageProcessing.CAM5MPIXELS_WIDTH_SCALE : ImageProcessing.CAM3MPIXELS_WIDTH_SCALE;
		int height = Math.round(width * DocumentActivity.PAGE_HEIGHT_SCALE_A4 / DocumentActivity.PAGE_WIDTH_SCALE_A4);
		Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		page.setDensity(Bitmap.DENSITY_NONE);
		if (!ImageProcessing.processExtractThePageWithTagsAndPinkRemove(photo, page, true, tags, false)) {
			page.recycle();
			return null;
		}

		if (modeProcessing == 2) {
			Bitmap corrected = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			corrected.setDensity(Bitmap.DENSITY_NONE);
			if (ImageProcessing.processConstrastAndBrightness(page, corrected, false, autoContrast(page), 0)) {
				page.recycle();
				page = corrected;
			} else {
				corrected.recycle();
			}
		}
		return page;
	}

	/**
	 * Contrast that stretches the paper to white: the light level that AUTO_WHITE_PERCENT of the
	 * sampled pixels exceed goes to 255, by at most AUTO_MAX_CONTRAST.
	 */
	private static float autoContrast(Bitmap page) {
		int width = page.getWidth();
		int height = page.getHeight();
		int[] histogram = new int[256];
		int[] row = new int[width];
		int samples = 0;
		for (int y = 0; y < height; y += AUTO_SAMPLE_STEP) {
			page.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x += AUTO_SAMPLE_STEP) {
				int color = row[x];
				int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
				histogram[light]++;
				samples++;
			}
		}

		int limit = samples * AUTO_WHITE_PERCENT / 100;
		int white = 255;
		int above = histogram[white];
		while (white > 1 && above + histogram[white - 1] <= limit) {
			white--;
			above += histogram[white];
		}
		return Math.min(AUTO_MAX_CONTRAST, Math.max(1f, 255f / white));
	}
}
