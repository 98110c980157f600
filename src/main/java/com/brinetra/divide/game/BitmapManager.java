package com.brinetra.divide.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brinetra.divide.core.PointLocation;

import java.util.Hashtable;

/**
 * Responsibilities: 	
 * This class is abstract. It declares the functionality of the BitmapManger.
 * Concrete implementations should be created for different game types.
 * The static methods delegate to the singleton concrete instance set by init().
 * 		the class has abstract "init()" method which must be implemented.
 */
public abstract class BitmapManager {
	
	// Paints
	public final static Paint paint = new Paint();
	/**
	 * These paints are fixed per instance. Concrete managers configure them in init(), and the
	 * static getters hand out the shared objects.
	 */
	final protected Paint paintLocked = new Paint();
	final protected Paint paintFree = new Paint();
	final protected Paint paintBorder = new Paint();
    final protected Paint paintTrack = new Paint();
	
	// GoodGuy (player)
	protected Hashtable<Integer, Bitmap[]> imagesGoodGuy = new Hashtable<Integer, Bitmap[]>();
	protected Matrix matrixGoodGuy = new Matrix();
	
	// Good guy lives counter
	protected Hashtable<Integer, Bitmap[]> imagesLives = new Hashtable<Integer, Bitmap[]>();
	
	// Backgrounds
	protected Bitmap imageBackground;
	protected AnimationDrawable backgoundMenuAnimation;
	
	// Score artifact
	protected Bitmap imageScoreArtifact;

	// Bad guys
	protected Hashtable<Integer, Hashtable<Integer, Bitmap[]>> imagesBadGuy = new Hashtable<Integer, Hashtable<Integer, Bitmap[]>>();
	

	// Object to be used as concrete manager. 
	protected static BitmapManager bitmapManager;
	
	private static boolean isInitialised = false;
	private static final  Object isInitialisedLock = new Object();
	
	
	/**
	 * Render a drawable resource into a new ARGB bitmap of its intrinsic size.
	 */
	 public static Bitmap loadImage(int pointer) {
		 Drawable drawable = ResourceManager.getDrawable(pointer);
		 // Fails when the drawable has no intrinsic size (-1), because createBitmap rejects
		 // non-positive dimensions.
		 Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(bitmap);
		 drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		 drawable.draw(canvas);
		 return bitmap;
	 }

	/**
	 * Load a bitmap, scale it down to the given width and pad it to the given height with the given color.
	 */
	 public static Bitmap loadImage(int pointer, int width, int height, int color) {
		 Bitmap b = ResourceManager.getBitmap(pointer);
		 // Scales only when the image is wider than width, keeping the aspect ratio. For example,
		 // 400x300 to width 200 gives 200x150.
		 if (b.getWidth() > width) {
			 Bitmap result = Bitmap.createScaledBitmap(b, width, b.getHeight() * width / b.getWidth(), true);
			 // The source is recycled once replaced, so the pointer's bitmap must not be shared
			 // elsewhere.
			 b.recycle();
			 b = result;
		 }
		 // Pads only when shorter than height. The result is exactly width wide, and the strip
		 // below the image is filled with color.
		 if (b.getHeight() < height) {
			 Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			 Paint p = new Paint();
			 p.setColor(color);
			 p.setStyle(Paint.Style.FILL);
			 Canvas c = new Canvas(result);
			 c.drawRect(new Rect(0, b.getHeight(), width, height), p);
			 c.drawBitmap(b, 0.0F, 0.0F, null);
			 b.recycle();
			 b = result;
		 }
		 return b;
	 }

	 public static Drawable loadImage(int pointer, int width, int height) {
		 // Color 0 gives fully transparent padding.
		 BitmapDrawable d = new BitmapDrawable(loadImage(pointer, width, height, 0));
		 d.setTargetDensity(ResourceManager.getScreenDensity());
		 return d;
	 }

