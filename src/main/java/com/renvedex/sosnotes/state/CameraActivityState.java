package com.renvedex.sosnotes.state;

import com.renvedex.sosnotes.tools.ImageTagsPosition;

import java.util.ArrayList;

/**
 * Camera screen state, read and written by callers through the public fields; only the page list
 * is private and goes through the methods below.
 */
public class CameraActivityState {
    
    private static final String TAG = "CameraActivityState";

    //memory preview between to re-open camera preview with the same size
    public int mWidthView = 400;
    public int mHeightView = 800;
    
    // paper code previously processed ( previous Action ) 
    public short mlastPaperCode = -1;
    
    // list of pages processed for the folder. the String is the name of the page : page index
    private ArrayList<String> mArListOfPages = new ArrayList<String>();
    
    // the last position of the tags in focus
    public ImageTagsPosition mLastTags = new ImageTagsPosition();
    
    //The mode of display of the pink pixels of tags.
    //true = The areas of the tags are showed. False : the tags' posititions are showed
    public boolean mTagsAreaMode = true;
    
    @Override
    protected void finalize() throws Throwable {
        mArListOfPages.clear();
        super.finalize();
    }
    
    public void addPageName ( String pagename ) {
        if (mArListOfPages!=null) mArListOfPages.add(pagename);
    }
    
    public void removePageName ( int index ) {
        // Removes by position, not by value; an index outside 0..getSize()-1 throws
        // IndexOutOfBoundsException.
        if (mArListOfPages!=null) mArListOfPages.remove(index);
    }
    
    public int getSize() {
        // The list is created with the object and never reassigned here, so an empty list gives 0,
        // not -1.
        return ( ((mArListOfPages!=null)? mArListOfPages.size() : -1) );
    }
    
    public String getPageNameAt( int index ) {
        return ( ((mArListOfPages!=null)? mArListOfPages.get(index) : "") );
    }
    
    public int getLastIndex() {
        // An empty list gives -1, e.g. one page gives 0.
        return ( ((mArListOfPages!=null)? mArListOfPages.size()-1 : -1) );
    }

    public void removeAllPages() {
        mArListOfPages.clear();
    }
}
