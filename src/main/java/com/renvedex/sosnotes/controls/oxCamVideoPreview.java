/*
 * Shows a live preview from the back-facing camera on a SurfaceView and sets it up for still
 * pictures. Surface callbacks drive the life cycle: surfaceChanged records the view size and, if a
 * camera is open, reapplies orientation and parameters and restarts the preview, while
 * surfaceDestroyed releases the camera. safeCameraOpenAndPreview opens the camera using the last
 * recorded size. Parameter setup picks a picture size, then a preview size of the same shape that
 * fits the view, and autofocus state shared with onAutoFocus decides when CameraActivity's handler
 * is told that focus is done.
 */
package com.renvedex.sosnotes.controls;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvedex.sosnotes.CameraActivity;

import java.io.IOException;
import java.util.List;

public class oxCamVideoPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback 
{
	/**
	 * Ratios are height over width of a size turned to portrait form (smaller side as width), so
	 * 1920x1080 gives 1.7778 and matches RATIO_16OVER9 within RATIO_RESOLUTION (difference
	 * 0.0022).
	 */
	public final float RATIO_4OVER3 = 1.33f;
	public final float RATIO_16OVER9 = 1.78f;
	public final float RATIO_RESOLUTION = 0.03f;
	/**
	 * Minimum picture sizes are the reference sizes shrunk by 2 percent, so the 3 MP bound becomes
	 * 1505x2007 and the 5 MP bound 1881x2508 after flooring.
	 */
	public final float PIXELS_RESOLUTION = 0.02f;
	/**
	 * Reference sizes are in portrait form, with the smaller side as width, to match the
	 * normalized sizes compared against them.
	 */
	public final int CAM3MPIXELS_WIDTH = 1536;
	public final int CAM3MPIXELS_HEIGHT = 2048;
	public final int CAM5MPIXELS_WIDTH = 1920;
	public final int CAM5MPIXELS_HEIGHT = 2560;
	
	public enum tCamFocus 
	{
		CAMERA_AUTOFOCUS_OFF,
		CAMERA_AUTOFOCUS_ON,
		CAMERA_AUTOFOCUS_CONTINOUS,
	}
	public enum tCamFlash
	{
		CAMERA_FLASH_OFF,
		CAMERA_FLASH_ON,
		CAMERA_FLASH_AUTO,
	}

	/**
	 * View size from the last surfaceChanged; both stay 0 until the first call, so opening the
	 * camera earlier makes getBestPreviewSize find no fitting size and fall back to the first
	 * listed one.
	 */
	int mFrameWidth;
    int mFrameHeight;

    private SurfaceHolder mHolder = null;
    private Camera mCamera = null;
	private int mRotation;
    private boolean mPreviewRunning;
    private boolean mAutoFocusRunning;
    private boolean mAutoFocusSuccess;
    private boolean m16Over9Picture;
    private boolean m5MpxCamera;
    
	private int mCameraID;
    
       
    public oxCamVideoPreview(Context context, int rotation) 
    {
        super(context);
        
        mRotation = rotation;
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mPreviewRunning = false;
        mAutoFocusRunning = false;
        mAutoFocusSuccess = false;
        m16Over9Picture = false;
        m5MpxCamera = false;
        
        // Fixed at construction, so every later open, orientation query and reconfiguration uses
        // this one camera.
        mCameraID = getCameraBackID();
    }
    
    public boolean get5MpxCamera()
    {
        return m5MpxCamera;
    }
    
    public boolean get16Over9Picture()
    {
        return m16Over9Picture;
    }
    
    public boolean getAdjustingFocus()
    {
    	// True until focus has both finished and succeeded; with both flags starting false, this
    	// reports adjusting until setAutofocusRunning or onAutoFocus first runs.
    	return mAutoFocusRunning || !mAutoFocusSuccess;
    }
    
