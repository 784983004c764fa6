/*
 * Runs a portrait camera screen that waits until the device is still and autofocus has settled,
 * takes a JPEG, and turns it off the main thread into a portrait page that is kept only when its
 * tag corners are found and its paper class matches the first kept page. A main-looper handler
 * receives autofocus and motion messages and runs the repeating tick eventTimerTakePicture, which
 * either shoots or posts itself again 500 ms later. The shot arrives in onPictureTaken, whose
 * ProcessCapturedImage task rotates, scales, searches and saves the page, then shows it with its
 * tag outline or goes back to searching. The shared MainClass camera state holds the page list,
 * the last tags, the fixed paper class and mTagsAreaMode; while that flag is false a kept page is
 * on screen and the tick stays stopped until redo or attach restarts it. initActivity builds the
 * timer runnable and preview that onResume posts and reopens and that onPause cancels and
 * releases.
 */
package com.renvedex.sosnotes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvedex.sosnotes.controls.oxCamAccelerometer;
import com.renvedex.sosnotes.controls.oxCamVideoPreview;
import com.renvedex.sosnotes.controls.oxPowerManager;
import com.renvedex.sosnotes.state.CameraActivityState;
import com.renvedex.sosnotes.state.PropertiesActivityState;
import com.renvedex.sosnotes.tools.ImageProcessing;
import com.renvedex.sosnotes.tools.ImageTagsPosition;
import com.renvedex.sosnotes.tools.StorageTools;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Serves as its own JPEG callback: takePicture passes this object as the JPEG callback and null
 * for the shutter and raw callbacks.
 */
public class CameraActivity extends BaseActivity implements Camera.PictureCallback, Camera.ShutterCallback {

	/**
	 * Event codes stored as a short under kmsg in a message's data bundle; the handler tests each
	 * code separately, so an unknown code does nothing.
	 */
	public static final short msgAUTOFOCUS=100;
	public static final short msgDEVICENOTMOVING=101;
	public static final short msgDEVICEMOVING=102;
	
	public static final String kmsg="msg";
	
	public static final int		FINAL_COMPRESSION_VALUE=90;
	
	/**
	 * Static weak reference to the main-thread handler built in onCreate and replaced on each
	 * onCreate; the strong reference g_handlerOxtags also runs the timer ticks.
	 */
	public static WeakReference<Handler>g_cbkoxtagsRef;
	private static Handler  g_handlerOxtags;
	
	/**
	 * Null when initActivity could not build the preview, and then the capture loop never passes
	 * its first check.
	 */
	private oxCamVideoPreview mPreviewCam;
	
	private TagsView mTagsView;
	private ProgressBar mProgressBar;
    private ProgressBar mWaitAnimation;
    private TextView mTextCam;
    private ImageView mImageViewPicture;
    /**
     * mBitmapPicture holds first the decoded shot and later the scaled copy with the outline that
     * is shown on screen; mBitmapPage holds the portrait page. Either may still point to a
     * recycled bitmap, so every release checks isRecycled first.
     */
    private Bitmap mBitmapPicture,mBitmapPage;
    private RelativeLayout mTextLayout;
    private Runnable mTimerTakePictureRunnable;
    private RelativeLayout mToolBarCam,mToolBarAdd;
    private ImageView mCamAutoMode,mCamHDMode;
    private TextView mDocPage;
    /**
     * Set false only by OnClickCancel; while it is false a tick enters the shooting branch without
     * calling takePicture, so no picture is taken and no tick is posted again.
     */
    private boolean activeCameraMode;
    
    private oxCamAccelerometer camAccelerometer;
    private oxPowerManager mPowerWave;
    
    /**
     * Each stable tick while focus is still adjusting raises gautoFocusResetShot; once it passes
     * this value, on the fifth such tick in a row (about 2.5 s at 500 ms a tick), autofocus is
     * restarted.
     */
    private final int AUTOFOCUSREFRESH=4;
    
    /**
     * Static counter set back to zero by an autofocus message, by a shot and by any tick where the
     * device is not stable.
     */
    static int gautoFocusResetShot=0;
    
	 enum CameraMode{
	      CAMERA_OPTISCAN_NONE,
	      CAMERA_OPTISCAN_SEARCHTAGS;
	    }
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 DisplayMetrics metrics=new DisplayMetrics();
    	 getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	 setContentView(R.layout.activity_camera);
       	 
         mPowerWave=new oxPowerManager();
       	 
       	 // The handler has to exist before initActivity and onResume run, because
       	 // postTimertakePicture posts and cancels ticks through it.
       	 g_handlerOxtags=initOxtagsHandleMessage();
		 g_cbkoxtagsRef=new WeakReference<Handler>(g_handlerOxtags);
		 
