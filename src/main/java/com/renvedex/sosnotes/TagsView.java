package com.renvedex.sosnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Draws four rounded frames in the corners of the camera preview. While waiting for focus, a tag
 * image is centred in each frame. All sizes are fractions of the measured frame.
 */
public class TagsView extends ImageView {

	Paint paint = new Paint();
	private int mFrameWidth;
	private int mFrameHeight;
    /* Zones des tags */
	public static final float TAG_DISSYM = 1f;	// symétrie
	public static final float TAG_AREA_H = 0.17f;
	public static final float TAG_AREA_W = 0.30f;
	public static final float TAG_AREA_MX = 0.005f;
	public static final float TAG_AREA_MY = 0.005f;
	
	// Reglage HD :
	public static final float TAG_DISSYM_HD = 0.85f;
	public static final float TAG_AREA_H_HD = 0.17f;
	public static final float TAG_AREA_W_HD = 0.30f;
	
	// Mode d'attente du focus : affiche les images des tags dans les zones
	public boolean mWaitFocusMode = true;
	public boolean mSearchTags = true;
	public boolean mTakeTags = false;		// Vrai si un tag a été reconnu
		
	private Bitmap tagsBmp_tl;
	private Bitmap tagsBmp_tr;
	private Bitmap tagsBmp_bl;
	private Bitmap tagsBmp_br;
	