    public Camera getActiveCamera()
    {
    	return mCamera;
    }
    public void startPreview()
    {
    	if(mCamera != null)
    		mCamera.startPreview();
    }
    public void stopPreview()
    {
    	if(mCamera != null)
    		mCamera.stopPreview();
    }
    public void safeCameraOpenAndPreview() 
    {
    	// Does nothing when a camera is already held, so repeated calls do not reopen it.
    	if(mCamera == null)
    	{
			try 
			{
				releaseCameraAndPreview();
	
				// Camera.open throws a RuntimeException when the camera cannot be opened, which
				// the catch below turns into a full release.
				mCamera = Camera.open(mCameraID);
	
	            if(mCamera != null)
	            {
					int result = getCameraDisplayOrientation(mCameraID,mCamera);
	
					mCamera.setDisplayOrientation(result);
					
		            Camera.Parameters param = mCamera.getParameters();
		            // SetCameraExtraParameters releases and nulls mCamera if the parameters are
		            // rejected, which is why the camera is checked again before attaching the
		            // surface.
		            SetCameraExtraParameters(param,mFrameWidth,mFrameHeight,result);
		            
		            if(mCamera != null)
		            	mCamera.setPreviewDisplay(mHolder);
		            requestLayout();
	            }
			}
			catch (IOException | RuntimeException e) 
			{
				releaseCameraAndPreview();
			}
            // The preview is started only if the camera survived every step above; a failure
            // anywhere leaves mCamera null and mPreviewRunning false.
            if(mCamera != null)
            {
 	        	mCamera.startPreview();
	            mPreviewRunning = true;
	       }
        }
    }
	public void releaseCameraAndPreview() 
	{
        if (mCamera != null) 
        {
        	// The preview is stopped before release, and mCamera is nulled afterwards so that
        	// safeCameraOpenAndPreview will open the camera again.
        	mCamera.stopPreview();
        }
		mPreviewRunning = false;
        if (mCamera != null) 
        {
            mCamera.release();
            mCamera = null;
        }
    }
	
	public void surfaceCreated(SurfaceHolder holder) 
	{
	}
    