	/**
	 * Create a paint whose color filter rotates the hue by the given angle in degrees.
	 */
	 public static Paint rotateHue(int angle) {
		 ColorMatrix mHue = new ColorMatrix();
		 ColorMatrix m1 = new ColorMatrix();
		 m1.setRGB2YUV();
		 ColorMatrix m2 = new ColorMatrix();
		 m2.setYUV2RGB();
		 // The angle is converted from degrees to radians. For example, 90 gives c 0 and s 1,
		 // which swaps the U and V channels with a sign change.
		 double a = angle * Math.PI / 180.0;
		 float c = (float) Math.cos(a);
		 float s = (float) Math.sin(a);
		 mHue.set(new float[] {
				 1.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				 0.0F, c, -s, 0.0F, 0.0F,
				 0.0F, s, c, 0.0F, 0.0F,
				 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
		 // RGB goes to YUV, then U and V are rotated while Y (brightness) and alpha are left
		 // alone, then the result is converted back to RGB.
		 mHue.preConcat(m1);
		 mHue.postConcat(m2);
		 Paint result = new Paint();
		 result.setColorFilter(new ColorMatrixColorFilter(mHue));
		 return result;
	 }

	
	///////// STATIC METHODS
    public static Bitmap getBackground(int State, long Time)
    { return(getInstance().getBackground_ins(Time)); }
    
    public static AnimationDrawable getMenuBackground()
    { return(getInstance().backgoundMenuAnimation); }
    
    public static Bitmap getDecorations1(int State, long Time)
    { return(getInstance().getDecorations1_ins(Time)); }

    public static Bitmap getDecorations2(int State, long Time)
    { return(getInstance().getDecorations2_ins(Time)); }

    public static Bitmap getDecorations3(int State, long Time)
    { return(getInstance().getDecorations3_ins(Time)); }
    
    public static Matrix getDecorations1Position(int State, long Time)
    { return(getInstance().getDecorations1Position_ins(Time)); }
    
    public static Matrix getDecorations2Position(int State, long Time)
    { return(getInstance().getDecorations2Position_ins(Time)); }
    
    public static Matrix getDecorations3Position(int State, long Time)
    { return(getInstance().getDecorations3Position_ins(Time)); }
    
    public static void init(BitmapManager in_instance) {
    	synchronized (isInitialisedLock) {
    		// Only the first instance passed in is used. Later calls are ignored until release()
    		// clears the flag.
    		if ( ! isInitialised ) {
    			bitmapManager = in_instance;
    			bitmapManager.init();
    			isInitialised = true;
    		}
    	}
    }

    /**
     * Retrieve Singleton Instance
     */
    protected static BitmapManager getInstance() { 
    	// After release() the stored instance loads its images again, under the lock. With no
    	// instance stored, this returns null and the static getters throw.
    	if ( ! isInitialised && bitmapManager != null) {
    		init(bitmapManager);
    	}
    	return bitmapManager; 
    }

	protected abstract void init();
    
    public static void release() {
    	synchronized (isInitialisedLock) {
    		if (isInitialised) {
    			
    			if (bitmapManager != null) {	 
    				// Bitmaps are recycled before the tables are replaced, so any Bitmap a caller
    				// still holds is unusable afterwards.
    				bitmapManager.recycleBitmaps();
    				// fresh hashtables for a later init
    				bitmapManager.imagesGoodGuy = new Hashtable<Integer, Bitmap[]>();
    				bitmapManager.imagesLives = new Hashtable<Integer, Bitmap[]>();
    				bitmapManager.imagesBadGuy = new Hashtable<Integer, Hashtable<Integer, Bitmap[]>>();
    				
    			}		
    			isInitialised = false;
    		}		
    	}
    }
    
    /**
     * Recycle all bitmaps linked with this class and referenced with instance variables in the class
     */
	private void recycleBitmaps() {
		// now loop, recycle and clear hashtables elements
		for (int key : imagesGoodGuy.keySet()) {
			Bitmap[] bmToRelease = imagesGoodGuy.get(key);
			if (bmToRelease != null) {
				for (Bitmap img : bmToRelease) {
					if (img != null) img.recycle();
				}
			}
		}
		imagesGoodGuy.clear();
		
		for (int key : imagesLives.keySet()) {
			Bitmap[] bmToRelease = imagesLives.get(key);
			if (bmToRelease != null) {
				for (Bitmap img : bmToRelease) {
					if (img != null) img.recycle();
				}
			}
		}
		imagesLives.clear();
		
		for (int key : imagesBadGuy.keySet()) {
			Hashtable<Integer, Bitmap[]> sqToRelease = imagesBadGuy.get(key);
			if (sqToRelease != null) {
				for (int key2 : sqToRelease.keySet()) {
					Bitmap[] bmToRelease = sqToRelease.get(key2);
					if (bmToRelease != null) {
						for (Bitmap img : bmToRelease) {
							if (img != null) img.recycle();
						}
					}
				}
			}
			// Throws if a bad guy key maps to null, because the null check above does not cover
			// this line.
			sqToRelease.clear();
		}
		imagesBadGuy.clear();
		
		// Backgrounds
		if (imageBackground != null ) imageBackground.recycle();
		
		// now go through child overrides to have the ability to recycle object which are unique to a game type. 
		recycleCustomBitmaps();
	}
    
	/**
	 * Recycle BitmapDrawables unique to a game type.
	 */
	protected abstract void recycleCustomBitmaps();
    
    
	
	///////////////////////////////////////////////
	/** 
	 * Good guy
	 */
	public static Bitmap getGoodGuyImage(int Direction, int Looking, long Time)
	{ return(getInstance().getGoodGuyImage_ins(Direction, Looking, Time)); }

	public static Matrix getGoodGuyPosition(int Direction, int Looking, long Time)
	{ return(getInstance().getGoodGuyPosition_ins(Direction, Looking, Time)); }
	
	/** 
	 * Good guy lives image and position
	 */
	public static Bitmap getLivesImage(int ID, long Time)
	{ return(getInstance().getLivesImage_ins(ID, Time)); }
	
	public static Matrix getLivesPosition(int ID, long Time)
	{ return(getInstance().getLivesPosition_ins(ID, Time)); }


	/** 
	 * Bad guy
	 */
	public static Bitmap getBadGuyImage(int ID, double speedUp, double sin, double cos, long Time)
	{ return(getInstance().getBadGuyImage_ins(ID, speedUp, sin, cos, Time)); }

	public static void getBadGuyPosition(Matrix Matrix, double speedUp, long Time, float sin, float cos)
	{getInstance().getBadGuyPosition_ins(Matrix, speedUp, Time, sin, cos);}
	
	
	/** 
	 * Artifacts
	 */
	public static Bitmap getArtefactsImage(int Number, long Time)
	{ return(getInstance().getArtefactsImage_ins(Number, Time)); }
	
	public static Matrix getArtefactsPosition()
	{ return(getInstance().getArtefactsPosition_ins()); }
	
	public static Bitmap getScoreArtefactImage(int Hue, long Time)
	{ return(getInstance().getScoreArtefactImage_ins(Hue, Time)); }
	
	/** Return painter for free area. */
	public static Paint getFreePaint()
	{ return(getInstance().paintFree); }
	
	/** Return painter for locked area. */
	public static Paint getLockedPaint()
	{ return(getInstance().paintLocked);}
	
	public static Paint getBorderPaint()
	{ return(getInstance().paintBorder);}
	

	/** Get moving track paint */
	public static Paint getTrackPaint()
	{ return (getInstance().paintTrack); }
	
	public static Paint getBadGuyPaint()
	{ return(getInstance().getBadGuyPaint_ins());}
	
	public static int getHintCentreH(PointLocation playerPosition)
	{ return(getInstance().getHintCentreH_ins(playerPosition)); }
	
	public static int getHintTopV(PointLocation playerPosition)
	{ return(getInstance().getHintTopV_ins(playerPosition)); }
	
	public static Bitmap getHintImage(PointLocation playerPosition)
	{ return(getInstance().getHintImage_ins(playerPosition)); }
	
	
	// abstract methods called from static methods
	protected abstract Bitmap getBackground_ins(long Time);

	protected abstract Matrix getDecorations1Position_ins(long Time);

	protected abstract Matrix getDecorations2Position_ins(long Time);

	protected abstract Matrix getDecorations3Position_ins(long Time);

	protected abstract Bitmap getDecorations1_ins(long Time);

	protected abstract Bitmap getDecorations2_ins(long Time);

	protected abstract Bitmap getDecorations3_ins(long Time);

	protected abstract Bitmap getGoodGuyImage_ins(int Direction, int Looking, long Time);

	protected abstract Matrix getGoodGuyPosition_ins(int Direction, int Looking, long Time);

	protected abstract Bitmap getLivesImage_ins(int ID, long Time);

	protected abstract Matrix getLivesPosition_ins(int ID, long Time);

	protected abstract Bitmap getBadGuyImage_ins(int ID, double speedUp, double sin, double cos, long Time);

	protected abstract void getBadGuyPosition_ins(Matrix Matrix, double speedUp, long Time, float sin, float cos);

	protected abstract Bitmap getArtefactsImage_ins(int Number, long Time);

	protected abstract Matrix getArtefactsPosition_ins();

	protected abstract Bitmap getScoreArtefactImage_ins(int Hue, long Time);

	protected abstract Paint getBadGuyPaint_ins();

	protected abstract int getHintCentreH_ins(PointLocation mPlayerPosition);

	protected abstract int getHintTopV_ins(PointLocation mPlayerPosition);

	protected abstract Bitmap getHintImage_ins(PointLocation mPlayerPosition);

	
}
