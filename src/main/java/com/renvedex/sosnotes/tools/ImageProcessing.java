package com.renvedex.sosnotes.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Java-side load and save of page images, plus native processing entry points from the "framework"
 * library.
 */
public class ImageProcessing {

    public final static int PROCESSING_DEFAULT = 0;
    public final static int PROCESSING_CONTRAST = 1;
    public final static int PROCESSING_HALO = 2;
    public final static int PROCESSING_CONTRAST_HALO = 3;
    /**
     * These form a separate scale from the modes above: equal values here do not mean the same
     * thing as PROCESSING_DEFAULT or PROCESSING_CONTRAST.
     */
    public final static int PROCESSING_LOWRES = 0;
    public final static int PROCESSING_HIGHRES = 1;
    
    // Bitmap processing native functions.
    
    static {
        // Runs on first use of the class, before any native method below can be called; if the
        // library is missing this throws UnsatisfiedLinkError.
        System.loadLibrary("framework");
    }

    //page image names
    public final static String PAGENAME_EXT = ".jpg";
    /**
     * Format for String.format, e.g. 3 gives "$page_03"; PAGENAME_EXT is appended separately when
     * saving or loading.
     */
    public final static String PAGENAME_TMP = "$page_%02d";    
    
    //Values of compression of jpg file for a page
    public static final int COMPRESS_PAGEIMAGE = 90; //high quality
    public static final int NOCOMPRESS_PAGEIMAGE = 100; //maximum quality
    
    /**
     * The pairs are 1920x2560 (about 4.9 MP) and 1536x2048 (about 3.1 MP), both in a 3:4 ratio.
     */
    public static final int CAM5MPIXELS_WIDTH_SCALE = 1920; //width of image optimized for the 5 mpixels camera
    public static final int CAM3MPIXELS_WIDTH_SCALE = 1536; //width of image optimized for the 3 mpixels camera
    public static final int CAM5MPIXELS_HEIGHT_SCALE = 2560; //height of image optimized for the 5 mpixels camera
    public static final int CAM3MPIXELS_HEIGHT_SCALE = 2048; //height of image optimized for the 3 mpixels camera

    public static final int TAG_LINE_WIDTH = 8;
    public static final int TAG_CIRCLE_WIDTH = 8;
    public static final int TAG_CIRCLE_RADIUS = 100;
    public static final int TAG_POINT_RADIUS = 8;
    
    
          
  /**
   * Reads "<folder>/<page>.jpg" after StorageTools.initFolder. Returns null if the path is missing
   * or is a directory, if decoding fails, or on IOException.
   */
  public static Bitmap LoadBitmap( String folderfile, String pagefile ) {
      
      String _folderfile = StorageTools.initFolder(folderfile);
      
       Bitmap _bitmap = null;
       File tmpFiles = new File ( ""+_folderfile+"/"+pagefile+PAGENAME_EXT );
       
       if ( tmpFiles.exists() && tmpFiles.isFile()) {
           try (InputStream instream = new FileInputStream(tmpFiles.getAbsolutePath())) {
              Rect outPadding = new Rect();

              //memory
              BitmapFactory.Options opts = new BitmapFactory.Options();
              // Full 32-bit decode costs width*height*4 bytes, e.g. 1920x2560 takes about 19.7 MB.
              opts.inPreferredConfig = Bitmap.Config.ARGB_8888 ;         //32 bit per pixel
              // Keeps the file's pixel size whatever the screen density.
              opts.inScaled = false;                  // prevent scaling
              opts.inPreferQualityOverSpeed = true;
              opts.inJustDecodeBounds = false;
              opts.inPurgeable = true;
              _bitmap = BitmapFactory.decodeStream(instream, outPadding, opts);
           } catch (IOException e) {
               e.printStackTrace();
           }
       } 
       return _bitmap;
   }
  
  
  /**
   * Same as LoadBitmap, but the file sits in a sub folder and its name is used as given, with no
   * extension added.
   */
  public static Bitmap LoadBitmapJPEG( String folder,  String subFolder, String pagefile ) {
      
      String _folderfile = StorageTools.initFolder(folder);
       Bitmap _bitmap = null;
       File tmpFiles = new File ( ""+_folderfile+"/"+subFolder+"/"+pagefile );
       
       if ( tmpFiles.exists() && tmpFiles.isFile()) {
           try (InputStream instream = new FileInputStream(tmpFiles.getAbsolutePath())) {
              Rect outPadding = new Rect();
              //memory
              BitmapFactory.Options opts = new BitmapFactory.Options();
              opts.inPreferredConfig = Bitmap.Config.ARGB_8888 ;         //32 bit per pixel
              opts.inScaled = false;                  // prevent scaling
              opts.inPreferQualityOverSpeed = true;
              opts.inJustDecodeBounds = false;
              opts.inPurgeable = true;
              _bitmap = BitmapFactory.decodeStream(instream, outPadding, opts);
           } catch (IOException e) {
               e.printStackTrace();
           }
       } 
       return _bitmap;
   }
  
