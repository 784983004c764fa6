/*
 * Shows a stored PDF document one page at a time and lets the user set a contrast level for each
 * page before the document is shared or moved. The folder and document names, the current page and
 * whether the contrast bar is hidden are read from the shared DocumentActivityState and written
 * back to it, so a screen rebuilt after rotation resumes where it was. Opening the contrast bar
 * renders every page to a JPEG in a temp folder in the background. Each contrast button re-renders
 * the current page from the open PDF, applies the contrast and overwrites that page's JPEG.
 * Closing the bar, or leaving through back, share or properties, assembles the JPEGs into a new
 * PDF that replaces the document file, which is then reopened. mIsContrastUnlock works as a lock,
 * so no click starts a second job while one is running.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvedex.sosnotes.MainClass.ActivityMode;
import com.renvedex.sosnotes.imagezoom.ImageViewTouch;
import com.renvedex.sosnotes.imagezoom.ImageViewTouchBase.DisplayType;
import com.renvedex.sosnotes.state.DocumentActivityState;
import com.renvedex.sosnotes.state.FacebookActivityState;
import com.renvedex.sosnotes.state.FolderActivityState;
import com.renvedex.sosnotes.state.MoveDocumentActivityState;
import com.renvedex.sosnotes.tools.ImageProcessing;
import com.renvedex.sosnotes.tools.PDFFileStream;
import com.renvedex.sosnotes.tools.StorageTools;
import com.renvedex.sosnotes.tools.Utils;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DocumentActivity extends BaseActivity {
	private static final String TAG = "DocumentActivity";
	/**
	 * Fallback page size, used when the PDF reports a width or height under 10 units; it only
	 * matters when the display bitmap is first allocated.
	 */
	public static final float PAGE_HEIGHT_SCALE_A4 = 1260.0f;
	public static final float PAGE_WIDTH_SCALE_A4 = 866.0f;
	/**
	 * Name pattern of the cached page JPEGs: a 1-based page number padded to two digits, so page 3
	 * becomes "$$_$page_03" and is saved as that name plus ".jpg"; CreatePdfFile later collects
	 * these files by their "$$_$page" prefix.
	 */
	public static final String PAGENAME_TMP_DONE = "$$_$page_%02d";
	/**
	 * Name of the PDF assembled inside the temp folder before it is renamed over the document
	 * file.
	 */
	public static final String DEFAULT_TMPPDF_FILE = "$_$document.pdf";
	/**
	 * Slope and amplitude terms of the contrast formula in constrastUpdateOfThePage; an amplitude
	 * of 1 leaves alpha and beta unchanged.
	 */
	public static final float COR_SLOPE_CORRECTION = 1.2f;
	public static final float COR_SLOPE_CORRECTION_AMPLITUDE = 1.0f;

	/**
	 * Cleared while a background job (page extraction, contrast change or rebuild) is running, and
	 * set again in that job's onPostExecute; the click handlers return without acting while it is
	 * false.
	 */
	private boolean mIsContrastUnlock;

	private LinearLayout mToolBarHeader;
	private View mToolBarFooter;
	/**
	 * Header and footer heights saved when a single tap collapses the bars to zero height, and
	 * reset to 0 when the bars are shown again; the landscape zoom in mUpdateDocTask adds them to
	 * the view width.
	 */
	private int mCurHearderHeight;
	private int mCurFooterHeight;
	private ImageViewTouch mImageTouchView;
	private ProgressBar mWaitAnimation;
	private Matrix mMatrixView;
	/**
	 * Number of pages in the open document, refreshed each time the file is reopened.
	 */
	private int mPageNb;
	/**
	 * 1-based index of the page shown, mirrored into the shared state whenever it changes.
	 */
	private int mPage;
	/**
	 * True while the contrast bar is hidden and pages are rendered straight from the PDF; false
	 * while the bar is shown and pages are read from the temp JPEGs.
	 */
	private boolean mIsHiddenContrast;
	/**
	 * Bitmap the current page is drawn into; it is allocated once at the size of the first page
	 * rendered and reused for later pages, while displayFromCache replaces it with the decoded
	 * JPEG.
	 */
	private Bitmap mBitmapView;
	private TextView mPageNbView;
	private LinearLayout mLayoutToolbar;
	private Document mDocument;
	private PDFFileStream mStreamPDF;
	private String mPathDocument;
	private ImageButton mBrightButton;
	private ImageButton mPropButton;
	private ImageButton mShareButton;
	private String mFolderName;
	private String mDocumentName;
	/**
	 * Temp folder that holds the page JPEGs while the contrast bar is open. It is made on
	 * entering contrast mode and kept in the shared state, so a recreated screen finds it again.
	 */
	private String mTmpFolderName;
	
	/**
	 * Last-modified time and size in KiB of the document file, read when the screen is built and
	 * passed to the properties and posting screens.
	 */
	private Date mDateCreation;
	private int	mDocSize;
	
	/**
	 * Contrast level (1 to 7) chosen for each page, indexed by page number minus one; every page
	 * starts at level 2, whose button applies the value 100.
	 */
	private int[] contrastsByPage;

	/**
	 * Runs mUpdateDocTask after a delay so the zoom is recomputed once the layout has settled.
	 */
	private Handler mTimerHandler;
	private Runnable mUpdateDocTask;
	private Runnable mWaitStart;
	private Runnable mWaitStop;

	/** 
	 * Chargement de l'UI principale
	 * **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_document);
		
		// initActivity looks up views and opens the PDF, so it must run after setContentView.
		initActivity();
		
		//Charge la librairie PDF
		MainClass.LoadPdfLibrary(this);

		// Re-fits the zoom: in natural rotation it resets to scale 1; otherwise the scale is (view
		// width + saved footer and header heights) / view height, e.g. a 1280 by 720 view with
		// bars collapsed from 100 and 80 gives (1280 + 180) / 720 ≈ 2.03.
		mUpdateDocTask = new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				Display display = getWindowManager().getDefaultDisplay(); 
				int orientation = display.getRotation();
				if (orientation == Surface.ROTATION_0 ) {
					mImageTouchView.zoomTo(1.0f, 300.0f);
				} else {
					float size  = (float) mImageTouchView.getWidth() + mCurFooterHeight + mCurHearderHeight;
					float sizeW = size / mImageTouchView.getHeight();
					mImageTouchView.zoomTo(sizeW, 300.0f);
				}
			}
		};
		// Show and hide the progress spinner; run through runOnUiThread so the same runnables work
		// from any thread.
		mWaitStart = new Runnable() {
			public void run() {
				mWaitAnimation.setVisibility(View.VISIBLE);
			}
		};
		mWaitStop  = new Runnable() {
			public void run() {
				mWaitAnimation.setVisibility(View.INVISIBLE);
			}
		};

		mBrightButton = (ImageButton) findViewById(R.id.doc_brigthness);
		mPropButton = (ImageButton) findViewById(R.id.prop_document);
		mShareButton = (ImageButton) findViewById(R.id.doc_share);

		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		// Portrait (width smaller than height) enables the brightness, properties and share
		// buttons; landscape disables them and dims them to 60% alpha, and if the contrast bar was
		// open the cached JPEGs are first folded back into the PDF and the bar is marked hidden in
		// the shared state.
		if (size.x < size.y) {

			mBrightButton.setClickable(true);
			mBrightButton.setAlpha(1.0f);
			mPropButton.setClickable(true);
			mPropButton.setAlpha(1.0f);
			mShareButton.setClickable(true);
			mShareButton.setAlpha(1.0f);
		} else {
			mBrightButton.setClickable(false);
			mBrightButton.setAlpha(0.6f);
			mPropButton.setClickable(false);
			mPropButton.setAlpha(0.6f);
			mShareButton.setClickable(false);
			mShareButton.setAlpha(0.6f);
			if (!mIsHiddenContrast) {
				runOnUiThread(mWaitStart);
				mLayoutToolbar.setVisibility(View.GONE);
				// rebuiltPDFFromCache rewrites the document file and deletes the temp folder, so
				// recomposePdfDocumentFromContrastAndDisplay has to come after it to reopen the
				// new file and redraw the page.
				rebuiltPDFFromCache();
				recomposePdfDocumentFromContrastAndDisplay(mPage);
				mIsHiddenContrast = true;
				DocumentActivityState state = MainClass.getDocumentActivityState();
				state.mIsHiddenContrastBar = true;
				runOnUiThread(mWaitStop);
			}
		}
		// The handler is created here, and onResume, which Android calls after onCreate, posts to
		// it.
		mTimerHandler = new Handler();
	}

	/**
	 * Menu principal de l'UI principal
	 * **/
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/** 
	 * Appel de la mise en pause de l'activité
	 * **/
	public void onPause() {
		super.onPause();
	}
	
	/** 
	 * Appel de la réactivation de l'activité
	 * **/
	public void onResume() {
		super.onResume();
		// Names, page and bar state are read again from the shared state, so values written there
		// while this screen was paused are picked up, and the document path is rebuilt from them.
		DocumentActivityState state = MainClass.getDocumentActivityState();
		mFolderName = state.mFolderName;
		mDocumentName = state.mDocumentName;
		mPathDocument = StorageTools.initFolder(mFolderName) + "/" + mDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
		mPage = state.mPage;
		mIsHiddenContrast = state.mIsHiddenContrastBar;

		TextView pageTitle = (TextView) findViewById(R.id.document_title);
		pageTitle.setText(mDocumentName);
		LinearLayout layLayout = (LinearLayout) findViewById(R.id.document_colorLayoutToolbar);
		if (!mIsHiddenContrast) {
			layLayout.setVisibility(View.VISIBLE);
		} else {
			layLayout.setVisibility(View.GONE);
		}
		
		// mDocument stays null when the document file did not exist, and then no page is drawn.
		if (mDocument != null) {
			displayDocumentPageSync(mPage);
		}
		// The zoom fit runs 300 ms later so the view has its measured size by then.
		mTimerHandler.postDelayed(mUpdateDocTask, 300);
	}

	/** 
	 * Appel du démarrage de l'activité
	 * **/
	protected void onStart() {
		super.onStart();
	}

	/** 
	 * Appel de la destruction de l'activité
	 * **/
	protected void onDestroy() {
		super.onDestroy();

		// Releases the PDF document, its stream and the page bitmap; each is set to null so the
		// same release in OnClickBackPage is not repeated here.
		if (mDocument != null) {
			mDocument.Close();
		}
		mDocument = null;
		if (mStreamPDF != null) {
			mStreamPDF.close();
		}
		mStreamPDF = null;
		if (mBitmapView != null && !mBitmapView.isRecycled())
			mBitmapView.recycle();
		mBitmapView = null;
	}

	/** 
	 * Initialisation de l'activité
	 * **/
	private void initActivity() {
		DocumentActivityState state = MainClass.getDocumentActivityState();
		mFolderName = state.mFolderName;
		mDocumentName = state.mDocumentName;
		mPage = state.mPage;
		mIsHiddenContrast = state.mIsHiddenContrastBar;
		mTmpFolderName = state.mTmpFolderName;

		TextView pageTitle = (TextView) findViewById(R.id.document_title);
		pageTitle.setText(mDocumentName);

		mPageNbView = (TextView) findViewById(R.id.document_pagenb);
		mToolBarHeader = (LinearLayout) findViewById(R.id.document_linearLayoutHeader);
		mToolBarFooter = findViewById(R.id.document_linearLayoutToolbar);
		mWaitAnimation = (ProgressBar) findViewById(R.id.doc_wait);
		mLayoutToolbar = (LinearLayout) findViewById(R.id.document_colorLayoutToolbar);
		
		mImageTouchView = (ImageViewTouch)findViewById(R.id.document_view);
		// Single taps on the page toggle the header and footer through OnSingleTap.
		mImageTouchView.setSingleTapListener(
			new ImageViewTouch.OnImageViewTouchSingleTapListener() { 
		        public void onSingleTapConfirmed() { 
		        	OnSingleTap();
		        } 
		    } 
		);

		// The document path is folder path + "/" + name + document extension; the same formula is
		// rebuilt in several methods and in the background tasks, and all copies must agree.
		mPathDocument = StorageTools.initFolder(mFolderName) + "/" + 
				        mDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
		File docFile = new File(mPathDocument);
		if (docFile.exists()) {
			mDateCreation = new Date(docFile.lastModified());
			// Size in KiB, truncated: a 1536-byte file gives 1.
			mDocSize = (int)(docFile.length() / 1024);
			
			mDocument = new Document();
			mStreamPDF = new PDFFileStream();
			mBitmapView = null;
			if (mStreamPDF.open(mPathDocument)) {
				// OpenStream returns 0 on success; only then are the page count and the per-page
				// contrast array set up, with every page at the default level 2.
				if (mDocument.OpenStream(mStreamPDF, null) == 0) {
					mPageNb = mDocument.GetPageCount();
					contrastsByPage = new int[mPageNb];
					for(int i=0; i<mPageNb; ++i) {
						contrastsByPage[i] = 2;//Valeur par défaut
					}
				}
				else {
					mDocument.Close();
				}
			}
		}
		
		//Tracking Google Analytics
		MainClass.sendEventGoogleAnalytics("android", "read", "doc", 0);
		
		// Clicks are accepted from here on.
		mIsContrastUnlock = true;
	}
	
	/** 
	 * Chargement de la page sur l'écran
	 * **/
	protected synchronized boolean displayDocumentPageSync(int pageIndex) {
		// Renders 1-based page pageIndex into mBitmapView and shows it fit to the screen,
		// returning true when it was shown; an index outside 1..page count returns false and
		// leaves the view unchanged. Unlike displayDocumentPage it does not refresh the contrast
		// button highlight.
		boolean bFound = false;

		if (pageIndex >= 1 && pageIndex <= mDocument.GetPageCount()) {
			Page page = mDocument.GetPage(pageIndex - 1);

			// Find boundary de la page
			float width = mDocument.GetPageWidth(pageIndex - 1);
			// A width or height under 10 is treated as unknown and replaced by the A4 fallback.
			if (width < 10)
				width = PAGE_WIDTH_SCALE_A4;
			float height = mDocument.GetPageHeight(pageIndex - 1);
			if (height < 10)
				height = PAGE_HEIGHT_SCALE_A4;
			if (mBitmapView == null) {
				mBitmapView = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
				// DENSITY_NONE keeps the bitmap from being rescaled for the screen density when it
				// is drawn.
				mBitmapView.setDensity(Bitmap.DENSITY_NONE);
			}
			if (page != null) {
				// A y scale of -1 with an offset of the page height turns PDF coordinates, whose
				// origin is bottom-left, into bitmap rows counted from the top, at scale 1.
				com.radaee.pdf.Matrix matImage = new com.radaee.pdf.Matrix(1, -1, 0, mDocument.GetPageHeight(pageIndex - 1));

				page.RenderToBmp(mBitmapView, matImage);
				if (mBitmapView != null) {
					mMatrixView = new Matrix();
					// A fresh Matrix is passed each time so earlier pan and zoom are dropped; 1
					// and 5 are the scale limits handed to the view.
					mImageTouchView.setImageBitmap(mBitmapView, mMatrixView, 1, 5);
					mImageTouchView.setDisplayType(DisplayType.FIT_TO_SCREEN);

					String pageStr = getString(R.string.document_pages);
					mPageNbView.setText(String.format(pageStr, pageIndex, mDocument.GetPageCount()));
					bFound = true;
				}
				// The native matrix and page are released explicitly after each render.
				matImage.Destroy();
				page.Close();
			}
		}

		return bFound;
	}
	
	/** 
	 * Chargement de la page sur l'écran
	 * **/
	protected boolean displayDocumentPage(int pageIndex) {
		// Same render as displayDocumentPageSync, followed by updateSelectedContrastButton so the
		// highlighted contrast button follows the page; that call reads contrastsByPage[mPage -
		// 1], so mPage has to name the page already.
		boolean bFound = false;

		if (pageIndex >= 1 && pageIndex <= mDocument.GetPageCount()) {
			Page page = mDocument.GetPage(pageIndex - 1);

			// Find boundary de la page
			float width = mDocument.GetPageWidth(pageIndex - 1);
			if (width < 10)
				width = PAGE_WIDTH_SCALE_A4;
			float height = mDocument.GetPageHeight(pageIndex - 1);
			if (height < 10)
				height = PAGE_HEIGHT_SCALE_A4;
			if (mBitmapView == null) {
				mBitmapView = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
				mBitmapView.setDensity(Bitmap.DENSITY_NONE);
			}
			if (page != null) {
				com.radaee.pdf.Matrix matImage = new com.radaee.pdf.Matrix(1, -1, 0, mDocument.GetPageHeight(pageIndex - 1));

				page.RenderToBmp(mBitmapView, matImage);
				if (mBitmapView != null) {
					mMatrixView = new Matrix();
					mImageTouchView.setImageBitmap(mBitmapView, mMatrixView, 1, 5);
					mImageTouchView.setDisplayType(DisplayType.FIT_TO_SCREEN);

					String pageStr = getString(R.string.document_pages);
					mPageNbView.setText(String.format(pageStr, pageIndex, mDocument.GetPageCount()));
					
					updateSelectedContrastButton();
					bFound = true;
				}
				matImage.Destroy();
				page.Close();
			}
		}

		return bFound;
	}
	
	/**
     * Affiche la page à partir du cache du contraste
     */
	protected boolean displayFromCache(String tmpFolder, int pageIndex) {
		// Shows a page from its cached JPEG while the contrast bar is open, so contrast already
		// applied is visible. The label uses mPage, which is what the callers pass. If the JPEG
		// cannot be loaded it returns false, the view keeps its old image and mBitmapView becomes
		// null, so the next PDF render allocates a new bitmap.
		boolean bFound = false;
		// With the default locale, page 12 gives "$$_$page_12", the same name
		// ExtractPagesForConstrat wrote.
		String pageName = String.format(Locale.getDefault(), PAGENAME_TMP_DONE, pageIndex);
		mBitmapView = ImageProcessing.LoadBitmapJPEG(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER, tmpFolder, pageName + ".jpg");
		if (mBitmapView != null) {
			mMatrixView = new Matrix();
			mImageTouchView.setImageBitmap(mBitmapView, mMatrixView, 1, 5);
			mImageTouchView.setDisplayType(DisplayType.FIT_TO_SCREEN);

			String pageStr = getString(R.string.document_pages);
			mPageNbView.setText(String.format(pageStr, mPage, mDocument.GetPageCount()));
			
			updateSelectedContrastButton();
			bFound = true;
		}
		
		return bFound;
	}
	
	/**
     * Affiche le bouton du contraste sélectionné
     */
	private void updateSelectedContrastButton() {
		// Finds the button and its selected icon by name, so level 4 maps to the id doc_contrast_4
		// and the drawable doc_contrast_4_sel; getIdentifier returns 0 for a missing name, and
		// then only the reset is applied.
		resetContrastButtons();
		int contrast = contrastsByPage[mPage-1];
		int buttonId = getResources().getIdentifier("doc_contrast_"+contrast, "id", getPackageName());
		int selButtonIcon = getResources().getIdentifier("doc_contrast_"+contrast+"_sel", "drawable", getPackageName());
		
		if (buttonId != 0 && selButtonIcon != 0) {
			ImageButton selContrastButton = (ImageButton) findViewById(buttonId);
			selContrastButton.setImageResource(selButtonIcon);
		}
	}

	/** 
	 * Au clic sur le bouton back du téléphone
	 * **/
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving then follows the same path as the on-screen back button, which saves any
		// contrast edits first.
		OnClickBackPage(null);
	}
	
	/** 
	 * Au clic sur le bouton back page
	 * **/
	public synchronized void OnClickBackPage(View target) {
		// An open contrast bar is folded into a new PDF first, so the edits are kept. Then the
		// previous screen recorded in the shared state becomes the last activity, the PDF objects
		// and the bitmap are released, and the screen closes with a slide animation.
		if (mIsContrastUnlock) {
			if (!mIsHiddenContrast) {
				runOnUiThread(mWaitStart);
				mLayoutToolbar.setVisibility(View.GONE);
				rebuiltPDFFromCache();
				recomposePdfDocumentFromContrastAndDisplay(mPage);
				mIsHiddenContrast = true;
				MainClass.getDocumentActivityState().mIsHiddenContrastBar = true;
				runOnUiThread(mWaitStop);
			}
		
			LinearLayout layLayout = (LinearLayout) findViewById(R.id.document_colorLayoutToolbar);
			layLayout.setVisibility(View.GONE);
			
			// The folder screen is pointed at the current folder before this screen closes.
			FolderActivityState stateFolder = MainClass.getFolderActivityState();
			stateFolder.mFolderName = mFolderName;
			DocumentActivityState prevState = MainClass.getDocumentActivityState();
			MainClass.mLastActivity = prevState.prevMode;
			if (prevState.prevMode == ActivityMode.FOLDER_ACTIVITY) {
				FolderActivityState state = MainClass.getFolderActivityState();
				state.mFolderName = mFolderName;
			}

			if (mDocument != null) {
				mDocument.Close();
			}
			mDocument = null;
			if (mStreamPDF != null) {
				mStreamPDF.close();
			}
			mStreamPDF = null;
			if (mBitmapView != null && !mBitmapView.isRecycled())
				mBitmapView.recycle();
			mBitmapView = null;
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		}
	}
	
	/** 
	 * Au clic sur le bouton share document
	 * **/
	public synchronized void OnClickShareDocument(View target) {
		if (mIsContrastUnlock) {
			if (!mIsHiddenContrast) {
				runOnUiThread(mWaitStart);
				mLayoutToolbar.setVisibility(View.GONE);
				rebuiltPDFFromCache();
				recomposePdfDocumentFromContrastAndDisplay(mPage);
				mIsHiddenContrast = true;
				MainClass.getDocumentActivityState().mIsHiddenContrastBar = true;
				runOnUiThread(mWaitStop);	
			}
		
			LinearLayout layLayout = (LinearLayout) findViewById(R.id.document_colorLayoutToolbar);
			layLayout.setVisibility(View.GONE);
			
			// Checks connectivity under the wifi-only setting in MainClass.mSynchroWifi. With a
			// connection the share choice dialog opens under request code 1; otherwise an alert
			// opens under code 2, with wifi wording when mSynchroWifi is 1.
			boolean connectivity = Utils.connectToInternetViaWifi(getApplicationContext(), MainClass.mSynchroWifi);
			if (connectivity) {
				Intent i = new Intent(this, ShareDocumentDialog.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
				startActivityForResult(i,1);
			} else {
				Intent i = new Intent(this, AlertDialog.class);
				String msg;
				if (MainClass.mSynchroWifi == 1) {
					msg = getResources().getString(R.string.document_connectivityfailed_wifi);
				} else {
					msg = getResources().getString(R.string.document_connectivityfailed);
				}
				i.putExtra("title", "Internet");
				i.putExtra("comment", msg);
			    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			    startActivityForResult(i,2);
			}
		}
	}
	
	/** 
	 * Fonction callback du résultat de "ShareDocumentDialog"
	 * **/
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Code 1 is the share dialog: its "result" extra selects email, cloud upload or social
		// posting, each followed by an analytics event. Code 3 is the upload progress dialog,
		// answered with a success or failure alert opened under code 10. Codes 2 and 10 are not
		// handled here.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// With code 1 and RESULT_OK the dialog has to return an intent carrying a "result"
			// extra, since both are dereferenced here.
			String result = data.getStringExtra("result");
			if (result.equals("email")) {
				sendByEmail();
				
				//Tracking Google Analytics
				MainClass.sendEventGoogleAnalytics("android", "export", "email", 0);
			}
			if (result.equals("dropbox")) {
				sendByDropbox();
				
				//Tracking Google Analytics
				MainClass.sendEventGoogleAnalytics("android", "export", "dropbox", 0);
			}
			if (result.equals("facebook")) {
				sendByFacebook();
				
				//Tracking Google Analytics
				MainClass.sendEventGoogleAnalytics("android", "export", "facebook", 0);
			}
		}		
		if (requestCode == 3) {
			Intent i = new Intent(this, AlertDialog.class);
			i.putExtra("title", "Dropbox");
			if (resultCode == RESULT_OK) {
				String msg = getResources().getString(R.string.document_uploadsuccess);
				i.putExtra("comment", msg);
			} else {
				String msg = getResources().getString(R.string.document_uploadfail);
				i.putExtra("comment", msg);
			}
		    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
		    startActivityForResult(i,10);
		}
	}
	
	/** 
	 * Au click simple sur la page
	 * **/
	public void OnSingleTap() {
		if (mIsContrastUnlock) {
			ViewGroup.LayoutParams paramHeader = mToolBarHeader.getLayoutParams();
			ViewGroup.LayoutParams paramFooter = mToolBarFooter.getLayoutParams();
			// A header height above 0 means the bars are shown: both heights are saved and set to
			// 0 so the page gets the full screen. Otherwise the saved heights are restored and the
			// saved values reset to 0, which is what the landscape zoom in mUpdateDocTask expects
			// while the bars are visible.
			if (paramHeader.height > 0) {
				mCurHearderHeight = paramHeader.height;
				mCurFooterHeight = paramFooter.height;
				paramHeader.height = 0;
				paramFooter.height = 0;
				mToolBarHeader.setLayoutParams(paramHeader);
				mToolBarFooter.setLayoutParams(paramFooter);
			} else {
				paramHeader.height = mCurHearderHeight;
				mCurHearderHeight = 0;
				paramFooter.height = mCurFooterHeight;
				mCurFooterHeight = 0;
				mToolBarHeader.setLayoutParams(paramHeader);	
				mToolBarFooter.setLayoutParams(paramFooter);	
			}
			// Re-fits the zoom shortly after, once the new layout has been applied.
			mTimerHandler.postDelayed(mUpdateDocTask, 10);
		}
	}
	
	/** 
	 * Au clic sur le bouton previous page
	 * **/
	public synchronized void OnClickPreviousPage(View target) {
		if (mIsContrastUnlock) {
			// Moves only while a document is open and the new page stays at 1 or above; the shared
			// state is updated so a rebuilt screen reopens on that page. With the bar hidden the
			// page is rendered from the PDF, otherwise its contrast JPEG is shown.
			if (mDocument != null && mPage - 1 >= 1) {
				mPage -= 1;
				MainClass.getDocumentActivityState().mPage = mPage;
				if (mIsHiddenContrast) {
					displayDocumentPage(mPage);
				} else {
					displayFromCache(mTmpFolderName, mPage);
				}
				mTimerHandler.postDelayed(mUpdateDocTask, 10);
			}
		}
	}
	
	/** 
	 * Au clic sur le bouton next page
	 * **/
	public synchronized void OnClickNextPage(View target) {
		if (mIsContrastUnlock) {
			// Mirror of OnClickPreviousPage; the upper bound is the live page count, so on page 5
			// of 5 nothing happens.
			if (mDocument != null && mPage + 1 <= mDocument.GetPageCount()) {
				mPage += 1;
				MainClass.getDocumentActivityState().mPage = mPage;
				if (mIsHiddenContrast) {
					displayDocumentPage(mPage);
				} else {
					displayFromCache(mTmpFolderName, mPage);
				}
				mTimerHandler.postDelayed(mUpdateDocTask, 10);
			}
		}
	}

	/** 
	 * Au clic sur le bouton propriété document
	 * **/
	public synchronized void OnClickPropDocument(View target) {
		if (mIsContrastUnlock) {
			// Contrast edits are written into the PDF first, so the properties screen works on the
			// current file.
			if (!mIsHiddenContrast) {
				runOnUiThread(mWaitStart);
				mLayoutToolbar.setVisibility(View.GONE);
				rebuiltPDFFromCache();
				recomposePdfDocumentFromContrastAndDisplay(mPage);
				mIsHiddenContrast = true;
				MainClass.getDocumentActivityState().mIsHiddenContrastBar = true;
				runOnUiThread(mWaitStop);
			}
			
			LinearLayout layLayout = (LinearLayout) findViewById(R.id.document_colorLayoutToolbar);
			layLayout.setVisibility(View.GONE);
			
			//Sauvegarde les données de la prochaine activité
			MoveDocumentActivityState state = MainClass.getMoveDocumentActivityState();
			state.mFolderName = mFolderName;
			state.mNewFolderName = mFolderName;
			state.mDocumentName = mDocumentName;
			state.mNewDocumentName = mDocumentName;
			state.mNbpages = mDocument.GetPageCount();
			state.mSize    = mDocSize;
			state.mDateCreation = mDateCreation;
			MainClass.mLastActivity = ActivityMode.MOVEDOCUMENT_ACTIVITY;
			Intent i = new Intent(this, MoveDocumentActivity.class);
			startActivity(i);
		}
	}
	
	/** 
	 * Au clic sur le bouton contraste
	 * **/
	public synchronized void OnClickDocBrigthness(View target) {
		// Toggles the contrast bar and locks clicks until the background job ends. Opening creates
		// a fresh temp folder, stores it in the shared state and starts ExtractPagesForConstrat to
		// render every page to JPEG. Closing starts RebuiltPDFfileAndRecompose, which builds the
		// new PDF from the JPEGs on a worker thread.
		if (mIsContrastUnlock) {
			mIsContrastUnlock = false;
			DocumentActivityState state = MainClass.getDocumentActivityState();
			if (mIsHiddenContrast) {
				mIsHiddenContrast = false;
				state.mIsHiddenContrastBar = mIsHiddenContrast;
				
				//1- Export des pages du PDF
				mTmpFolderName = StorageTools.newTmpFolder();
				state.mTmpFolderName = mTmpFolderName;
				mLayoutToolbar.setVisibility(View.VISIBLE);

				new ExtractPagesForConstrat().execute(false);
			} else {
				mIsHiddenContrast = true;
				state.mIsHiddenContrastBar = mIsHiddenContrast;
				mLayoutToolbar.setVisibility(View.GONE);
				// The current page is passed so the rebuilt document reopens on it.
				new RebuiltPDFfileAndRecompose().execute(mPage);
			}
		}
	}
	
	/** 
	 * Réouvre le fichier PDF du document et affiche la page.
	 * **/
	private void recomposePdfDocumentFromContrastAndDisplay(int page) {
		// Closes the current stream and document, reopens the document file from disk and renders
		// page; nothing changes when the file is missing. It has to run after any rewrite of the
		// file so the view shows the content just written.
		mPathDocument = StorageTools.initFolder(mFolderName) + "/" + 
				        mDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
		File docFile = new File(mPathDocument);
		if (docFile.exists()) {
			if (mStreamPDF != null)
				mStreamPDF.close();
			mStreamPDF = null;
			if (mDocument != null)
				mDocument.Close();
			mDocument = null;

			mDocument = new Document();
			mStreamPDF = new PDFFileStream();
			if (mStreamPDF.open(mPathDocument)) {
				if (mDocument.OpenStream(mStreamPDF, null) == 0) {
					// The page count is refreshed from the reopened file.
					mPageNb = mDocument.GetPageCount();
					if (mDocument != null) {
						displayDocumentPage(page);
					}
				}
				else {
					mDocument.Close();
				}
			}
		}
	}
	
	/** 
	 * Export des pages du PDF en JPEG pour le réglage du contraste.
	 * **/
	private class ExtractPagesForConstrat extends AsyncTask<Boolean, Integer, Boolean> {
		/**
		 * Renders every page of the document to a JPEG in the temp folder so contrast can be set
		 * per page. onPreExecute runs on the UI thread, shows the spinner and captures the names
		 * and the temp folder. doInBackground opens its own Document and stream on the file,
		 * separate from mDocument. onPostExecute hides the spinner and unlocks clicks.
		 */
		private WeakReference<ProgressBar> waitAnimationReference;
		private WeakReference<String> folderNameReference;
		private WeakReference<String> documentNameReference;
		private WeakReference<String> tmpFolderNameReference;
		private String pathDocument;
		
		protected void onPreExecute() {
			super.onPreExecute();
			waitAnimationReference = new WeakReference<ProgressBar>(mWaitAnimation);
			waitAnimationReference.get().setVisibility(View.VISIBLE);
			
			folderNameReference = new WeakReference<String>(mFolderName);
			String refFoldername = folderNameReference.get();
			
            documentNameReference = new WeakReference<String>(mDocumentName);
            String refDocumentName = documentNameReference.get();
            
            tmpFolderNameReference = new WeakReference<String>(mTmpFolderName);
			// The path is built on the UI thread from the names as they are when the task starts.
			pathDocument = StorageTools.initFolder(refFoldername) + "/" + 
			           refDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
		}

		@Override
        protected Boolean doInBackground(Boolean ... filter) {
			String refTmpFolderName = tmpFolderNameReference.get();
			boolean extracted = false;

			File _docFile = new File(pathDocument);
			if (_docFile.exists()) {
				Document _document = new Document();
				PDFFileStream _streamPDF = new PDFFileStream();
	
				if (_streamPDF.open(pathDocument)) {
					if (_document.OpenStream(_streamPDF, null) == 0) {
						int pageNb = _document.GetPageCount();
						// Page index i (0-based) is saved under page number i + 1, matching
						// displayFromCache and CreatePdfFile; index 0 becomes "$$_$page_01.jpg".
						// Each bitmap has the page's own size.
						for(int index=0; index<pageNb; ++index) {
							Page _page = _document.GetPage(index);
							String pageName = String.format(Locale.getDefault(), PAGENAME_TMP_DONE, index+1);
							Bitmap _bitmap = Bitmap.createBitmap((int) _document.GetPageWidth(index), (int) _document.GetPageHeight(index), Bitmap.Config.ARGB_8888);
							_bitmap.setDensity(Bitmap.DENSITY_NONE);
							
							if (_page != null) {
								com.radaee.pdf.Matrix _matImage = new com.radaee.pdf.Matrix(1, -1, 0, _document.GetPageHeight(index));
								_page.RenderToBmp(_bitmap, _matImage);

								ImageProcessing.SaveBitmapJPEG(_bitmap, StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER, refTmpFolderName, pageName + ".jpg", ImageProcessing.COMPRESS_PAGEIMAGE);

								_matImage.Destroy();
								_page.Close();
							}
							if (_bitmap != null && !_bitmap.isRecycled()) {
								_bitmap = null;
							}
						}
						// extracted becomes true once the loop has run over every page, including
						// pages whose GetPage returned null.
						extracted = true;
					}
					// The stream is closed only when it was opened; the document is closed in both
					// cases.
					_streamPDF.close();
				}
				_document.Close();
			}

			return extracted;
		}
        
		@Override
        protected void onPostExecute(Boolean result) {
			waitAnimationReference.get().setVisibility(View.INVISIBLE);
			mIsContrastUnlock = true;
		}
	}
	
	/** 
	 * Applique le contraste à la page courante et l'enregistre dans le cache.
	 * **/
	private class ChangePagesForContrast extends AsyncTask<Float, Integer, Boolean> {
		/**
		 * Re-renders the current page from the open document, applies the contrast, writes the
		 * result into the display bitmap and over that page's JPEG, and then shows it. The float
		 * argument is the button's contrast value, between 78 and 105.
		 */
		private WeakReference<Document> documentReference;
		private WeakReference<Bitmap> bitmapViewReference;
		private WeakReference<ImageViewTouch> imageTouchViewReference;
		private WeakReference<ProgressBar> waitAnimationReference;

		protected void onPreExecute() {
			super.onPreExecute();
			waitAnimationReference = new WeakReference<ProgressBar>(mWaitAnimation);
			waitAnimationReference.get().setVisibility(View.VISIBLE);
			
			documentReference = new WeakReference<Document>(mDocument);
			bitmapViewReference = new WeakReference<Bitmap>(mBitmapView);
			imageTouchViewReference = new WeakReference<ImageViewTouch>(mImageTouchView);
		}

		@Override
        protected Boolean doInBackground(Float... value) {
			// Uses mPage as it is when the task runs; the previous and next buttons are locked
			// meanwhile, so the page cannot change during the task.
			constrastUpdateOfThePage(mPage, value[0]);

			return true;
		}

		/**
		 * Renders the page at its native size into a new bitmap, or returns null when the index is
		 * out of range.
		 */
		protected Bitmap loadImageViewWithPage(Document doc, int pageIndex) {
			Bitmap loadBitmap = null;
			if (pageIndex >= 1 && pageIndex <= doc.GetPageCount()) {
				Page page = doc.GetPage(mPage - 1);

				// Find boundary de la page
				loadBitmap = Bitmap.createBitmap((int) doc.GetPageWidth(mPage - 1), (int) doc.GetPageHeight(mPage - 1), Bitmap.Config.ARGB_8888);
				loadBitmap.setDensity(Bitmap.DENSITY_NONE);

				if (page != null) {
					com.radaee.pdf.Matrix matImage = new com.radaee.pdf.Matrix(1, -1, 0, doc.GetPageHeight(mPage - 1));

					page.RenderToBmp(loadBitmap, matImage);
					matImage.Destroy();
					page.Close();
				}
			}
			return loadBitmap;
		}
		
		private void constrastUpdateOfThePage(int page, float contrast) {
			Document refDocument = documentReference.get();
			Bitmap refBitmapView = bitmapViewReference.get();
			
			if (refDocument != null) {
				Bitmap bitmapImage = loadImageViewWithPage(refDocument, page);
				String pageName = String.format(Locale.getDefault(), PAGENAME_TMP_DONE, page);

				//Param de contraste (a affiner!)
				float alpha = (1.0f + (COR_SLOPE_CORRECTION * (100 - contrast))/100.0f)/COR_SLOPE_CORRECTION_AMPLITUDE;
				float beta  = ((100.0f - contrast) / COR_SLOPE_CORRECTION / 2.0f)/COR_SLOPE_CORRECTION_AMPLITUDE;
				
				if (refBitmapView == null) {
					refBitmapView = Bitmap.createBitmap((int) refDocument.GetPageWidth(mPage - 1), (int) refDocument.GetPageHeight(mPage - 1), Bitmap.Config.ARGB_8888);
					refBitmapView.setDensity(Bitmap.DENSITY_NONE);
				}
				// The JPEG is overwritten only when processing succeeds; otherwise the cache keeps
				// the page's previous contrast.
				if (ImageProcessing.processConstrastAndBrightness(bitmapImage, refBitmapView, false, alpha, beta)) {
					ImageProcessing.SaveBitmapJPEG(refBitmapView, StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER, mTmpFolderName, pageName + ".jpg", ImageProcessing.COMPRESS_PAGEIMAGE);
				}
					
				if (bitmapImage != null && !bitmapImage.isRecycled()) {
					bitmapImage = null;
				}
			}
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
			Bitmap refBitmapView = bitmapViewReference.get();
			ImageViewTouch refImageViewTouch = imageTouchViewReference.get();

			// The bitmap is set on the view again so it shows the new pixels, with pan and zoom
			// reset.
			if (refBitmapView != null) {
				mMatrixView = new Matrix();
				refImageViewTouch.setImageBitmap(refBitmapView, mMatrixView, 1,  5);
				refImageViewTouch.setDisplayType(DisplayType.FIT_TO_SCREEN);
			}

			waitAnimationReference.get().setVisibility(View.INVISIBLE);
			mIsContrastUnlock = true;
		}
	}
	
	/** 
	 * Remplace le document par le PDF reconstruit et réaffiche la page.
	 * **/
	private class RebuiltPDFfileAndRecompose extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Assembles the temp JPEGs into a new PDF that replaces the document file and removes the
		 * temp folder on the worker thread; back on the UI thread it reopens the file and shows
		 * the saved page. References to the view objects and the names are captured in
		 * onPreExecute.
		 */
		private WeakReference<ProgressBar> waitAnimationReference;
		private WeakReference<String> folderNameReference;
		private WeakReference<String> documentNameReference;
		private WeakReference<Document> documentReference;
		private WeakReference<String> tmpFolderNameReference;
		private WeakReference<Bitmap> bitmapViewReference;
		private WeakReference<ImageViewTouch> imageTouchViewReference;
		private WeakReference<Matrix> matrixViewReference;
		private String pathDocument;
		private int    pageDoc;

		protected void onPreExecute() {
			super.onPreExecute();
			waitAnimationReference = new WeakReference<ProgressBar>(mWaitAnimation);
			waitAnimationReference.get().setVisibility(View.VISIBLE);
			
			folderNameReference = new WeakReference<String>(mFolderName);
			String refFoldername = folderNameReference.get();
			
            documentNameReference = new WeakReference<String>(mDocumentName);
            String refDocumentName = documentNameReference.get();
            
            documentReference = new WeakReference<Document>(mDocument);
			tmpFolderNameReference = new WeakReference<String>(mTmpFolderName);
			bitmapViewReference = new WeakReference<Bitmap>(mBitmapView);
			imageTouchViewReference = new WeakReference<ImageViewTouch>(mImageTouchView);
			matrixViewReference = new WeakReference<Matrix>(mMatrixView);

			pathDocument = StorageTools.initFolder(refFoldername) + "/" + 
			               refDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
		}

		@Override
        protected Boolean doInBackground(Integer ... page) {
			String refTmpFolderName = tmpFolderNameReference.get();
			// pageDoc keeps the requested page for onPostExecute.
			pageDoc = page[0];
			
			String docTmpPath  = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + refTmpFolderName + "/" + DEFAULT_TMPPDF_FILE;
			Document refDocument = documentReference.get();
			// Every page of the new PDF takes the width and height of page 1.
			CreatePdfFile(refTmpFolderName, "$$_$page", docTmpPath, (int) refDocument.GetPageWidth(0), (int) refDocument.GetPageHeight(0));
			File docTmpFile = new File(docTmpPath);

			// The document is replaced only if the temp PDF was built from the cached pages; the
			// temp folder is removed in every case.
			if (docTmpFile.exists()) {
				File docFile = new File(pathDocument);
				if (docFile.exists())
					docFile.delete();
				docTmpFile.renameTo(docFile);
			}

			StorageTools.cleanTmpFolder(refTmpFolderName);
			StorageTools.deleteTmpFolder(refTmpFolderName);

			return true;
		}
        
		@Override
        protected void onPostExecute(Boolean result) {
			ProgressBar refWait = waitAnimationReference.get();
			// The old stream and document are closed before the rebuilt file is opened with new
			// ones; the page is then shown through the inner displayDocumentPage.
			File docFile = new File(mPathDocument);
			if (docFile.exists()) {
				if (mStreamPDF != null)
					mStreamPDF.close();
				mStreamPDF = null;
				if (mDocument != null)
					mDocument.Close();
				mDocument = null;

				mDocument = new Document();
				mStreamPDF = new PDFFileStream();
				if (mStreamPDF.open(pathDocument)) {
					if (mDocument.OpenStream(mStreamPDF, null) == 0) {
						mPageNb = mDocument.GetPageCount();
						if (mDocument != null) {
							displayDocumentPage(mDocument, pageDoc);
						}
					}
					else {
						mDocument.Close();
					}
				}
			}

			refWait.setVisibility(View.INVISIBLE);
			mIsContrastUnlock = true;
		}
		
		/**
		 * Renders into the display bitmap captured at start, or into a new bitmap sized to the
		 * page, and resets the view; unlike the outer displayDocumentPage it does not update the
		 * page label or the contrast button.
		 */
		protected void displayDocumentPage(Document doc, int pageIndex) {
			Bitmap refBitmapView = bitmapViewReference.get();
			ImageViewTouch refImageViewTouch = imageTouchViewReference.get();
			Matrix matrix = matrixViewReference.get();

			if (pageIndex >= 1 && pageIndex <= doc.GetPageCount()) {
				Page page = doc.GetPage(pageIndex - 1);

				if (refBitmapView == null) {
					refBitmapView = Bitmap.createBitmap((int) doc.GetPageWidth(pageIndex - 1), (int) doc.GetPageHeight(pageIndex - 1), Bitmap.Config.ARGB_8888);
					refBitmapView.setDensity(Bitmap.DENSITY_NONE);
				}
				if (page != null) {
					com.radaee.pdf.Matrix matImage = new com.radaee.pdf.Matrix(1, -1, 0, mDocument.GetPageHeight(pageIndex - 1));

					page.RenderToBmp(refBitmapView, matImage);
					if (refBitmapView != null) {
						Matrix refMatrixView = new Matrix();
						refImageViewTouch.setImageBitmap(refBitmapView, refMatrixView, 1, 5);
						refImageViewTouch.setDisplayType(DisplayType.FIT_TO_SCREEN);
					}
					matImage.Destroy();
					page.Close();
				}
			}
		}
	}
	
	/** 
	 * Crée et assemble toutes les pages jpg tmp en PDF. 
	 * Only the JPEGs whose names start with pagePrefix are used ("$$_$page" here, "$_$page" in
	 * ProcessImageService).
	 * **/
	public static boolean CreatePdfFile(String tmpFolderName, String pagePrefix, String docPath, int width, int height) {
		//Supprime le fichier PDF cible existant
		String file_cache = Global.tmp_path + "/temp.dat";
		// Builds a PDF at docPath from the temp folder's JPEGs, one page each at the given width
		// and height, and returns whether the file exists afterwards. The target is deleted first,
		// so a leftover file cannot count as success; when the folder lists no files nothing is
		// created and false is returned. The library's cache file under Global.tmp_path is set
		// before pages are added.
		File docFile = new File(docPath);
		if (docFile.exists()) 
			docFile.delete();
		ArrayList<String> arPageList = StorageTools.ListOfPagesInTmpFolder(tmpFolderName);
		int pageCount = arPageList.size();
		int pageIndex = 0;
		if (pageCount > 0) {
			Document docPDF = new Document();
			docPDF.Create(docPath);
			docPDF.SetCache(file_cache);
			for (int i=0; i<pageCount; ++i) {
				String pageName = arPageList.get(i);
				// Only the page JPEGs are used. DEFAULT_TMPPDF_FILE sits in the same folder but
				// does not start with the prefix, so it is skipped. Pages are numbered in the
				// order ListOfPagesInTmpFolder returns them, and pageIndex advances only on
				// matching names.
				if (pageName.startsWith(pagePrefix)) {
					String pagePath = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + tmpFolderName + "/" + pageName;
					// The page's content draws the JPEG through a width × height matrix, which
					// stretches the image over the whole page whatever its own proportions; fill
					// and stroke alpha 255 keep it opaque, and GSSave and GSRestore keep these
					// state changes around the image only.
					Page     page = docPDF.NewPage(pageIndex, width, height);
					Document.DocImage dimg = docPDF.NewImageJPEG(pagePath);
					// When a JPEG cannot be loaded the page is still added, left blank, and
					// numbering goes on.
					if (dimg != null) {
	                    Page.ResImage rimg = page.AddResImage(dimg);
	                    PageContent cont = new PageContent();
	                    cont.Create();
	                    cont.GSSave();
	                    Document.DocGState dgs = docPDF.NewGState();
	                    dgs.SetFillAlpha(255);
	                    dgs.SetStrokeAlpha(255);
	                    Page.ResGState rgs = page.AddResGState(dgs);
	                    cont.GSSet(rgs);
	                    com.radaee.pdf.Matrix mat = new com.radaee.pdf.Matrix(width, height, 0, 0);
	                    cont.GSSetMatrix(mat);
	                    mat.Destroy();

	                    cont.DrawImage(rimg);//draw image
	                    
	                    cont.GSRestore();
	                    page.AddContent(cont, false);
	                    cont.Destroy();
					}
                    if (page != null) {
                        page.Close();
                    }
					pageIndex++;
				}
			}
			// Save writes the file at docPath and Close releases the native document, so
			// docFile.exists() below reflects the saved result.
			docPDF.SetMeta("Title", "SOS Notes");
			docPDF.SetMeta("Creator", "OXFORD");
			docPDF.Save();
			docPDF.Close();
		}
		return docFile.exists();
	}
	
	/** 
	 * Générer le pdf depuis la page des jpg exportés
	 * **/
	private boolean rebuiltPDFFromCache() {
		// Runs the same rebuild as RebuiltPDFfileAndRecompose, but on the calling thread: it
		// builds the PDF from the JPEGs at page 1's size, moves it over the document file and then
		// deletes the temp folder. With no open document it only deletes the temp folder. Returns
		// CreatePdfFile's result; the document has to be reopened afterwards.
		boolean generated = false;
		if (mDocument == null) {
			StorageTools.cleanTmpFolder(mTmpFolderName);
			StorageTools.deleteTmpFolder(mTmpFolderName);
		} else {
			int widthPage = (int) mDocument.GetPageWidth(0);
			int heightPage = (int) mDocument.GetPageHeight(0);
			String      docPath = StorageTools.initFolder(mFolderName) + "/" + mDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
			String  docTmpPath  = StorageTools.initFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER) + "/" + mTmpFolderName + "/" + DEFAULT_TMPPDF_FILE;
	
			generated = CreatePdfFile(mTmpFolderName, "$$_$page", docTmpPath, widthPage, heightPage);
			File docTmpFile = new File(docTmpPath);
			if (docTmpFile.exists()) {
				File docFile = new File(docPath);
				if (docFile.exists())
					docFile.delete();
				docTmpFile.renameTo(docFile);
			}

			StorageTools.cleanTmpFolder(mTmpFolderName);
			StorageTools.deleteTmpFolder(mTmpFolderName);
		}
		return generated;
	}
	
	/** 
	 * Reseter tous les bouton contraste.
	 * **/
	private void resetContrastButtons() {
		// Sets all seven buttons back to their unselected icons; callers then switch one of them
		// to its _sel icon.
		ImageButton mContrast1Button = (ImageButton) findViewById(R.id.doc_contrast_1);
		mContrast1Button.setImageResource(R.drawable.doc_contrast_1);
		ImageButton mContrast2Button = (ImageButton) findViewById(R.id.doc_contrast_2);
		mContrast2Button.setImageResource(R.drawable.doc_contrast_2);
		ImageButton mContrast3Button = (ImageButton) findViewById(R.id.doc_contrast_3);
		mContrast3Button.setImageResource(R.drawable.doc_contrast_3);
		ImageButton mContrast4Button = (ImageButton) findViewById(R.id.doc_contrast_4);
		mContrast4Button.setImageResource(R.drawable.doc_contrast_4);
		ImageButton mContrast5Button = (ImageButton) findViewById(R.id.doc_contrast_5);
		mContrast5Button.setImageResource(R.drawable.doc_contrast_5);
		ImageButton mContrast6Button = (ImageButton) findViewById(R.id.doc_contrast_6);
		mContrast6Button.setImageResource(R.drawable.doc_contrast_6);
		ImageButton mContrast7Button = (ImageButton) findViewById(R.id.doc_contrast_7);
		mContrast7Button.setImageResource(R.drawable.doc_contrast_7);
	}
	
	
	/** Persiste le contraste sélectionné */
	private void selectContrast(int i) {
		// Records the level for the current page so updateSelectedContrastButton highlights it
		// when the page is shown again.
		contrastsByPage[mPage - 1] = i;
	}
	
	
	/** 
	 * Au click sur Contraste 1
	 * **/
	public synchronized void OnClickConstrast1(View target) {
		// Highlights button 1, locks clicks and starts the contrast task with 105, the weakest
		// contrast of the set (alpha 0.94); the level is recorded at once, before the task
		// finishes.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_1);
			bouton.setImageResource(R.drawable.doc_contrast_1_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(105f);
			selectContrast(1);
		}
	}

	/** 
	 * Au click sur Contraste 2
	 * **/
	public void OnClickConstrast2(View target) {
		// Level 2 passes 100, giving alpha 1 and beta 0; it is the level every page starts with.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_2);
			bouton.setImageResource(R.drawable.doc_contrast_2_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(100f);
			selectContrast(2);
		}
	}

	/** 
	 * Au click sur Contraste 3
	 * **/
	public void OnClickConstrast3(View target) {
		// Level 3 passes 96: alpha 1.048, beta ≈ 1.67.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_3);
			bouton.setImageResource(R.drawable.doc_contrast_3_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(96f);
			selectContrast(3);
		}
	}
	
	/** 
	 * Au click sur Contraste 4
	 * **/
	public void OnClickConstrast4(View target) {
		// Level 4 passes 92: alpha 1.096, beta ≈ 3.33.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_4);
			bouton.setImageResource(R.drawable.doc_contrast_4_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(92f);
			selectContrast(4);
		}
	}
	
	/** 
	 * Au click sur Contraste 5
	 * **/
	public void OnClickConstrast5(View target) {
		// Level 5 passes 88: alpha 1.144, beta 5.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_5);
			bouton.setImageResource(R.drawable.doc_contrast_5_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(88f);
			selectContrast(5);
		}
	}
	
	/** 
	 * Au click sur Contraste 6
	 * **/
	public void OnClickConstrast6(View target) {
		// Level 6 passes 83: alpha 1.204, beta ≈ 7.08.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_6);
			bouton.setImageResource(R.drawable.doc_contrast_6_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(83f);
			selectContrast(6);
		}
	}
	
	/** 
	 * Au click sur Contraste 7
	 * **/
	public void OnClickConstrast7(View target) {
		// Level 7 passes 78, the strongest contrast of the seven buttons.
		if (mIsContrastUnlock) {
			resetContrastButtons();
			ImageButton bouton = (ImageButton) findViewById(R.id.doc_contrast_7);
			bouton.setImageResource(R.drawable.doc_contrast_7_sel);
			mIsContrastUnlock = false;
			new ChangePagesForContrast().execute(78f);
			selectContrast(7);
		}
	}
	
	/** 
	 * Envoyer le doc par email
	 * **/
	public void  sendByEmail() {
		// Offers the document file as an attachment through a chooser, with a file Uri built from
		// the document path; nothing opens when the file is missing.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("plain/text");
		String shareMessage = getResources().getString(R.string.document_sentfrom);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        File docFile = new File(mPathDocument);
		if (docFile.exists()) {
			Uri pdfUri = Uri.fromFile(docFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
			String title = getResources().getString(R.string.document_email);
			startActivity(Intent.createChooser(shareIntent, title + "..."));
		}
	}
	
	/** 
	 * Envoyer le doc par dropbox
	 * **/
	public void sendByDropbox() {
		// Runs only when the upload service is active and the document file exists; the progress
		// dialog gets the folder and document names and answers under request code 3, which
		// onActivityResult turns into an alert.
		if (MainClass.IsDropBoxActive()) {
			String pathDocument = StorageTools.initFolder(mFolderName) + "/" + 
					               mDocumentName + StorageTools.OPTISCAN_DOCUMENT_EXT;
	        File file = new File(pathDocument);
			if (file.exists()) {
				Intent i = new Intent(DocumentActivity.this, ProgressDropboxDialog.class);
				i.putExtra("documentName", mDocumentName);
				i.putExtra("folderName", mFolderName);
			    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			    startActivityForResult(i,3);	
			}
		}
	}
	
	/** 
	 * Envoyer le doc par facebook
	 * **/
	public void sendByFacebook() {
		// Hands the document's names, date and page count to the posting screen through the shared
		// state, starting at group 0, and records that screen as the last activity.
		if (MainClass.IsFacebookActive()) {
			FacebookActivityState state = MainClass.getFacebookActivityState();
			state.mFolderName = mFolderName;
			state.mDocumentName = mDocumentName;
			state.mGroupIndex = 0;
			state.mDateCreation = mDateCreation;
			state.mPageNb = mPageNb;
			MainClass.mLastActivity = ActivityMode.FACEBOOK_ACTIVITY;
			Intent i = new Intent(this, FacebookActivity.class);
			startActivity(i);
		}
	}
}