		 // A false mTagsAreaMode means a kept page is showing, so the accelerometer starts
		 // inactive and onResume reloads that page.
		 initActivity(MainClass.getCameraStateActivity().mTagsAreaMode);
    }

    private void deviceIsMoving(){
    }

    /**
     * Runs when the device stops moving: it resets the accelerometer's stable event and restarts
     * autofocus for the new position.
     */
    private void deviceIsNotMoving(){
    	 
    	camAccelerometer.resetStableEvent();
    	
    	if (mPreviewCam!=null)
    		mPreviewCam.setAutofocusRunning(true);
    }
    
	
	// Dispatches autofocus and device motion events on the main thread
	private Handler initOxtagsHandleMessage(){
		   Handler lhandler=new Handler(Looper.getMainLooper()) {
		        @Override
		        public void handleMessage(Message msg) {
		        	// A message without the key reads as 0, which matches none of the event codes.
		        	short eventID=msg.getData().getShort(kmsg);
		        	if (eventID==msgDEVICEMOVING)
		        		deviceIsMoving();
		        	// An autofocus message runs the readiness check at once in place of the pending
		        	// tick.
		        	if (eventID==msgAUTOFOCUS){
		        		gautoFocusResetShot=0;
		        		postTimertakePicture(0,true);
		        		eventTimerTakePicture();
		        	}
		        	if (eventID==msgDEVICENOTMOVING)
		        		deviceIsNotMoving();
		        }
		    };
		    return lhandler;
	}
	
    
	/**
	 * With stop false, queues one tick after timer milliseconds and leaves any tick already
	 * pending in place; with stop true, ignores timer and removes every pending tick. Uses the
	 * runnable built in initActivity.
	 */
	private void postTimertakePicture(long timer,boolean stop){
		if (g_handlerOxtags!=null){ 
			if (stop==false)
				g_handlerOxtags.postDelayed(mTimerTakePictureRunnable, timer);
		}
		if (stop==true){
			g_handlerOxtags.removeCallbacks(mTimerTakePictureRunnable);
		}
	}
	
	/**
	 * Builds the preview and the tag overlay only once, then puts every control back in the search
	 * state and creates the tick runnable and the accelerometer. If building the preview throws,
	 * mPreviewCam stays null and every tick returns at once.
	 */
	private void initActivity(boolean TagsSearch){
		
    	DisplayMetrics metrics=new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int rotation=getWindowManager().getDefaultDisplay().getRotation();
    	
    	if (mPreviewCam==null){
    		try{
    			mPreviewCam=new oxCamVideoPreview(this,rotation);
        		FrameLayout frameVideo=(FrameLayout)findViewById(R.id.previewCamLayout);
        		frameVideo.addView(mPreviewCam);
    		}
    		catch(Exception ex){
    			mPreviewCam=null;
    		}
    	}
    	if (mTagsView==null){
	    	mTagsView=new TagsView(this);
			FrameLayout	frameLayout=(FrameLayout)findViewById(R.id.tagsCamLayout);
			frameLayout.addView(mTagsView);
			mTagsView.mSearchTags=true;
    	}

    	mImageViewPicture=(ImageView)findViewById(R.id.imageViewPicture);
    	mImageViewPicture.setVisibility(View.INVISIBLE);
    	
    	mCamAutoMode=(ImageView)findViewById(R.id.cam_auto);
    	// The auto icon shows as on only for mode 2, and clickAutoMode switches between 0 and 2.
    	if (MainClass.mOptiscanMode==2)
    		mCamAutoMode.setImageResource(R.drawable.cam_auto);
    	else 	
    		mCamAutoMode.setImageResource(R.drawable.cam_no_auto);
    	
   	
    	mCamHDMode=(ImageView)findViewById(R.id.cam_hd);
    	if (MainClass.mOptiscanHD==1)
    		mCamHDMode.setImageResource(R.drawable.cam_hd);
    	else 	
    		mCamHDMode.setImageResource(R.drawable.cam_no_hd);
    	

    	
       	mProgressBar=(ProgressBar)findViewById(R.id.progressBarCam);
    	mProgressBar.setVisibility(View.VISIBLE);
    	// 10 is the idle level that onPostExecute returns to; the task raises it through 20, 30,
    	// 70 and 95.
    	mProgressBar.setProgress(10);

       	mWaitAnimation=(ProgressBar)findViewById(R.id.waitAnimation);
    	mWaitAnimation.setVisibility(View.INVISIBLE);

    	
    	mTextLayout=(RelativeLayout)findViewById(R.id.textCamLayout);
    	mTextLayout.setVisibility(View.VISIBLE);
    	
    	mTextCam=(TextView)findViewById(R.id.textCamMessage);
		mTextCam.setText(R.string.camera_tags);
    	
    	mDocPage=(TextView)findViewById(R.id.textView1);
    	mDocPage.setVisibility(View.INVISIBLE);
    	
    	mToolBarCam=(RelativeLayout)findViewById(R.id.camera_linearLayoutToolbarCam);
    	mToolBarCam.setVisibility(View.VISIBLE);
    	mToolBarAdd=(RelativeLayout)findViewById(R.id.camera_linearLayoutToolbarAdd);
    	mToolBarAdd.setVisibility(View.INVISIBLE);
    			
		mTimerTakePictureRunnable=new Runnable(){
				@Override
				public void run() {
					eventTimerTakePicture();
				} 
		    };
		
		camAccelerometer=new oxCamAccelerometer();
		camAccelerometer.init(this);
		camAccelerometer.activeMode=true;
		activeCameraMode=true;
		camAccelerometer.activeMode=TagsSearch; // no motion events while a kept page shows
	}
	

	/**
	 * Shows the kept page again after the screen is rebuilt: loads the page at the last index from
	 * the temporary folder and draws the last tags at the view size that onPostExecute recorded.
	 * The label shows the page count, which for the last page equals its number.
	 */
	protected void reLoadLastScan(){
    	mToolBarCam.setVisibility(View.INVISIBLE);
    	mToolBarAdd.setVisibility(View.VISIBLE);
    	
    	mTextLayout.setVisibility(View.INVISIBLE);
    	mCamAutoMode.setVisibility(View.INVISIBLE); // as right after the shot
    	mCamHDMode.setVisibility(View.INVISIBLE);
    	if (mPreviewCam!=null)
    		mPreviewCam.stopPreview();
    	
    	int lastIndex=MainClass.getCameraStateActivity().getLastIndex();
    	String pagename= MainClass.getCameraStateActivity().getPageNameAt(lastIndex);
		// Loaded only to make the scaled copy, and recycled once that copy has been drawn.
		mBitmapPage=ImageProcessing.LoadBitmap(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER,pagename);
		
    	if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
    	  		mBitmapPicture.recycle();
    	mBitmapPicture=redrawTagsOnPage(mImageViewPicture,mBitmapPage,MainClass.getCameraStateActivity().mLastTags);

		BitmapDrawable drawableWithTags=new BitmapDrawable(mBitmapPicture);
		mImageViewPicture.setImageDrawable(drawableWithTags);
		mImageViewPicture.setAdjustViewBounds(false);
		mImageViewPicture.setScaleType(ImageView.ScaleType.CENTER);
		mImageViewPicture.setVisibility(View.VISIBLE);
		
		String pageStr=getString(R.string.camera_page);
	     mDocPage.setText(String.format(pageStr,MainClass.getCameraStateActivity().getSize()));
	     mDocPage.setVisibility(View.VISIBLE);
		
	   	if (mBitmapPage!= null && mBitmapPage.isRecycled()== false)
	   		mBitmapPage.recycle();
	   	mBitmapPage=null;
	}
	
    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
     	
     	if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
			mBitmapPicture.recycle();
	mBitmapPicture=null;
	
	postTimertakePicture(0,true);
    }

    /**
     * Back does nothing: cancel, and redo with no pages, finish the screen, and save opens the
     * properties screen.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
    /**
     * Switches the auto mode only while mlastPaperCode is -1, before onPostExecute has kept a page
     * and fixed its paper class. Any mode other than 0 becomes 0, and the choice is saved to
     * preferences.
     */
    public void clickAutoMode(View v) {
		  CameraActivityState mCameraStateActivity=MainClass.getCameraStateActivity();

		  if (mCameraStateActivity.mlastPaperCode==-1)
		  {
		    if (MainClass.mOptiscanMode==0){
		    	mCamAutoMode.setImageResource(R.drawable.cam_auto);
		    	MainClass.mOptiscanMode=2;
		    }
		    else{
		    	mCamAutoMode.setImageResource(R.drawable.cam_no_auto);
		    	MainClass.mOptiscanMode=0;
		    }
		    
	        MainClass.savePreferences(this);
		  }
    }
    
    /**
     * Switches HD only before a page is kept and only while mIs5MpixelsOver is true, which
     * onResume clears when get5MpxCamera returns false. Because rotatePicturePortrait reads
     * mOptiscanHD, the lock keeps the later pages of a document at the first page's target size.
     */
    public void clickAutoHD(View v) {
		  CameraActivityState mCameraStateActivity=MainClass.getCameraStateActivity();

		  if (mCameraStateActivity.mlastPaperCode==-1 && MainClass.mIs5MpixelsOver==true)
		  {
		    if (MainClass.mOptiscanHD==0){
		    	mCamHDMode.setImageResource(R.drawable.cam_hd);
		    	MainClass.mOptiscanHD=1;
		    }
		    else{
		    	mCamHDMode.setImageResource(R.drawable.cam_no_hd);
		    	MainClass.mOptiscanHD=0;
		    }
		    
	        MainClass.savePreferences(this);
		  }
    }
    
	  /**
	   * Drops the whole document: stops shooting, empties the page list and deletes the temporary
	   * page files before finishing. mTagsAreaMode is set true so the next camera screen searches
	   * instead of reloading a page.
	   */
	  public void OnClickCancel(View v) {
	      activeCameraMode=false;
	      camAccelerometer.activeMode=false;
	       postTimertakePicture(0,true);
	       MainClass.getCameraStateActivity().mTagsAreaMode=true;
	       MainClass.getCameraStateActivity().removeAllPages();
	  	   
	       StorageTools.cleanFolder(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER);
	       
	 	 MainClass.mLastActivity=MainClass.ActivityMode.SCAN_ACTIVITY;
	      finish();
	}

	  /**
	   * Drops the last kept page, both its name and its jpg file, and starts searching for its
	   * replacement after 1000 ms. With pages $page_01 and $page_02 kept, $page_02 is removed and
	   * the next capture reuses that name. With no page kept, frees the bitmaps and leaves the
	   * screen.
	   */
	  public void OnClickPageRedo(View v) {
		  CameraActivityState mCameraStateActivity=MainClass.getCameraStateActivity();
		  
		  if (mCameraStateActivity.getSize()>0){
			  int lastPageIndex=mCameraStateActivity.getLastIndex();
			  String lastPageName=mCameraStateActivity.getPageNameAt(lastPageIndex);
			  mCameraStateActivity.removePageName(lastPageIndex);
			  StorageTools.deleteFile(StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER,lastPageName,".jpg");
		    	
		      if (mPreviewCam!=null)
		    	  mPreviewCam.startPreview();
		      camAccelerometer.activeMode=true;
		      activeCameraMode=true;
		      postTimertakePicture(1000,false);
		      restarttakenPicture();
		  }
		  else{
		    	if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
		      		mBitmapPicture.recycle();
		    	mBitmapPicture=null;
		    	if (mBitmapPage!= null && mBitmapPage.isRecycled()== false)
		      		mBitmapPage.recycle();
		    	mBitmapPage=null;
		      
		    	 MainClass.getCameraStateActivity().mTagsAreaMode=true;
		    	 MainClass.mLastActivity=MainClass.ActivityMode.SCAN_ACTIVITY;
			      finish();
		  }
	}

	  /**
	   * Keeps the shown page, which onPostExecute has already saved and added to the list, and
	   * restarts the preview and the search for the next page.
	   */
	  public void OnClickPageAttach(View v) {
         if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
       		mBitmapPicture.recycle();
	     mBitmapPicture=null;
	     if (mBitmapPage!= null && mBitmapPage.isRecycled()== false)
       		mBitmapPage.recycle();
	     mBitmapPage=null;
	     
         if (mPreviewCam!=null)
       	  mPreviewCam.startPreview();
	     camAccelerometer.activeMode=true;
	     activeCameraMode=true;
	     postTimertakePicture(1000,false);
         restarttakenPicture();
	}
	
	  /**
	   * Passes the pages to the properties screen: sets the folder name if missing, plus the
	   * document name, page count and creation date, then starts PropertiesActivity. The count
	   * must be copied before removeAllPages empties the list. The page files in the temporary
	   * folder are not deleted here.
	   */
	  public void OnClickDocSave(View v) {

		  PropertiesActivityState mPropertiesState=MainClass.getPropertiesActivityState();
		  
		  	if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
				mBitmapPicture.recycle();
			mBitmapPicture=null;
		
			if (mBitmapPage!= null && mBitmapPage.isRecycled()== false)
				mBitmapPage.recycle();
			mBitmapPage=null;
			
			if (mPropertiesState.mFolderName==null)
		    	mPropertiesState.mFolderName=getResources().getString(R.string.storage_initialfolder);
				    			
		    mPropertiesState.mDocumentName=StorageTools.newDocumentName(this,mPropertiesState.mFolderName);
		    mPropertiesState.mNbPages=MainClass.getCameraStateActivity().getSize();
		    mPropertiesState.mDateCreation=new Date();
		    MainClass.getCameraStateActivity().mTagsAreaMode=true;
		    Intent intent = new Intent(this, PropertiesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			MainClass.mLastActivity=MainClass.ActivityMode.PROPERTIES_ACTIVITY;
			MainClass.getCameraStateActivity().removeAllPages();
	}


	  /**
	   * Puts the screen back in the search state; setting mTagsAreaMode true lets the next tick
	   * run, since eventTimerTakePicture returns at once while the flag is false.
	   */
	  protected void restarttakenPicture(){
		  mImageViewPicture.setVisibility(View.INVISIBLE);
	    	mTextLayout.setVisibility(View.VISIBLE);
	    	mTextLayout.setBackgroundResource(R.color.my_gray);
	    	  
	      	mToolBarCam.setVisibility(View.VISIBLE);
	    	mToolBarAdd.setVisibility(View.INVISIBLE);
	    	
	    	mWaitAnimation.setVisibility(View.INVISIBLE);
	    		        				
			mDocPage.setVisibility(View.INVISIBLE);
				
			mCamAutoMode.setVisibility(View.VISIBLE);
			mCamHDMode.setVisibility(View.VISIBLE);
			
			mTextCam.setText(R.string.camera_tags);
			mTextCam.setTextColor(Color.WHITE);
	    	mTagsView.mTakeTags=true;
	    	MainClass.getCameraStateActivity().mTagsAreaMode=true;
		}

	/**
	 * One step of the capture loop, run by the timer and by each autofocus message: shoots when
	 * the accelerometer reports stable and focus has stopped adjusting, and otherwise posts itself
	 * again 500 ms later.
	 */
	protected void eventTimerTakePicture(){
	
		// No search and no shot while a kept page shows, until Redo or Add restarts them
		if (mPreviewCam!=null && MainClass.getCameraStateActivity().mTagsAreaMode){
			mTagsView.mSearchTags=true;
			mWaitAnimation.setVisibility(View.INVISIBLE);
	     	mTagsView.mTakeTags=true; 
	     	mTextCam.setTextColor(Color.WHITE);
	     	
	     	boolean adjustingFocus=mPreviewCam.getAdjustingFocus();
	     	boolean cameraStabilize=camAccelerometer.cameraIsStable;
	     	
			// Stable and not adjusting shoots; stable and still adjusting waits and counts toward
			// an autofocus restart; not stable waits and resets the count.
			if ( (cameraStabilize && (adjustingFocus==false)) || (activeCameraMode==false)){
				gautoFocusResetShot=0;
				camAccelerometer.activeMode=false;
				// Cancels the pending tick so no second shot is requested while this one is
				// processed. The timer is posted again when taking the picture throws or gives no
				// picture, by the failure path of ProcessCapturedImage or by the attach and redo
				// buttons.
				postTimertakePicture(0,true);
				mTextLayout.setBackgroundResource(R.color.my_red);
				
				// Both older bitmaps are freed before a full-size picture is decoded, and
				// mBitmapPicture is left null so onPictureTaken can tell that no new picture was
				// decoded.
				if (mBitmapPicture!= null && mBitmapPicture.isRecycled()== false)
					mBitmapPicture.recycle();
				mBitmapPicture=null;
				
				if (mBitmapPage!= null && mBitmapPage.isRecycled()== false)
					mBitmapPage.recycle();
				mBitmapPage=null;
				
				mTagsView.mTakeTags=false;
				mTagsView.postInvalidate();
				
				mWaitAnimation.setVisibility(View.VISIBLE);
				mTextCam.setText(R.string.camera_process);
			
				try {
					if (activeCameraMode){
						// Either catch below turns motion events back on and tries again in 500
						// ms.
						Camera camera=mPreviewCam.getActiveCamera();
						if (camera!=null)
							camera.takePicture(null, null,this);
					}
				}
				catch(NullPointerException ne){
					ne.printStackTrace();
					camAccelerometer.activeMode=true;
					postTimertakePicture(500,false);
				}
				catch(Exception e){
					e.printStackTrace();
					camAccelerometer.activeMode=true;
					postTimertakePicture(500,false);
				}
			}
			else{
				mTextCam.setText(R.string.camera_tags);
				mTextLayout.setBackgroundResource(R.color.my_gray);
				postTimertakePicture(500,false);
				// Restart the autofocus after several stable ticks without a shot
				if (cameraStabilize){
					gautoFocusResetShot++;
					if (gautoFocusResetShot > AUTOFOCUSREFRESH){
						gautoFocusResetShot=0;
						mPreviewCam.setAutofocusRunning(true);
					}
				}
				else
					gautoFocusResetShot=0;
				
				mTagsView.postInvalidate();
			}
		}
	}
	 
	/**
	 * Never called from here, since takePicture receives null for the shutter callback.
	 */
	@Override
	public void onShutter() {
	} 
	
	/**
	 * Decodes the JPEG into mBitmapPicture and passes it to ProcessCapturedImage. The first decode
	 * with inJustDecodeBounds only reads the size and returns no bitmap; the second decodes the
	 * pixels. The preview is restarted in every case because the camera stops it to take a
	 * picture, and onPostExecute stops it again when a page is kept.
	 */
	@Override
	public void onPictureTaken(byte[] imageData, Camera camera) {
		    if (imageData!=null){
		    	BitmapFactory.Options options=new BitmapFactory.Options();
		    	options.inJustDecodeBounds=true ;
		    	options.inPurgeable=true;
			    options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		    	
		    	BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
		    	// A density of 0 turns off density scaling, so the bitmap keeps the JPEG's own
		    	// size.
		    	options.inDensity=0;
	    		options.inJustDecodeBounds = false;
			    mBitmapPicture=BitmapFactory.decodeByteArray(imageData,0,imageData.length,options);
			
				if (mBitmapPicture!=null){
					ProcessCapturedImage opCapture=new ProcessCapturedImage();
					opCapture.execute(CameraMode.CAMERA_OPTISCAN_SEARCHTAGS);
				}
		    }
		    if (mBitmapPicture==null){ // no picture to process: the search goes on
		    	camAccelerometer.activeMode=true;
		    	postTimertakePicture(500,false);
		    }
			if (mPreviewCam!=null)
				mPreviewCam.startPreview();
		}  

	
    /**
     * While paused, the camera and the screen lock are released and the tick and accelerometer are
     * stopped. onResume reopens and restarts them.
     */
    @Override
    public void onPause() {
    	super.onPause();
        
     	if (mPreviewCam!=null){
    		mPreviewCam.releaseCameraAndPreview();
    	}

     	postTimertakePicture(0,true);
     	if (camAccelerometer!=null)
     		camAccelerometer.unRegisterAccelerometer();
     	if (mPowerWave!=null)
     		mPowerWave.releaseLock();
    }
    
    /**
     * Reopens the camera and marks HD as unavailable when get5MpxCamera is false. The tick posted
     * here does no harm while a page is kept: its first run returns on mTagsAreaMode false and
     * posts nothing. The lock taken here is released in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        
     	if (mPreviewCam!=null){
     		mPreviewCam.safeCameraOpenAndPreview();
     		if (mPreviewCam.get5MpxCamera()==false)
     			MainClass.mIs5MpixelsOver=false;
     	}
     	if (!MainClass.getCameraStateActivity().mTagsAreaMode)
     		reLoadLastScan(); // the screen made again while a page is kept shows it, and stops the preview
     	postTimertakePicture(500,false);
     	if (camAccelerometer!=null)
     		camAccelerometer.registerAccelerometer();
     	mPowerWave.acquireLock(this.getApplicationContext(), "Scribzee");
    }

    /**
     * Scales the page to the view size kept in the camera state and draws the tag outline on it.
     * The canvas matrix applies the same scale, so tag points in page pixels land on the copy: a
     * 1000 by 1400 page in a 500 by 700 view gives scale 0.5, a corner at (200, 300) is drawn at
     * (100, 150), and the 4 pixel stroke becomes 2. The stored size must be above zero.
     */
    private Bitmap redrawTagsOnPage(ImageView imageView,Bitmap bitmap,ImageTagsPosition tags){
    	
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        int newWidth=MainClass.getCameraStateActivity().mWidthView;
        int newHeight=MainClass.getCameraStateActivity().mHeightView;
      
        Matrix matrix = new Matrix();
        float scaleW = (float)newWidth/(float)width;
        float scaleH = (float)newHeight/(float)height;
        matrix.postScale(scaleW, scaleH);
        
        Bitmap resizedBitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
        resizedBitmap.setDensity(Bitmap.DENSITY_NONE);
  
        Canvas canvToDraw=new Canvas(resizedBitmap);
       	Paint paint = new Paint();
       	paint.setStyle(Paint.Style.STROKE);		
       	paint.setStrokeWidth(4);		
       	paint.setARGB(255, 255, 57, 0);
       
       	Matrix matScale = new Matrix();
        matScale.postScale(scaleW, scaleH);
        canvToDraw.setMatrix(matScale);
        
        // The four sides run top left, top right, bottom right, bottom left and back to top left.
        canvToDraw.drawLine(tags.x_tl,tags.y_tl, tags.x_tr, tags.y_tr, paint);
        canvToDraw.drawLine(tags.x_tr,tags.y_tr, tags.x_br, tags.y_br, paint);
        canvToDraw.drawLine(tags.x_br,tags.y_br, tags.x_bl, tags.y_bl, paint);
        canvToDraw.drawLine(tags.x_bl,tags.y_bl, tags.x_tl, tags.y_tl, paint);
     	
     	return(resizedBitmap);
    }
  
    
    /**
     * Turns a shot into a page off the main thread: onPreExecute picks the page name and updates
     * the screen, doInBackground rotates, searches and saves, and onPostExecute keeps or rejects
     * the page. Views and bitmaps are reached through weak references taken in onPreExecute.
     */
    private  class ProcessCapturedImage extends AsyncTask<CameraMode,Integer,Boolean>{
    	private WeakReference<ImageView> imageViewPictureReference;
      	private WeakReference<ImageView> imageViewCamAutoReference;
      	private WeakReference<ImageView> imageViewCamHDReference;
    	private WeakReference<ProgressBar> progressBarReference;
    	private WeakReference<ProgressBar> waitAnimationReference;
      	private WeakReference<RelativeLayout> textLayoutReference;
    	private WeakReference<RelativeLayout> toolbarCamReference;
      	private WeakReference<RelativeLayout> toolbarAddReference;
    	private WeakReference<TextView> textCamReference;
    	private WeakReference<TagsView> tagsViewReference;
    	private WeakReference<TextView> docPageReference;
     	private WeakReference<Bitmap> bitmapPictureReference;
    	private WeakReference<Bitmap> bitmapPageReference;
    	private int mPageNumber;
    	private String mPageName;
    	
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		imageViewPictureReference =new WeakReference<>(mImageViewPicture);
    		imageViewCamAutoReference=new WeakReference<>(mCamAutoMode);
    		imageViewCamHDReference=new WeakReference<>(mCamHDMode );
    		bitmapPictureReference= new WeakReference<>(mBitmapPicture);
        	progressBarReference=new WeakReference<>(mProgressBar);
        	ProgressBar refProgressBar=progressBarReference.get(); 	
        	waitAnimationReference=new WeakReference<>(mWaitAnimation);
        	ProgressBar refWaitAnimation=waitAnimationReference.get();
        	refWaitAnimation.setVisibility(View.VISIBLE);
        	textLayoutReference=new WeakReference<>(mTextLayout);

        	refProgressBar.setProgress(20);
        	
        	CameraActivityState mCameraStateActivity=MainClass.getCameraStateActivity();
        	// The number is one above the page count, so the name of a rejected or removed page is
        	// reused: with two pages kept the name is $page_03, and from 100 on it has three
        	// digits.
        	mPageNumber=mCameraStateActivity.getSize()+1;
        	mPageName=String.format("$page_%02d",mPageNumber);
            textCamReference=new WeakReference<>(mTextCam);
            TextView refTextCam=textCamReference.get();
            refTextCam.setTextColor(Color.WHITE);	
            refTextCam.setText(R.string.camera_process);
            tagsViewReference= new WeakReference<>(mTagsView);
            docPageReference=new WeakReference<>(mDocPage);
            toolbarCamReference=new WeakReference<>(mToolBarCam);
            toolbarAddReference=new WeakReference<>(mToolBarAdd);
    	}
    	
    	
    	@Override
    	protected Boolean doInBackground(CameraMode ...modeCam) {
    		
    		Boolean result=false;
    		// If the picture has already been collected, the task ends with false.
    		Bitmap refBitmapPicture=bitmapPictureReference.get();
    		if (refBitmapPicture==null)
    			return(result);
    		
    		publishProgress(30);
    		// Sets the activity's mBitmapPage from the background thread, and the source picture
    		// is recycled just after because only the page is needed. mBitmapPicture still points
    		// to that recycled bitmap.
    		mBitmapPage=rotatePicturePortrait(refBitmapPicture);
    		bitmapPageReference=new WeakReference<>(mBitmapPage);
    		Bitmap refBitmapPage=bitmapPageReference.get();
    		
    		if (refBitmapPicture!= null && refBitmapPicture.isRecycled()== false)
    			refBitmapPicture.recycle();
    		
    		if (refBitmapPage==null)
    			return (result);
    		
    		try{
    			boolean hdModetags=(MainClass.mOptiscanHD==1);    			
    			// An exception from the tag search leaves result false. The shared mLastTags
    			// passed in here is what onPostExecute reads for the paper class and the outline.
    			result=ImageProcessing.processIsFoundTheTags(refBitmapPage,MainClass.getCameraStateActivity().mLastTags,hdModetags);
    		}
    		catch(Exception ex){}
        
    		publishProgress(70);
    		if (result){
    			// Only pages whose tags were found are written, at quality 100. A page that cannot
    			// be written counts as not found.
    			result=ImageProcessing.SaveBitmap(refBitmapPage,
    					StorageTools.OPTISCAN_TEMP_HIDDEN_FOLDER,
    					mPageName,
    					ImageProcessing.NOCOMPRESS_PAGEIMAGE);
    		}
    		publishProgress(95);
    		return(result);
    	}


    	@Override
    	protected void onPostExecute(Boolean result){
    		super.onPostExecute(result);
    		
			ProgressBar refProgressBar=progressBarReference.get();
			ProgressBar refWaitAnimation=waitAnimationReference.get();

			RelativeLayout refTextLayout =textLayoutReference.get();
			ImageView refCamAuto=imageViewCamAutoReference.get();
			ImageView refCamHD=imageViewCamHDReference.get();

			ImageView refImageViewPicture=imageViewPictureReference.get();
			MainClass.getCameraStateActivity().mWidthView=refImageViewPicture.getWidth();
	        MainClass.getCameraStateActivity().mHeightView=refImageViewPicture.getHeight();
	        
   			Bitmap refBitmapPage=bitmapPageReference.get();
   			RelativeLayout refToolBarCam=toolbarCamReference.get();
   			RelativeLayout refToolBarAdd=toolbarAddReference.get();
   			TextView refDocPage=docPageReference.get();
   			
   			CameraActivityState mCameraStateActivity=MainClass.getCameraStateActivity();
   			short lastPaperCode=mCameraStateActivity.mlastPaperCode;
   			
    		if (result && (refBitmapPage!=null) && (lastPaperCode==-1 || lastPaperCode==mCameraStateActivity.mLastTags.paperClassCode)){ 
    			mCameraStateActivity.mlastPaperCode=mCameraStateActivity.mLastTags.paperClassCode;
    			// False stops the tick loop and makes onResume reload this page instead of
    			// searching.
    			MainClass.getCameraStateActivity().mTagsAreaMode=false;
	  	    	mCameraStateActivity.addPageName(mPageName);
	  	    	
		    	// The source page is mutable, so drawTagsOnPage always returns a separate bitmap
		    	// that stays on screen after refBitmapPage is recycled below.
		    	mBitmapPicture=drawTagsOnPage(refImageViewPicture,refBitmapPage,MainClass.getCameraStateActivity().mLastTags);
    			BitmapDrawable drawableWithTags=new BitmapDrawable(mBitmapPicture);

    			if (refImageViewPicture!=null){
      				refImageViewPicture.setImageDrawable(drawableWithTags);
      				refImageViewPicture.setAdjustViewBounds(false);
      				refImageViewPicture.setScaleType(ImageView.ScaleType.CENTER);
      			}
    			refImageViewPicture.setVisibility(View.VISIBLE);
    			
    			refTextLayout.setVisibility(View.INVISIBLE);
    			
    			refToolBarCam.setVisibility(View.INVISIBLE);
    			refToolBarAdd.setVisibility(View.VISIBLE);	 
    			
			     String pageStr=getString(R.string.camera_page);
			     refDocPage.setText(String.format(pageStr,mPageNumber));
			     refDocPage.setVisibility(View.VISIBLE);
			     
				 refCamAuto.setVisibility(View.INVISIBLE);
				 refCamHD.setVisibility(View.INVISIBLE);
				 
  	    		if (mPreviewCam!=null)
  	    			mPreviewCam.stopPreview();
  	    		
  	    		camAccelerometer.activeMode=false;
  	    		
  	    		MainClass.PlayScanPhoto(getApplicationContext());
    		}
    		else{ 
    			
    			 // Any failure, whether the tags were not found, the save failed, the paper class
    			 // differs or the bitmap was lost, shows the error text, reruns autofocus and
    			 // starts searching again after 1000 ms.
    			 refImageViewPicture.setVisibility(View.INVISIBLE);
    			 
    			 refWaitAnimation.setVisibility(View.INVISIBLE);
    			    				
    			 refTextLayout.setBackgroundResource(R.color.my_white);
    			 refTextLayout.setVisibility(View.VISIBLE);
    			    			
    			 TextView refTextCam=textCamReference.get();
    			 refTextCam.setTextColor(Color.BLACK);
    			 refTextCam.setText(R.string.camera_err);
    				
    			 TagsView refTagView=tagsViewReference.get();
    			 refTagView.mTakeTags=true;
    			 MainClass.getCameraStateActivity().mTagsAreaMode=true;
    			 camAccelerometer.resetStableEvent();
    			 
    			 mPreviewCam.setAutofocusRunning(true);
    			 camAccelerometer.activeMode=true;
    			 activeCameraMode=true;
    			 postTimertakePicture(1000,false);
    		}
    		// Back to the idle level; the page bitmap is freed in both branches since only the
    		// scaled copy is shown.
    		refProgressBar.setProgress(10);
    		
    		if (refBitmapPage!= null && refBitmapPage.isRecycled()== false)
    			refBitmapPage.recycle();
     		bitmapPageReference=null;
     		bitmapPictureReference=null;
    	}
    	
    	@Override
    	protected void onProgressUpdate(Integer... progress) {
	    	super.onProgressUpdate(progress);
	    	ProgressBar refProgressBar=progressBarReference.get();
	    	refProgressBar.setProgress(progress[0]);
    	}
    	
    	/*
    	  * Rotates a landscape picture to portrait and scales it to the page size
    	  * 
    	  */
    	private Bitmap rotatePicturePortrait(Bitmap bitmap){
      
    		int width=bitmap.getWidth();
    		int height=bitmap.getHeight();
    		int newWidth=0;
    		int newHeight=0;
    		
   			// The target size is the CAM3MPIXELS or CAM5MPIXELS scale from ImageProcessing, chosen
   			// by mOptiscanHD.
   			if (MainClass.mOptiscanHD==0){
   				 newWidth=ImageProcessing.CAM3MPIXELS_WIDTH_SCALE;
    			 newHeight=ImageProcessing.CAM3MPIXELS_HEIGHT_SCALE;
   			}
   			else{
   				 newWidth=ImageProcessing.CAM5MPIXELS_WIDTH_SCALE;
    			 newHeight=ImageProcessing.CAM5MPIXELS_HEIGHT_SCALE;
   			}
   			
   			Matrix matrix=new Matrix();
   			
           	// For a picture 2000 wide and 1500 high, a 90 degree turn about (750, 1000) moves it
           	// to x 250 to 1750 and y 250 to 2250; transY is 750 - 1000 = -250, which shifts it to
           	// 0 to 1500 by 0 to 2000, and the scales newWidth/1500 and newHeight/2000 then fill
           	// the target exactly.
           	if (width > height){ 
           		float scaleW=(float)newWidth  /(float)height;
           		float scaleH=(float)newHeight /(float)width;
           		matrix.postRotate(90,height/2,width/2);
        	    float transY=height/2-width/2;
        	    matrix.postTranslate(transY, transY);
        	    matrix.postScale(scaleW,scaleH); 
    		}
        	else { 
        		float	scaleW=(float)newWidth/(float)width;
        		float	scaleH=(float)newHeight/(float)height;
        		matrix.postScale(scaleW,scaleH ); 
        	}
    		
        	Bitmap bitmapRot;   
   			if (MainClass.mOptiscanHD==0){
   				 bitmapRot=Bitmap.createBitmap(ImageProcessing.CAM3MPIXELS_WIDTH_SCALE,ImageProcessing.CAM3MPIXELS_HEIGHT_SCALE,Bitmap.Config.ARGB_8888);
    		}
   			else{
  				 bitmapRot=Bitmap.createBitmap(ImageProcessing.CAM5MPIXELS_WIDTH_SCALE,ImageProcessing.CAM5MPIXELS_HEIGHT_SCALE,Bitmap.Config.ARGB_8888);
   			}
        	
           	// DENSITY_NONE stops drawing code from scaling the page for screen density.
           	bitmapRot.setDensity(Bitmap.DENSITY_NONE);
           	
           	Canvas canv=new Canvas(bitmapRot);
           	canv.drawBitmap(bitmap, matrix, null);
           	Paint paint = new Paint();
           	paint.setStyle(Paint.Style.STROKE);		
           	paint.setStrokeWidth(8);		
           	paint.setARGB(255, 255, 0, 0);
           	
           	return(bitmapRot);
    }
    	
    	/**
    	 * Draws the same outline as redrawTagsOnPage but scales to the picture view's current
    	 * size, the same size onPostExecute has just stored, so a later reload draws at that size
    	 * too.
    	 */
    	private Bitmap drawTagsOnPage(ImageView imageView,Bitmap bitmap,ImageTagsPosition tags){
    		
            int width=bitmap.getWidth();
            int height=bitmap.getHeight();
            int newWidth=imageView.getWidth();
            int newHeight=imageView.getHeight(); 
          
            Matrix matrix = new Matrix();
            float scaleW = (float)newWidth/(float)width;
            float scaleH = (float)newHeight/(float)height;
            matrix.postScale(scaleW, scaleH);
            
            Bitmap resizedBitmap=Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
            resizedBitmap.setDensity(Bitmap.DENSITY_NONE);
      
            Canvas canvToDraw=new Canvas(resizedBitmap);
           	Paint paint = new Paint();
           	paint.setStyle(Paint.Style.STROKE);		
           	paint.setStrokeWidth(4);		
           	paint.setARGB(255, 255, 57, 0);
           
           	Matrix matScale = new Matrix();
            matScale.postScale(scaleW, scaleH);
            canvToDraw.setMatrix(matScale);
            
            canvToDraw.drawLine(tags.x_tl,tags.y_tl, tags.x_tr, tags.y_tr, paint);
            canvToDraw.drawLine(tags.x_tr,tags.y_tr, tags.x_br, tags.y_br, paint);
            canvToDraw.drawLine(tags.x_br,tags.y_br, tags.x_bl, tags.y_bl, paint);
            canvToDraw.drawLine(tags.x_bl,tags.y_bl, tags.x_tl, tags.y_tl, paint);
         	
         	return(resizedBitmap);
    	}
    }

	
}