	public void surfaceChanged(SurfaceHolder holder, int format, int wPreview, int hPreview) 
	{
        // Now that the size is known, set up the camera parameters and begin the preview.
        if(mHolder.getSurface() == null)
        {
        	// With no surface there is nothing to draw into, so the new size is not even recorded.
        	return;
        }
        mFrameWidth = wPreview;
        mFrameHeight = hPreview;
        // If no camera is open yet only the size is stored; safeCameraOpenAndPreview uses it
        // later.
        if (mCamera != null) 
        {
        	// Android requires the preview to be stopped before its size is changed, so it is
        	// stopped before the parameters are reapplied.
        	if(mPreviewRunning)
        		mCamera.stopPreview();
	    	
             int result = getCameraDisplayOrientation(mCameraID,mCamera);
             {
	             mCamera.setDisplayOrientation(result);
	
	            // Get Camera parameters.
	            Camera.Parameters param = mCamera.getParameters();
	            SetCameraExtraParameters(param,wPreview,hPreview,result);
	            
	            try 
	            {
	                // The parameter step may have released the camera, so it is checked again
	                // here.
	                if (mCamera != null)
	                {
	                	mCamera.setPreviewDisplay(mHolder);
  	                	mCamera.startPreview();
	                    mPreviewRunning = true;
	                }
	            } 
	            catch (IOException e) 
	            {
	                releaseCameraAndPreview();
	            }
	            // setAutofocusRunning checks for a null camera itself, so this is harmless after a
	            // release in the catch above.
	            setAutofocusRunning(true);
            }
        }
	}
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
        // Surface will be destroyed when we return, so stop the preview
		// and release the camera.
		setAutofocusRunning(false);
		releaseCameraAndPreview();
	}
    private int getCameraBackID() 
    {
    	int finalCamId = 0;
    	Camera.CameraInfo info = new Camera.CameraInfo();
    	
		final int cameraCount = Camera.getNumberOfCameras();
        // The loop keeps going after a match, so the highest-numbered back-facing camera wins;
        // with none, camera 0 is used.
        for ( int camId = 0; camId < cameraCount; camId++ ) 
        {
            Camera.getCameraInfo( camId, info );
            if ( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK  ) 
            { 
            	finalCamId = camId;
            }
        }
		return finalCamId;
    }
	private void setCameraFocus(Camera.Parameters param,tCamFocus modeAuto) 
	{
        // Each mode below is set only when it is both supported and requested, and a null list
        // means the feature is unsupported, so param is left as it was.
        List<String> FocusModes = param.getSupportedFocusModes();
        if (FocusModes != null)
        {
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) && (modeAuto == tCamFocus.CAMERA_AUTOFOCUS_ON))
            {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED) && (modeAuto == tCamFocus.CAMERA_AUTOFOCUS_OFF))
            {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            }
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) && (modeAuto == tCamFocus.CAMERA_AUTOFOCUS_CONTINOUS))
            {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
	}
	private void setCameraFlash(Camera.Parameters param,tCamFlash modeFlash) 
	{
        List<String> FlashModes = param.getSupportedFlashModes();
        if (FlashModes != null)
        {
            if (FlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) && (modeFlash == tCamFlash.CAMERA_FLASH_AUTO))
            {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            if (FlashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && (modeFlash == tCamFlash.CAMERA_FLASH_OFF))
            {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            if (FlashModes.contains(Camera.Parameters.FLASH_MODE_ON) && (modeFlash == tCamFlash.CAMERA_FLASH_ON))
            {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
        }
	}
	private void setCameraSceneAuto(Camera.Parameters param) 
	{
		List<String> SceneModes = param.getSupportedSceneModes();
		if(SceneModes != null)
		{
			if(SceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
			{
				param.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
			}
		}
	}
	private void setCameraWhitebalanceAuto(Camera.Parameters param) 
	{
		List<String> WhiteBalances = param.getSupportedWhiteBalance();
		if(WhiteBalances != null)
		{
			if(WhiteBalances.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
			{
				param.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
		}
	}
	private void setCameraColoreffectNone(Camera.Parameters param) 
	{
		List<String> ColorEffect = param.getSupportedColorEffects();
		if(ColorEffect != null)
		{
			if(ColorEffect.contains(Camera.Parameters.EFFECT_NONE))
			{
				param.setColorEffect(Camera.Parameters.EFFECT_NONE);
			}
		}
	}
	public int getCameraDisplayOrientation(int cameraId, Camera camera) 
	{
	     Camera.CameraInfo info = new Camera.CameraInfo();
	     Camera.getCameraInfo(cameraId, info);
	     int degrees = 0;

	     // A rotation value other than the four Surface constants leaves degrees at 0.
	     switch(mRotation)
	     {
	     	case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	     }
	     int result;
	     // Front camera with sensor orientation 270 and rotation 0 gives (270+0)%360 = 270, then
	     // (360-270)%360 = 90; a back camera with orientation 90 and rotation ROTATION_90 gives
	     // (90-90+360)%360 = 0.
	     if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
	     {
	    	 result = (info.orientation + degrees) % 360;
	    	 result = (360 - result) % 360;  // compensate the mirror
	     } 
	     else 
	     { 
	    	 result = (info.orientation - degrees + 360) % 360;
	     }
	     return result;
    }
	private void SetCameraExtraParameters(Camera.Parameters param,int wPreview,int hPreview,int orientation)
	{
        // Continuous-picture focus is requested, so when the camera supports it
        // setAutofocusRunning later sees a non-auto mode and marks focus as done at once.
        setCameraFocus(param,tCamFocus.CAMERA_AUTOFOCUS_CONTINOUS);
        setCameraFlash(param,tCamFlash.CAMERA_FLASH_AUTO);
        setCameraSceneAuto(param);
        setCameraWhitebalanceAuto(param);
        setCameraColoreffectNone(param);

        List<Camera.Size> PictureSizes = param.getSupportedPictureSizes();
        if (PictureSizes != null)
        {
        	// A null picture-size list skips both picture steps, leaving the two flags at their
        	// previous values.
        	m5MpxCamera = IsCamera5Mpixels(param,orientation);
        }
        if (PictureSizes != null)
        {
	        m16Over9Picture = getBestPictureSizeAndRatio(param,m5MpxCamera);
        }
        List<Camera.Size> PreviewSizes = param.getSupportedPreviewSizes();
        if (PreviewSizes != null)
        {
	        // The view size is passed with its smaller side first, matching the portrait form used
	        // for camera sizes.
	        if(wPreview > hPreview)
	        	getBestPreviewSize(param,hPreview,wPreview,m16Over9Picture);
	        else
	        	getBestPreviewSize(param,wPreview,hPreview,m16Over9Picture);
        }
        // Set Camera parameters
        try { mCamera.setParameters(param); }
        catch (Exception exc) 
        {
            mCamera.release();
            mCamera = null;
        }
	}

	private boolean getBestPictureSizeAndRatio(Camera.Parameters param,boolean b5MPx) 
	{
        // The 9999 start values let the first qualifying size win; after that a size replaces the
        // best only if it is smaller in both sides, so the smallest 4:3 size above the minimum is
        // kept.
        int pictFinalWidth = 9999;
        int pictFinalHeight = 9999;
        Camera.Size bestPictureSize = null;
            
        List<Camera.Size> sizePicture = param.getSupportedPictureSizes();
        
        int minPictureWidth = (int) Math.floor(CAM3MPIXELS_WIDTH * (1.0f-PIXELS_RESOLUTION));
        int minPictureHeight = (int) Math.floor(CAM3MPIXELS_HEIGHT * (1.0f-PIXELS_RESOLUTION));
        
        if(b5MPx)
        {
        	minPictureWidth = (int) Math.floor(CAM5MPIXELS_WIDTH * (1.0f-PIXELS_RESOLUTION));
        	minPictureHeight = (int) Math.floor(CAM5MPIXELS_HEIGHT * (1.0f-PIXELS_RESOLUTION));
        }

        for(int i = 0; i < sizePicture.size(); i++)
        {
        	Camera.Size sz = sizePicture.get(i);

            int _width = sz.width;
            int _height = sz.height;
            if(_width > _height)
            {
            	_width = sz.height; _height = sz.width;
            }
            float ratio = ((float) _height) / _width;
            
    		// Only near-4:3 sizes above the minimum qualify; for example 2592x1944 becomes
    		// 1944x2592, ratio 1.3333, and passes the 5 MP bound of 1881x2508.
    		if ((_width > minPictureWidth) && (_height > minPictureHeight))
    		{
        		if(Math.abs(ratio - RATIO_4OVER3) < RATIO_RESOLUTION)
        		{
        			if ((_width < pictFinalWidth) && (_height < pictFinalHeight))
        			{
        				pictFinalWidth = _width; 
        				pictFinalHeight = _height;
        				bestPictureSize = sz;
        			}
        		}
            }
        }
        if(bestPictureSize == null)
        {
        	// With no qualifying size, the first size in the camera's list is used unchecked.
        	bestPictureSize = sizePicture.get(0);
        }
        param.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        param.setJpegQuality(90);        

        int _width = bestPictureSize.width;
        int _height = bestPictureSize.height;
        if(_width > _height)
        {
        	_width = bestPictureSize.height; _height = bestPictureSize.width;
        }

        float ratio = ((float) _height) / _width;
        
		// Since the loop only accepts near-4:3 sizes, a true result can come only from the
		// fallback to the first listed size.
		return (Math.abs(ratio-RATIO_16OVER9) < RATIO_RESOLUTION);
	}
	private void getBestPreviewSize(Camera.Parameters param,int widthView,int heightView,boolean b16over9) 
	{
        int minWidth = 9999;
        int minHeight = 9999;
        Camera.Size bestPreviewSize = null;

        List<Camera.Size> sizePreview = param.getSupportedPreviewSizes();
        
        float ratioFinal = RATIO_16OVER9;
        if(!b16over9)
        	ratioFinal = RATIO_4OVER3;
        
        for(int i = 0; i < sizePreview.size(); i++)
        {
        	Camera.Size sz = sizePreview.get(i);

            int _width = sz.width;
            int _height = sz.height;
            if(_width > _height)
            {
            	_width = sz.height; _height = sz.width;
            }
            float ratio = ((float) _height) / _width;
            
    		// Sizes must fit inside the view and be within RATIO_RESOLUTION of the target ratio,
    		// here inclusive.
    		if ((_width <= widthView) && (_height <= heightView))
    		{
        		if(Math.abs(ratio - ratioFinal) <= RATIO_RESOLUTION)
        		{
        			// A candidate replaces the best only if it leaves strictly less slack in both
        			// sides; in a 1080x1920 view with a 4:3 target, 1440x1080 leaves slack 0 and
        			// 480, and a later 1280x960 (slack 120 and 640) does not replace it.
        			if ((widthView - _width < minWidth) && (heightView - _height < minHeight))
        			{
        				bestPreviewSize = sz;
        				minWidth = widthView - _width; 
        				minHeight = heightView - _height;
        			}
        		}
            }
        }
        if(bestPreviewSize == null)
        {
        	bestPreviewSize = sizePreview.get(0);
        }
        param.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
	}
	private boolean IsCamera5Mpixels(Camera.Parameters param,int orientation) 
	{
        boolean b5Mpixels = false;

        int minPictureWidth = (int) Math.floor(CAM5MPIXELS_WIDTH * (1.0f-PIXELS_RESOLUTION));
        int minPictureHeight = (int) Math.floor(CAM5MPIXELS_HEIGHT * (1.0f-PIXELS_RESOLUTION));
        
        List<Camera.Size> sizePicture = param.getSupportedPictureSizes();
        if (sizePicture != null)
        {
			for(int i = 0; i < sizePicture.size(); i++)
	        {
	        	Camera.Size sz = sizePicture.get(i);
	
	            int _width = sz.width;
	            int _height = sz.height;
	            if(_width > _height)
	            {
	            	_width = sz.height; _height = sz.width;
	            }
	            float ratio = ((float) _height) / _width;
	            boolean ratioMatch = (Math.abs(ratio-RATIO_4OVER3) < RATIO_RESOLUTION);
	            
	    		// True if any near-4:3 size beats the 5 MP minimum of 1881x2508 in portrait form.
	    		if ((_width > minPictureWidth) && (_height > minPictureHeight) && ratioMatch)
	    		{
	    			b5Mpixels = true;
	    		}
	        }
        }
        return b5Mpixels;
	}
	
	public synchronized void setAutofocusRunning(boolean auto) 
	{
		if(mCamera != null)
		{
	        Camera.Parameters param = mCamera.getParameters();
	        String focusMode = param.getFocusMode();
	        // A new autofocus pass starts only in plain auto focus mode when requested; any
	        // earlier pass is cancelled first so the callback comes from this one.
	        if (focusMode != null && focusMode.compareTo(Camera.Parameters.FOCUS_MODE_AUTO) == 0 && auto)
	        {
	        	// Only when autofocus is on
		       	mAutoFocusRunning = true;
		       	mAutoFocusSuccess = false;
		       	mCamera.cancelAutoFocus();
		       	// If autoFocus throws, mAutoFocusRunning stays true and getAdjustingFocus keeps
		       	// reporting adjusting.
		       	try { mCamera.autoFocus(this); } catch (Exception ex) { }
	        } 
	        else
	        {
		       	// Other focus modes, or a false request, count as focused so getAdjustingFocus
		       	// returns false.
		       	mAutoFocusRunning = false;
	        	mAutoFocusSuccess = true;
	        }
		}
	}
    public void onAutoFocus(boolean success, Camera camera) 
    {
        Camera.Parameters parameters = camera.getParameters();
        String focusMode = parameters.getFocusMode();
        if (focusMode != null && focusMode.compareTo(Camera.Parameters.FOCUS_MODE_AUTO) == 0) 
        {
        	// Only when autofocus is on
        	mAutoFocusSuccess = false;
        	// A failed pass in auto mode leaves mAutoFocusSuccess false, so getAdjustingFocus
        	// stays true and no message is sent.
        	if (success)
        	{
		       	mAutoFocusSuccess = true;
        	}
        } 
        else
        {
        	mAutoFocusSuccess = true;
        }
       	mAutoFocusRunning = false;
       	
       	// The message goes out only when the pass ended and focus counts as successful.
       	if(!getAdjustingFocus())
       		sendEventTakeTimer();
    } 
   
    private void sendEventTakeTimer()
    {
		// Send message via handler to CameraActivity.
		Handler cbkoxtags = CameraActivity.g_cbkoxtagsRef.get();
		if(cbkoxtags != null)
		{
			Message msg = cbkoxtags.obtainMessage();
			Bundle msgBundle = new Bundle();
			// The handler receives a Bundle holding the short msgAUTOFOCUS under the key kmsg; if
			// the handler reference is empty nothing is sent.
			msgBundle.putShort(CameraActivity.kmsg, CameraActivity.msgAUTOFOCUS);
			msg.setData(msgBundle);
			cbkoxtags.sendMessage(msg);
		}
    }
}