	public TagsView(Context context) {
		super(context);
		
		// chargement des images tags
		tagsBmp_tl = BitmapFactory.decodeResource(getResources(), R.drawable.cam_tag1);
		tagsBmp_tr = BitmapFactory.decodeResource(getResources(), R.drawable.cam_tag2);
		tagsBmp_bl = BitmapFactory.decodeResource(getResources(), R.drawable.cam_tag3);
		tagsBmp_br = BitmapFactory.decodeResource(getResources(), R.drawable.cam_tag4);
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, whatever the mode. The zone geometry depends on these
		// fields, so before the first measure every zone has zero size.
		mFrameWidth = MeasureSpec.getSize(widthMeasureSpec);
		mFrameHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mFrameWidth, mFrameHeight);
	}
	
	private void DrawRectanglesInCanvas(Canvas canvas, Path path, Paint paint, float _corn, float x1, float y1, float _width, float _height, Bitmap bitmap) {
		// on part de l'angle haut gauche ; on définit le corner
		path.reset();
		RectF oval1 = new RectF(x1, y1, x1 + _corn, y1 + _corn);// gauche, haut, droite, bas
		// Each corner is a quarter arc inside a square of side _corn. The four arcs are swept
		// clockwise, starting at 180 degrees for the top left.
		path.addArc(oval1, 180, 90);
		path.moveTo(x1 + _corn, y1);
    	// on va vers la droite
		path.lineTo(x1 + _width - _corn, y1);
		// on définit le deuxieme corner
		RectF oval2 = new RectF(x1 + _width - _corn, y1, x1 + _width, y1 + _corn);
		path.addArc(oval2, 270, 90);
        path.moveTo(x1 + _width, y1 + _corn);
        // on descend
		path.lineTo(x1 + _width, y1 + _height - _corn);
		// on définit le troisieme corner
		RectF oval3 = new RectF(x1 + _width - _corn, y1 + _height - _corn, x1 + _width, y1 + _height);
		path.addArc(oval3, 360, 90);
        path.moveTo(x1 + _width - _corn, y1 + _height);
        // on bascule vers la gauche
		path.lineTo(x1 + _corn, y1 + _height);
		// on définit le quatrieme corner
		RectF oval4 = new RectF(x1, y1 + _height - _corn, x1 + _corn, y1 + _height);
		path.addArc(oval4, 90, 90);
        path.moveTo(x1, y1 + _height - _corn);
        // on remonte, ce qui rejoint le début et ferme le cadre
		path.lineTo(x1, y1 + _corn);
        canvas.drawPath(path, paint);
        
        // dessine le bitmap du tag au centre du cadre, en opaque
        if (bitmap!=null && mWaitFocusMode) {
        	int wBmp = bitmap.getWidth();
        	int hBmp = bitmap.getHeight();
           	// The tag image is drawn fully opaque. The previous alpha is put back so the stroke
           	// colour set in onDraw still applies to the next frames.
           	int alpha = paint.getAlpha();
           	paint.setAlpha(255);
           	canvas.drawBitmap(bitmap, _width/2 + x1 - wBmp/2, _height/2 + y1 - hBmp/2, paint);
           	paint.setAlpha(alpha);
        }
	}

	// Etablit et trace 4 zones de reconnaissance des tags, ou rectangles, dans le preview de la cam, de facon symétrique.
	private void DrawFoursTagRectanglesInCanvas(Canvas canvas, Paint paint, float _corn) {
	    // Donne les dimensions des 4 areas possibles pour les tags. Elles sont ensuite dessinnees par la routine precedente
	    final float fW = (float) getFrameWidth();
	    final float fH = (float) getFrameHeight();
	    float _subW = TAG_AREA_W * fW;
	    float _subH_Bottom = TAG_AREA_H * fH * TAG_DISSYM;
	    float _subH_Top = TAG_AREA_H * fH * TAG_DISSYM;	    
	    // In HD mode the top and bottom heights differ. With fH=1000, bottom is
	    // 0.17*1000*0.85=144.5 and top is 0.17*1000*1.15=195.5, still 340 together. Otherwise
	    // TAG_DISSYM is 1 and both heights are equal.
	    if (MainClass.mOptiscanHD==1) {
	    	_subW = TAG_AREA_W_HD * fW;
		    _subH_Bottom = TAG_AREA_H_HD * fH * TAG_DISSYM_HD;
		    _subH_Top = TAG_AREA_H_HD * fH * (2 - TAG_DISSYM_HD);
	    }
	    final float _subMX = fW * TAG_AREA_MX;  // marges
	    final float _subMY = fH * TAG_AREA_MY;
	    float Lx1 = _subMX;
	    float Lx3 = fW - _subMX - _subW;
	    float Ly1 = _subMY;
	    // The bottom frames use the bottom height, so they end exactly _subMY above the lower
	    // edge.
	    float Ly3 = fH - _subMY - _subH_Bottom;
	     	    
	    paint.setAntiAlias(true);
	    // Stroke width is fH/300, e.g. 2 px for a 600 px high preview.
	    paint.setStrokeWidth(fH/150/2);
	    paint.setStyle(Paint.Style.STROKE);
	    // One path is shared by all four calls, and each call empties it before tracing its frame.
	    Path path = new Path();
	    
	    DrawRectanglesInCanvas(canvas, path, paint, _corn, Lx1, Ly1, _subW, _subH_Top, tagsBmp_tl);	    // tag gauche, haut
	    DrawRectanglesInCanvas(canvas, path, paint, _corn, Lx3, Ly1, _subW, _subH_Top, tagsBmp_tr);		// droit, haut
	    DrawRectanglesInCanvas(canvas, path, paint, _corn, Lx1, Ly3, _subW, _subH_Bottom, tagsBmp_bl);	// gauche, bas
	    DrawRectanglesInCanvas(canvas, path, paint, _corn, Lx3, Ly3, _subW, _subH_Bottom, tagsBmp_br);	// droit, bas
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.STROKE); 	// Couleur du paint selon le contexte
        
		// Red while searching or once a tag is recognised. Translucent grey while waiting without
		// searching. Near black otherwise.
		if (mWaitFocusMode) {
			if (mSearchTags)
				paint.setARGB(255, 255, 57, 0);		//rouge
			else
				paint.setARGB(128, 128, 128, 100);	//gris clair semi-transparent
		} else {
			if (mTakeTags)
				paint.setARGB(255, 255, 57, 0);		//rouge, pour indiquer le tag reconnu
			else
				paint.setARGB(255, 20, 20, 20);		// presque noir
		}
		// Corner size is fH/20, e.g. 30 px for a 600 px high preview.
		DrawFoursTagRectanglesInCanvas(canvas, paint, (float) getFrameHeight()/20);
	}
}