  /**
   * Saves a bitmap into a jpg file in the sub folder. The file name is used as given.
   * @param _bitmap
   * @param folder
   * @param subFolder
   * @param pagefile
   * @param compression
   */
   public static void SaveBitmapJPEG( Bitmap _bitmap, String folder, String subFolder, String pagefile, int compression ) {
     
      try {
    	  String _folderfile = StorageTools.initFolder(folder);

            File tmpFiles = new File ( ""+_folderfile+"/"+subFolder+"/"+pagefile );
            // An existing file is deleted first so the new JPEG fully replaces it. If the sub
            // folder is missing, FileOutputStream throws, the IOException is caught and nothing is
            // written.
            if ( tmpFiles.exists() && tmpFiles.isFile()) {
                tmpFiles.delete();
            }
           OutputStream outstream = new FileOutputStream(tmpFiles.getAbsolutePath()); // for file
           // Quality runs from 0 to 100, e.g. COMPRESS_PAGEIMAGE (90) or NOCOMPRESS_PAGEIMAGE
           // (100).
           _bitmap.compress(Bitmap.CompressFormat.JPEG, compression, outstream);
           outstream.close();
       } catch (IOException e) {
           e.printStackTrace();
       }
   }
   
   /**
    * Saves a bitmap into a jpg file. The extension is added using PAGENAME_EXT
    * @param _bitmap
    * @param folderfile
    * @param pagefile
    * @param compression
    * @return false if the file could not be written
    */
    public static boolean SaveBitmap( Bitmap _bitmap, String folderfile, String pagefile, int compression ) {

        String _folderfile = StorageTools.initFolder(folderfile);
        try {
            // For example, pagefile "$page_03" is written as "<folder>/$page_03.jpg".
            File tmpFiles = new File ( ""+_folderfile+"/"+pagefile+PAGENAME_EXT );
            if ( tmpFiles.exists() && tmpFiles.isFile()) {
                tmpFiles.delete();
            }
            OutputStream outstream = new FileOutputStream(tmpFiles.getAbsolutePath()); // for file

            _bitmap.compress(Bitmap.CompressFormat.JPEG, compression, outstream);
            outstream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

  /**
   * Correction of trapezoid and registration of the image with the filename of the note
   * option : processing mode
   * @param source
   * @param target
   * @param isTrapezeModeActivated : true if trapeze effect is applied
   * @param facebook : true if resize and halo process
   * @return true if the image is processed and written into the file otherwise false
   */
  public static native boolean processExtractThePageWithTagsAndPinkRemove(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, ImageTagsPosition tagsPosition,  boolean facebook);
  /**
   * Implemented in the library loaded above, with the same source, target, tagsPosition and
   * facebook parameters as the method before.
   */
  public static native boolean processExtractPageWithTagsAndID(Bitmap source, Bitmap target, ImageTagsPosition tagsPosition,  boolean facebook);
  public static native boolean processExtractTheFinalPageWithTagsIDAndPinkRemove(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, ImageTagsPosition tagsPosition,  boolean facebook);
  public static native boolean processExtractThePageWithTagsAndCorrection(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, float contrast, float brightness, ImageTagsPosition tagsPosition,  boolean facebook);
  public static native boolean processExtractTheFinalPageWithTagsIDAndCorrection(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, float contrast, float brightness, ImageTagsPosition tagsPosition,  boolean facebook);
  public static native boolean processExtractFinalPageWithTagsID(Bitmap source, Bitmap target, ImageTagsPosition tagsPosition,  boolean facebook);
  
  /**
   * These take only a source image and a tags holder, with no target bitmap.
   */
  public static native boolean processIsFoundTheTags(Bitmap source, ImageTagsPosition tagsPosition, boolean fromHaloProcess);
  public static native boolean processSearchForAllTheTags(Bitmap source, ImageTagsPosition tagsPosition, boolean fromHaloProcess);
  
  /**
   * Contrast and brightness processing
   * @param source
   * @param target
   * @param isTrapezeModeActivated : true if trapeze effect is applied
   * @param contrast
   * @param brightness
   * @return true if the image is processed and written into the file otherwise false
   */
  public static native boolean processConstrastAndBrightness(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, float contrast, float brightness);
  public static native boolean processRemovePinkColor(Bitmap source, Bitmap target);
  
}
