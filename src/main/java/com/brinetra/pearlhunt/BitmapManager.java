/*
 * Supplies the sea-themed images, sprite animation frames, anchor offsets and zone and track
 * paints to the shared game BitmapManager it extends. init must run first: it loads every bitmap,
 * reads timing and size values from ResourceManager and configures the inherited paints, and every
 * later getter depends on that state. The *_ins overrides are each given a time and return a
 * frame, bitmap or matrix for it. Per-ID animation state for life icons and bad guys lives in
 * hashtables that are filled the first time an ID is drawn and rescheduled when its animation
 * ends. The score artefact bitmap is newly composed on every call, while the hint image is one
 * shared bitmap that is redrawn on each request.
 */
package com.brinetra.pearlhunt;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathDashPathEffect;
import android.graphics.drawable.AnimationDrawable;

import com.brinetra.divide.core.PointLocation;
import com.brinetra.divide.game.ResourceManager;

import java.util.Hashtable;
import java.util.Random;

/**
 * Fields used below but not declared here, such as imageBackground, imagesGoodGuy, imagesBadGuy,
 * imagesLives, paintFree, matrixGoodGuy, paint and rotateHue, come from the base class.
 */
public class BitmapManager extends com.brinetra.divide.game.BitmapManager {

	private Bitmap imageSeaweeds;
	private Bitmap imageChest_Empty;
	private Bitmap imageChest_1;
	private Bitmap imageChest_2;
	private Bitmap imageChest_3;
	private Bitmap imageChest_4;
	/**
	 * Fixed translation set once in init and returned for every artefact position.
	 */
	private Matrix chestPosition;
	
	private Bitmap imageScoreArtefact;
	private Bitmap imageSparkle;
	private Bitmap imageHintBubble1;
	private Bitmap imageHintBubble2;
	private Bitmap imageHintBubble3;
	private Bitmap imageHintBubble4;
	private Bitmap imageHint;

	/**
	 * One random source shared by the life-icon start delays, the bad-guy pause lengths and snap
	 * counts, and the random bad-guy hues.
	 */
	private Random rd = new Random();
	/**
	 * Translated down by seeweed_offset_top once in init, then returned unchanged as the position
	 * of decoration layer 2.
	 */
	protected Matrix matrixSeaweeds = new Matrix();

	/**
	 * Each offset is the pixel distance from a sprite's top-left corner to its anchor point, found
	 * as the image size times a centre fraction. It is applied negated, so the anchor lands on the
	 * draw position. For example, a width of 80 with a fraction of 0.5 gives 40.
	 */
	protected float offsetStarfishLeft;
	protected float offsetStarfishTop;
	protected float offsetAquabuddieLeft;
	protected float offsetAquabuddieTop;
	protected float offsetJellyblobLeft;
	protected float offsetJellyblobTop;
	protected float offsetGoodGuyLeft;
	protected float offsetGoodGuyTop;

	/**
	 * The pause length and the frame-sequence length of the octopus, in the same units as the Time
	 * arguments; both come from init.
	 */
	private int periodGoodGuy = 0;
	private int animationGoodGuy = 0;
	/**
	 * Start time of the current death animation, or -1 before the first one, so the first death
	 * call always restarts it.
	 */
	private long diedAt = -1;
	/**
	 * Maps each life-icon ID to the time its next idle animation begins.
	 */
	private Hashtable<Integer, Long> livesNextStart = new Hashtable<Integer, Long>();

	/**
	 * Keyed by bad-guy ID: the start and end time of the next burst of animation, and how many
	 * cycles that burst plays.
	 */
	private Hashtable<Integer, Long> BadGuyStartAnimation = new Hashtable<Integer, Long>();
	private Hashtable<Integer, Long> BadGuyEndAnimation = new Hashtable<Integer, Long>();
	private Hashtable<Integer, Integer> BadGuyAnimationCycles = new Hashtable<Integer, Integer>();
	/**
	 * Bounds for the random pause before a bad-guy burst. init derives them from the base period
	 * plus or minus a fraction of it.
	 */
	private int periodBadGuyMin = 0;
	private int periodBadGuyMax = 0;
	private int animationBadGuy = 0;
	/**
	 * Upper bound for the random snap count. rd.nextInt(maxSnaps) throws unless this value is at
	 * least 1.
	 */
	private int maxSnaps = 0;
	
	/**
	 * The hue the cached score paint was built for. It starts at -1, so the first call with any
	 * other hue builds the paint.
	 */
	private int hueScoreArtifact = -1;
	private Paint paintScoreArtifact;
	private Matrix matrixScoreArtifact = new Matrix();
	/**
	 * Time of the last hue change. The sparkle's scale and rotation phases are measured from it.
	 */
	private long startScoreArtifact = -1;
	private int periodSparkleRotation;
	private int periodSparkleScale;
	private int periodSparkleOn;

	/**
	 * Recycles each bitmap this class loads and skips those never assigned, so it can run before
	 * init.
	 */
	@Override
	protected void recycleCustomBitmaps() {
		if (imageSeaweeds != null)
			imageSeaweeds.recycle();

		if (imageChest_Empty != null)
			imageChest_Empty.recycle();
		if (imageChest_1 != null)
			imageChest_1.recycle();
		if (imageChest_2 != null)
			imageChest_2.recycle();
		if (imageChest_3 != null)
			imageChest_3.recycle();
		if (imageChest_4 != null)
			imageChest_4.recycle();

		if (imageScoreArtefact != null)
			imageScoreArtefact.recycle();
		if (imageSparkle != null)
			imageSparkle.recycle();
		
		if (imageHintBubble1 != null)
			imageHintBubble1.recycle();
		if (imageHintBubble2 != null)
			imageHintBubble2.recycle();
		if (imageHintBubble3 != null)
			imageHintBubble3.recycle();
		if (imageHintBubble4 != null)
			imageHintBubble4.recycle();
		
		if(imageHint!=null)
			imageHint.recycle();
	}

	/**
	 * Reads the timing values, loads all bitmaps, derives the anchor offsets and sets up the
	 * paints. The offset step reads the frame maps, so it has to come after they are filled.
	 */
	@Override
	protected void init() {
		// For example, a period of 3000 with a randomizer of 0.2 gives a minimum of 2400 and a
		// maximum of 3600. The int casts truncate.
		periodBadGuyMin = (int) (ResourceManager
				.getFloat(R.string.bad_guy_period) * (1.0f - ResourceManager
				.getFloat(R.string.bad_guy_randomizer)));
		periodBadGuyMax = (int) (ResourceManager
				.getFloat(R.string.bad_guy_period) * (1.0f + ResourceManager
				.getFloat(R.string.bad_guy_randomizer)));
		animationBadGuy = (int) ResourceManager
				.getFloat(R.string.bad_guy_animation);
		periodGoodGuy = (int) ResourceManager
				.getFloat(R.string.good_guy_period);
		animationGoodGuy = (int) ResourceManager
				.getFloat(R.string.good_guy_animation);
		maxSnaps = (int) ResourceManager
				.getFloat(R.string.bad_guy_max_snaps);

		imageBackground = loadImage(R.drawable.background, ResourceManager
				.getScreenWidth(), ResourceManager.getScreenHeight(),
				R.color.background);

		// The menu background is an AnimationDrawable holding a single frame with a duration of
		// 100.
		backgoundMenuAnimation = new AnimationDrawable();
		backgoundMenuAnimation.addFrame(loadImage(R.drawable.menu,
				ResourceManager.getScreenWidth(), ResourceManager.getScreenHeight()),
				100);

		imageSeaweeds = loadImage(R.drawable.weeds, ResourceManager
				.getScreenWidth(), 0, R.color.background);
		matrixSeaweeds.setTranslate(0, ResourceManager
				.getDimensionPixelSize(R.dimen.seeweed_offset_top));

		imageChest_Empty = loadImage(R.drawable.chest);
		chestPosition = new Matrix();
		chestPosition.setTranslate(ResourceManager
				.getDimensionPixelSize(R.dimen.chest_offset_left),
				ResourceManager.getDimensionPixelSize(R.dimen.chest_offset_top));

		imageHintBubble1 = loadImage(R.drawable.hint_1);
		imageHintBubble2 = loadImage(R.drawable.hint_2);
		imageHintBubble3 = loadImage(R.drawable.hint_3);
		imageHintBubble4 = loadImage(R.drawable.hint_4);
		// One transparent bitmap the size of the field, reused and overwritten by every
		// getHintImage_ins call.
		imageHint = Bitmap.createBitmap(ResourceManager.getFieldWidth(),
				ResourceManager.getFieldHeight(), Bitmap.Config.ARGB_8888);
		
		// Each direction has six octopus frames. getGoodGuyImage_ins treats the last frame as the
		// resting image, and the DIRECTION_NOTSET set serves as the death animation.
		imagesGoodGuy.put(ResourceManager.DIRECTION_NONE, new Bitmap[] {
				loadImage(R.drawable.octopus_na),
				loadImage(R.drawable.octopus_nb),
				loadImage(R.drawable.octopus_nc),
				loadImage(R.drawable.octopus_nd),
				loadImage(R.drawable.octopus_ne),
				loadImage(R.drawable.octopus_nf) });
		imagesGoodGuy.put(ResourceManager.DIRECTION_DOWN, new Bitmap[] {
				loadImage(R.drawable.octopus_da),
				loadImage(R.drawable.octopus_db),
				loadImage(R.drawable.octopus_dc),
				loadImage(R.drawable.octopus_dd),
				loadImage(R.drawable.octopus_de),
				loadImage(R.drawable.octopus_df) });
		imagesGoodGuy.put(ResourceManager.DIRECTION_UP, new Bitmap[] {
				loadImage(R.drawable.octopus_ua),
				loadImage(R.drawable.octopus_ub),
				loadImage(R.drawable.octopus_uc),
				loadImage(R.drawable.octopus_ud),
				loadImage(R.drawable.octopus_ue),
				loadImage(R.drawable.octopus_uf) });
		imagesGoodGuy.put(ResourceManager.DIRECTION_LEFT, new Bitmap[] {
				loadImage(R.drawable.octopus_la),
				loadImage(R.drawable.octopus_lb),
				loadImage(R.drawable.octopus_lc),
				loadImage(R.drawable.octopus_ld),
				loadImage(R.drawable.octopus_le),
				loadImage(R.drawable.octopus_lf) });
		imagesGoodGuy.put(ResourceManager.DIRECTION_RIGHT, new Bitmap[] {
				loadImage(R.drawable.octopus_ra),
				loadImage(R.drawable.octopus_rb),
				loadImage(R.drawable.octopus_rc),
				loadImage(R.drawable.octopus_rd),
				loadImage(R.drawable.octopus_re),
				loadImage(R.drawable.octopus_rf) });
		imagesGoodGuy.put(ResourceManager.DIRECTION_NOTSET, new Bitmap[] {
				loadImage(R.drawable.octopus_xa),
				loadImage(R.drawable.octopus_xb),
				loadImage(R.drawable.octopus_xc),
				loadImage(R.drawable.octopus_xd),
				loadImage(R.drawable.octopus_xe),
				loadImage(R.drawable.octopus_xf) });
	
		// Life icons share the idle octopus frame array, and getLivesImage_ins reads only key 0.
		imagesLives.put(0, imagesGoodGuy.get(ResourceManager.DIRECTION_NONE));
		
		// Bad-guy types 0, 1 and 2 match the values getBadGuyType returns. Each type's
		// DIRECTION_NONE entry holds a single frame, so the frame formula in getBadGuyImage_ins
		// always selects index 0 for it.
		imagesBadGuy
				.put(0, new Hashtable<Integer, Bitmap[]>());
		imagesBadGuy.get(0).put(
				ResourceManager.DIRECTION_NONE,
				new Bitmap[] { loadImage(R.drawable.starfish_n) });
		// The frames run a, b, c, d and then c, b, so one cycle plays forward and then back toward
		// the first frame. The jellyblob arrays below instead hold five distinct frames.
		imagesBadGuy.get(0).put(
				ResourceManager.DIRECTION_UP,
				new Bitmap[] { loadImage(R.drawable.starfish_ua),
						loadImage(R.drawable.starfish_ub),
						loadImage(R.drawable.starfish_uc),
						loadImage(R.drawable.starfish_ud),
						loadImage(R.drawable.starfish_uc),
						loadImage(R.drawable.starfish_ub) });
		imagesBadGuy.get(0).put(
				ResourceManager.DIRECTION_RIGHT,
				new Bitmap[] { loadImage(R.drawable.starfish_ra),
						loadImage(R.drawable.starfish_rb),
						loadImage(R.drawable.starfish_rc),
						loadImage(R.drawable.starfish_rd),
						loadImage(R.drawable.starfish_rc),
						loadImage(R.drawable.starfish_rb) });
		imagesBadGuy.get(0).put(
				ResourceManager.DIRECTION_LEFT,
				new Bitmap[] { loadImage(R.drawable.starfish_la),
						loadImage(R.drawable.starfish_lb),
						loadImage(R.drawable.starfish_lc),
						loadImage(R.drawable.starfish_ld),
						loadImage(R.drawable.starfish_lc),
						loadImage(R.drawable.starfish_lb) });
		imagesBadGuy.get(0).put(
				ResourceManager.DIRECTION_DOWN,
				new Bitmap[] { loadImage(R.drawable.starfish_da),
						loadImage(R.drawable.starfish_db),
						loadImage(R.drawable.starfish_dc),
						loadImage(R.drawable.starfish_dd),
						loadImage(R.drawable.starfish_dc),
						loadImage(R.drawable.starfish_db) });

		imagesBadGuy
				.put(1, new Hashtable<Integer, Bitmap[]>());
		imagesBadGuy.get(1).put(
				ResourceManager.DIRECTION_NONE,
				new Bitmap[] { loadImage(R.drawable.aquabuddie_n) });
		imagesBadGuy.get(1).put(
				ResourceManager.DIRECTION_UP,
				new Bitmap[] { loadImage(R.drawable.aquabuddie_ua),
						loadImage(R.drawable.aquabuddie_ub),
						loadImage(R.drawable.aquabuddie_uc),
						loadImage(R.drawable.aquabuddie_ud),
						loadImage(R.drawable.aquabuddie_uc),
						loadImage(R.drawable.aquabuddie_ub) });
		imagesBadGuy.get(1).put(
				ResourceManager.DIRECTION_RIGHT,
				new Bitmap[] { loadImage(R.drawable.aquabuddie_ra),
						loadImage(R.drawable.aquabuddie_rb),
						loadImage(R.drawable.aquabuddie_rc),
						loadImage(R.drawable.aquabuddie_rd),
						loadImage(R.drawable.aquabuddie_rc),
						loadImage(R.drawable.aquabuddie_rb) });
		imagesBadGuy.get(1).put(
				ResourceManager.DIRECTION_LEFT,
				new Bitmap[] { loadImage(R.drawable.aquabuddie_la),
						loadImage(R.drawable.aquabuddie_lb),
						loadImage(R.drawable.aquabuddie_lc),
						loadImage(R.drawable.aquabuddie_ld),
						loadImage(R.drawable.aquabuddie_lc),
						loadImage(R.drawable.aquabuddie_lb) });
		imagesBadGuy.get(1).put(
				ResourceManager.DIRECTION_DOWN,
				new Bitmap[] { loadImage(R.drawable.aquabuddie_da),
						loadImage(R.drawable.aquabuddie_db),
						loadImage(R.drawable.aquabuddie_dc),
						loadImage(R.drawable.aquabuddie_dd),
						loadImage(R.drawable.aquabuddie_dc),
						loadImage(R.drawable.aquabuddie_db) });

		imagesBadGuy
				.put(2, new Hashtable<Integer, Bitmap[]>());
		imagesBadGuy.get(2).put(
				ResourceManager.DIRECTION_NONE,
				new Bitmap[] { loadImage(R.drawable.jellyblob_n) });
		imagesBadGuy.get(2).put(
				ResourceManager.DIRECTION_UP,
				new Bitmap[] { loadImage(R.drawable.jellyblob_ua),
						loadImage(R.drawable.jellyblob_ub),
						loadImage(R.drawable.jellyblob_uc),
						loadImage(R.drawable.jellyblob_ud),
						loadImage(R.drawable.jellyblob_ue) });
		imagesBadGuy.get(2).put(
				ResourceManager.DIRECTION_RIGHT,
				new Bitmap[] { loadImage(R.drawable.jellyblob_ra),
						loadImage(R.drawable.jellyblob_rb),
						loadImage(R.drawable.jellyblob_rc),
						loadImage(R.drawable.jellyblob_rd),
						loadImage(R.drawable.jellyblob_re) });
		imagesBadGuy.get(2).put(
				ResourceManager.DIRECTION_LEFT,
				new Bitmap[] { loadImage(R.drawable.jellyblob_la),
						loadImage(R.drawable.jellyblob_lb),
						loadImage(R.drawable.jellyblob_lc),
						loadImage(R.drawable.jellyblob_ld),
						loadImage(R.drawable.jellyblob_le) });
		imagesBadGuy.get(2).put(
				ResourceManager.DIRECTION_DOWN,
				new Bitmap[] { loadImage(R.drawable.jellyblob_da),
						loadImage(R.drawable.jellyblob_db),
						loadImage(R.drawable.jellyblob_dc),
						loadImage(R.drawable.jellyblob_dd),
						loadImage(R.drawable.jellyblob_de) });

		imageScoreArtefact = loadImage(R.drawable.pearl);
		imageSparkle = loadImage(R.drawable.sparkle);
		periodSparkleRotation = (int) ResourceManager.getFloat(R.string.sparkle_rotation_period);
		periodSparkleScale = (int) ResourceManager.getFloat(R.string.sparkle_scale_period);
		periodSparkleOn = (int) ResourceManager.getFloat(R.string.sparkle_scale_on);

		// Every anchor is measured on the first idle frame, so the same offset is used for all
		// frames and directions of that character.
		offsetGoodGuyLeft = imagesGoodGuy.get(ResourceManager.DIRECTION_NONE)[0]
				.getWidth()
				* ResourceManager.getFloat(R.string.good_guy_centre_h);
		offsetGoodGuyTop = imagesGoodGuy.get(ResourceManager.DIRECTION_NONE)[0]
				.getHeight()
				* ResourceManager.getFloat(R.string.good_guy_centre_v);

		offsetAquabuddieLeft = imagesBadGuy.get(1)
				.get(ResourceManager.DIRECTION_NONE)[0].getWidth()
				* ResourceManager.getFloat(R.string.aquabuddie_centre_h);
		offsetAquabuddieTop = imagesBadGuy.get(1)
				.get(ResourceManager.DIRECTION_NONE)[0].getHeight()
				* ResourceManager.getFloat(R.string.aquabuddie_centre_v);

		offsetJellyblobLeft = imagesBadGuy.get(2)
				.get(ResourceManager.DIRECTION_NONE)[0].getWidth()
				* ResourceManager.getFloat(R.string.jellyblob_centre_h);
		offsetJellyblobTop = imagesBadGuy.get(2)
				.get(ResourceManager.DIRECTION_NONE)[0].getHeight()
				* ResourceManager.getFloat(R.string.jellyblob_centre_v);

		offsetStarfishLeft = imagesBadGuy.get(0)
				.get(ResourceManager.DIRECTION_NONE)[0].getWidth()
				* ResourceManager.getFloat(R.string.starfish_centre_h);
		offsetStarfishTop = imagesBadGuy.get(0)
				.get(ResourceManager.DIRECTION_NONE)[0].getHeight()
				* ResourceManager.getFloat(R.string.starfish_centre_v);
		
		
		// r, s and b are pixel sizes for the step range, step size and step width. They shape the
		// track dashes and the corner rounding below.
		final float r=ResourceManager.getDimensionPixelSize(R.dimen.step_range);
		final float s=ResourceManager.getDimensionPixelSize(R.dimen.step_size);
		final float b=ResourceManager.getDimensionPixelSize(R.dimen.step_width);
		
		paintFree.setAntiAlias(true);
		paintFree.setColor(ResourceManager.getColor(R.color.free_zone));
		paintFree.setStyle(Style.FILL_AND_STROKE);
		// The corner radius is 1.5 times the step size. For example, s = 8 gives a radius of 12,
		// and the border stroke below becomes about 5.33.
		paintFree.setPathEffect(new CornerPathEffect(s * 3 / 2));
		
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(ResourceManager.getColor(R.color.border));
		paintBorder.setStyle(Style.STROKE);
		paintBorder.setStrokeWidth(s * 2 / 3);
		paintBorder.setPathEffect(new CornerPathEffect(s * 3 / 2));
		
		// set copies every paintFree setting first, so paintLocked keeps its anti-aliasing and
		// differs mainly in colour.
		paintLocked.set(paintFree);
		paintLocked.setColor(ResourceManager.getColor(R.color.locked_zone));
		paintLocked.setStyle(Style.FILL_AND_STROKE);
		paintLocked.setPathEffect(new CornerPathEffect(s * 3 / 2));
		
		paintTrack.setAntiAlias(true);
		paintTrack.setColor(ResourceManager.getColor(R.color.track));
		paintTrack.setStyle(Style.STROKE);
		// The track is drawn as a row of circles of diameter s, stamped every 2*r pixels with
		// phase b/2. ROTATE turns each stamp to follow the path.
		Path p=new Path();
		p.addCircle(0, 0, s/2, Direction.CCW);
		paintTrack.setPathEffect(new PathDashPathEffect(p,2*r,b/2,PathDashPathEffect.Style.ROTATE));
	}

	/**
	 * The background and decoration getters ignore Time. Layers 1 and 3 return a null bitmap and a
	 * null matrix, and only layer 2 carries the seaweeds.
	 */
	@Override
	protected Bitmap getBackground_ins(long Time) {
		return imageBackground;
	}

	@Override
	protected Bitmap getDecorations1_ins(long Time) {
		return null;
	}

	@Override
	protected Bitmap getDecorations2_ins(long Time) {
		return imageSeaweeds;
	}

	@Override
	protected Bitmap getDecorations3_ins(long Time) {
		return null;
	}

	@Override
	protected Matrix getDecorations1Position_ins(long Time) {
		return null;
	}

	@Override
	protected Matrix getDecorations2Position_ins(long Time) {
		return matrixSeaweeds;
	}

	@Override
	protected Matrix getDecorations3Position_ins(long Time) {
		return null;
	}

	/**
	 * This method has two modes. DIRECTION_NOTSET plays the death frames once and then holds the
	 * last one; any other direction plays its frames twice and then rests on the last frame for
	 * periodGoodGuy. animationGoodGuy must be nonzero, since it is used as a divisor.
	 */
	@Override
	protected Bitmap getGoodGuyImage_ins(int Direction, int Looking, long Time) {
		Bitmap result;
		if (Direction == ResourceManager.DIRECTION_NOTSET) {
			// Once more time than the death-animation duration has passed since diedAt, a new
			// death is assumed and the animation restarts from Time.
			if (Time > diedAt + ResourceManager.getDiedAnimationDuration())
				diedAt = Time;
			final int frames = imagesGoodGuy.get(Direction).length;

			if (Time <= diedAt + animationGoodGuy) {
				// With 6 frames, an animation length of 500 and 250 elapsed, the frame is
				// (5*250)/500 = 2. At exactly 500 elapsed it reaches frame 5.
				int frame = (int) (((frames - 1) * (Time - diedAt)) / animationGoodGuy);
				result = imagesGoodGuy.get(Direction)[frame];
			} else
				result = imagesGoodGuy.get(Direction)[frames - 1];
		} else {
			// One cycle is periodGoodGuy + 2*animationGoodGuy long. For example, with values 2000
			// and 500 the cycle is 3000, and t = 1200 or more shows the resting frame.
			final long t = Time
					% (periodGoodGuy + animationGoodGuy * 2);
			final int frames = imagesGoodGuy.get(Direction).length;

			if (t >= animationGoodGuy * 2)
				result = imagesGoodGuy.get(Direction)[frames - 1];
			else {
				// t % animationGoodGuy restarts the sequence halfway through the first
				// 2*animationGoodGuy. For example, t = 700 gives 200 and then frame (5*200)/500 =
				// 2.
				int frame = (int) (((frames - 1) * (t % animationGoodGuy)) / animationGoodGuy);
				result = imagesGoodGuy.get(Direction)[frame];
			}
		}
		return result;
	}

	/**
	 * The shared matrixGoodGuy is reset on each call to the anchor offset only. Direction, Looking
	 * and Time do not change it.
	 */
	@Override
	protected Matrix getGoodGuyPosition_ins(int Direction, int Looking,
			long Time) {
		matrixGoodGuy.setTranslate(-offsetGoodGuyLeft, -offsetGoodGuyTop);
		return matrixGoodGuy;
	}

	/**
	 * Each life icon rests on the last frame until its scheduled start, plays the frames once over
	 * animationGoodGuy, then schedules its next start and rests again.
	 */
	@Override
	protected Bitmap getLivesImage_ins(int ID, long Time) {
		// The first start is placed at a random point up to 3*periodGoodGuy after Time. For
		// example, a period of 2000 and nextFloat 0.5 put it 3000 later.
		if (!livesNextStart.containsKey(ID))
			livesNextStart.put(ID,
					(int) (rd.nextFloat() * 3 * periodGoodGuy) + (Time));
		final long t = (Time - livesNextStart.get(ID));
		Bitmap result;
		int frames = imagesLives.get(0).length;
		if (t < 0)
			result = imagesLives.get(0)[frames - 1];
		else if (t >= animationGoodGuy) {
			// Rescheduling happens on the first call after the animation ends, so the delay is
			// counted from that call's Time.
			livesNextStart.put(ID,
					(int) (rd.nextFloat() * 3 * periodGoodGuy) + (Time));
			result = imagesLives.get(0)[frames - 1];
		} else {
			int frame = (int) ((frames - 1) * t / animationGoodGuy);
			result = imagesLives.get(0)[frame];
		}
		return result;
	}

	/**
	 * A new Matrix is built each call, placed at the ResourceManager life position with no anchor
	 * offset.
	 */
	@Override
	protected Matrix getLivesPosition_ins(int ID, long Time) {
		Matrix m = new Matrix();
		int x = ResourceManager.getLivePositionX(ID);
		int y = ResourceManager.getLivePositionY(ID);
		m.postTranslate(x, y);
		return m;
	}

	/**
	 * Returns the start time stored for the next burst of this bad guy. For an ID that has never
	 * been drawn, Hashtable.get returns null.
	 */
	public static Long getNextAnimationStart(int ID) {
		return ((BitmapManager) getInstance()).BadGuyStartAnimation.get(ID);
	}

	/**
	 * The Integer is unboxed to int, so an ID that has never been drawn throws
	 * NullPointerException here.
	 */
	public static int getNextAnimationRepeat(int ID) {
		return ((BitmapManager) getInstance()).BadGuyAnimationCycles.get(ID);
	}

	/**
	 * Buckets speedUp into a bad-guy type used as the key in imagesBadGuy. For example, 1.0 falls
	 * in the middle bucket and gives 1.
	 */
	public static int getBadGuyType(double speedUp) {
		if (speedUp <= 0.9666666666666667)
			return 0;
		else if (speedUp <= 1.0333333333333334)
			return 1;
		else
			return 2;
	}

	/**
	 * Picks a facing from the sign and size of sin and cos, then shows frame 0 between bursts and
	 * cycles the type's frames during a burst. A new burst is scheduled lazily on the first call
	 * for an ID and after each burst ends.
	 */
	@Override
	protected Bitmap getBadGuyImage_ins(int ID, double speedUp, double sin,
			double cos, long Time) {
		Bitmap result;
		int type = getBadGuyType(speedUp);
		int direction = ResourceManager.DIRECTION_NOTSET;
		// The tests are checked in order, so a tie where abs(sin) equals abs(cos) takes the first
		// branch that matches. For example, sin 0.3 with cos -0.9 gives DOWN, and sin -0.8 with
		// cos 0.2 gives LEFT.
		if (sin == 0 && cos == 0)
			direction = ResourceManager.DIRECTION_NONE;
		else if (abs(sin) <= abs(cos) && cos <= 0)
			direction = ResourceManager.DIRECTION_DOWN;
		else if (abs(sin) >= abs(cos) && sin <= 0)
			direction = ResourceManager.DIRECTION_LEFT;
		else if (abs(sin) <= abs(cos) && cos >= 0)
			direction = ResourceManager.DIRECTION_UP;
		else if (abs(sin) >= abs(cos) && sin >= 0)
			direction = ResourceManager.DIRECTION_RIGHT;
		Bitmap[] frames = imagesBadGuy.get(type).get(direction);

		if (!BadGuyStartAnimation.containsKey(ID)) {
			startNewPeriod(Time, ID);
		}

		final long startAnimation = BadGuyStartAnimation.get(ID);
		final long endAnimation = BadGuyEndAnimation.get(ID);
		if (Time < startAnimation)
			result = frames[0];
		else if (Time > endAnimation) {
			// Once Time passes the end of a burst, the next pause and burst are scheduled from
			// this Time.
			startNewPeriod(Time, ID);
			result = frames[0];
		} else {
			// Each cycle lasts animationBadGuy. For example, with a length of 600 and 6 frames,
			// 400 into a cycle gives frame 5*400/600 = 3.
			final long t = ((Time - startAnimation) % animationBadGuy);
			int frame = (int) ((frames.length - 1) * t / animationBadGuy);
			result = frames[frame];
		}
		return result;
	}

	/**
	 * Schedules the next burst for an ID after a random pause in [periodBadGuyMin,
	 * periodBadGuyMax]. For example, Time 10000, a minimum of 2400 and a random draw of 500 give a
	 * start of 12900; with 2 snaps and a length of 600 the end is 14100.
	 */
	private void startNewPeriod(long Time, int ID) {
		// The +1 makes periodBadGuyMax reachable. nextInt needs a positive bound, so the maximum
		// must not be below the minimum.
		final long startAnimation = Time + periodBadGuyMin
				+ rd.nextInt(periodBadGuyMax - periodBadGuyMin + 1);
		// Gives between 1 and maxSnaps animation cycles per burst.
		final int snaps = 1 + rd.nextInt(maxSnaps);
		final long endAnimation = startAnimation + animationBadGuy * snaps;

		BadGuyStartAnimation.put(ID, startAnimation);
		BadGuyEndAnimation.put(ID, endAnimation);
		BadGuyAnimationCycles.put(ID, snaps);
	}

	/**
	 * Writes only the anchor translation for the type into the caller's matrix. Time and direction
	 * are ignored.
	 */
	@Override
	protected void getBadGuyPosition_ins(Matrix objectPosition, double speedUp, long Time,
			float sin, float cos) {
		int type = getBadGuyType(speedUp);
		switch (type) {
		case 0:
			objectPosition.setTranslate(-offsetStarfishLeft, -offsetStarfishTop);
			break;
		case 1:
			objectPosition.setTranslate(-offsetAquabuddieLeft,
					-offsetAquabuddieTop);
			break;
		case 2:
			objectPosition.setTranslate(-offsetJellyblobLeft,
					-offsetJellyblobTop);
			break;

		// getBadGuyType returns only 0 to 2, so this branch leaves the matrix untouched.
		default:
			break;
		}
	}
	
	/**
	 * A fresh random hue from 0 to 359 on each call.
	 */
	@Override
	protected Paint getBadGuyPaint_ins() {
		return rotateHue((int) (rd.nextFloat()*360));
	}

	/**
	 * Only Number 0 maps to a bitmap, the empty chest. Every other number returns null, and Time
	 * is ignored.
	 */
	@Override
	protected Bitmap getArtefactsImage_ins(int Number, long Time) {
		Bitmap image = null;
		switch (Number) {
		case 0:
			image = imageChest_Empty;
			break;
		}
		return image;
	}

	@Override
	protected Matrix getArtefactsPosition_ins() {
		return chestPosition;
	}
	
	
	/**
	 * Allocates a new bitmap twice the pearl's size on every call, draws the tinted pearl centred
	 * in it, and draws over it a sparkle that rotates and pulses in size.
	 */
	@Override
	protected Bitmap getScoreArtefactImage_ins(int Hue, long Time) {
		int w=imageScoreArtefact.getWidth()*2;
		int h=imageScoreArtefact.getHeight()*2;
		float w1=imageSparkle.getWidth();
		float h1=imageSparkle.getHeight();
		
		Bitmap result = Bitmap.createBitmap(w, 
				h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		result.eraseColor(Color.TRANSPARENT);
		// A hue change rebuilds the paint and restarts the sparkle phases from this Time.
		if(Hue!=hueScoreArtifact) {
			hueScoreArtifact=Hue;
			paintScoreArtifact = rotateHue(hueScoreArtifact);
			startScoreArtifact=Time;
		}
		
		// The pearl is half the canvas size, so an offset of a quarter centres it.
		canvas.drawBitmap(imageScoreArtefact, w / 4, h / 4, paintScoreArtifact);
		
		float s=1;
		float e=(Time - startScoreArtifact) % periodSparkleScale;
		// The sparkle shows only for the first periodSparkleOn of each scale period. Its scale
		// rises as a sine from 0 at e = 0 to 1 at e = on/2, then falls back to 0 at e = on.
		if(e>periodSparkleOn)
			s=0;
		else
			s=(float)(1+sin(PI*(2*e/(float)periodSparkleOn-0.5)))/2;
		matrixScoreArtifact.setScale(s, s);
		// Rotation in degrees is 360 times elapsed time over periodSparkleRotation. The long
		// division truncates to whole degrees.
		long	a=(360*(Time - startScoreArtifact) / periodSparkleRotation);
		// Rotating about the centre of the scaled sparkle keeps it spinning in place.
		matrixScoreArtifact.postRotate(a, w1*s/2, h1*s/2);
		// Centres the sparkle at three-eighths of the canvas, midway between the pearl's top-left
		// corner and its centre. For example, a 40-pixel pearl gives w = 80 and a centre at 30.
		matrixScoreArtifact.postTranslate(w*3 / 8 - w1*s/2f, h*3 / 8 - h1*s/2f);
		
		canvas.drawBitmap(imageSparkle, matrixScoreArtifact, paint);
		
		return result;
	}

	/**
	 * With field width W, bubble width bw and margin o, a point left of W - bw - 2o puts the hint
	 * centre at the right edge, W - bw/2 - o. A narrow field puts it at W/2, and otherwise it sits
	 * at the left edge, bw/2 + o. For example, with W 480, bw 100 and o 10, X = 200 gives 420 and
	 * X = 400 gives 60.
	 */
	@Override
	protected int getHintCentreH_ins(PointLocation p) {
		int result;
		if(p.X<ResourceManager.getFieldWidth()-imageHintBubble1.getWidth() - ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)*2)
			result=ResourceManager.getFieldWidth()-imageHintBubble1.getWidth()/2-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h);
		else if(p.X<imageHintBubble1.getWidth()+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)*2)
			result=ResourceManager.getFieldWidth()/2;
		else
			result=imageHintBubble1.getWidth()/2+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h);
		return result;
	}

	/**
	 * For a point in the upper half, the hint sits below it. For a point in the lower half, the
	 * same offset is mirrored upward using the height of the fourth bubble.
	 */
	@Override
	protected int getHintTopV_ins(PointLocation p) {
		int result;
		if(p.Y<ResourceManager.getFieldHeight()/2)
			result=(int)(p.Y+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_1)+imageHintBubble1.getHeight()/2-ResourceManager.getDimensionPixelSize(R.dimen.hint_height)/2);
		else
			result=(int)(p.Y-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_1)+imageHintBubble4.getHeight()-imageHintBubble1.getHeight()/2-ResourceManager.getDimensionPixelSize(R.dimen.hint_height)/2);
		return result;
	}

	/**
	 * Draws four bubbles along a parabola. Bubble 1 sits at the edge chosen as in
	 * getHintCentreH_ins, and bubble 4 sits near the point. The returned bitmap is the shared
	 * imageHint, which the next call overwrites.
	 */
	@Override
	protected Bitmap getHintImage_ins(PointLocation p) {
		Canvas canvas = new Canvas(imageHint);
		imageHint.eraseColor(Color.TRANSPARENT);
		
		float y1;
		float y2;
		float y3;
		float y4;
		float Y1;
		float Y2;
		float Y3;
		float Y4;
		float x1;
		float x4;
		float X1;
		float X2;
		float X3;
		float X4;

		// In the upper half the y values are top edges. In the lower half they are shifted by the
		// height of bubble 4, and each Y value below subtracts its bubble's height, so y becomes a
		// bottom edge.
		if(p.Y<ResourceManager.getFieldHeight()/2) {
		 	y1=p.Y+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_1);
		 	y2=p.Y+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_2);
		 	y3=p.Y+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_3);
		 	y4=p.Y+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_4);
		 	Y1=y1;
		 	Y2=y2;
		 	Y3=y3;
		 	Y4=y4;
		} else {
		 	y1=p.Y-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_1)+imageHintBubble4.getHeight();
		 	y2=p.Y-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_2)+imageHintBubble4.getHeight();
		 	y3=p.Y-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_3)+imageHintBubble4.getHeight();
		 	y4=p.Y-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_v_4)+imageHintBubble4.getHeight();
		 	Y1=y1-imageHintBubble1.getHeight();
		 	Y2=y2-imageHintBubble2.getHeight();
		 	Y3=y3-imageHintBubble3.getHeight();
		 	Y4=y4-imageHintBubble4.getHeight();
		}
		// In the first and third cases the x values are left edges and X2 and X3 start at 0. In
		// the others, X starts at minus the bubble width, so the x values act as right edges.
		if(p.X<ResourceManager.getFieldWidth()-imageHintBubble1.getWidth() - ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)*2) {
			x1=ResourceManager.getFieldWidth()-imageHintBubble1.getWidth()-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h);
			x4=p.X+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h);
			X1=x1;
			X4=x4;
			X2=0;
			X3=0;
		} else if(p.X<ResourceManager.getFieldWidth()/2) {
			x1=ResourceManager.getFieldWidth()/2+imageHintBubble1.getWidth()/2;
			x4=p.X+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)+imageHintBubble4.getWidth();
			X1=x1-imageHintBubble1.getWidth();
			X4=x4-imageHintBubble4.getWidth();
			X3=-imageHintBubble3.getWidth();
			X2=-imageHintBubble2.getWidth();
		} else if(p.X<imageHintBubble1.getWidth()+ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)*2) {
			x1=ResourceManager.getFieldWidth()/2-imageHintBubble1.getWidth()/2;
			x4=p.X-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)-imageHintBubble4.getWidth();
			X1=x1;
			X4=x4;
			X2=0;
			X3=0;
		} else {
			x1=ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h)+imageHintBubble1.getWidth();
			x4=p.X-ResourceManager.getDimensionPixelSize(R.dimen.hint_offset_h);
			X1=x1-imageHintBubble1.getWidth();
			X4=x4-imageHintBubble4.getWidth();
			X3=-imageHintBubble3.getWidth();
			X2=-imageHintBubble2.getWidth();
		}

		/*
			y(x) = A*x^2 + B*x + C, through (x1, y1) with its vertex at (x4, y4)
			A = (y1 - y4) / ((x1 - x4)*(x1 - x4))
			B = -2*A*x4
			C = y4 - B*x4 - A*x4*x4
			D = B*B - 4*A*(C - y)
			x = (B + sign((x4 - x1)*A)*sqrt(D)) / (-2*A)
		 */
		float A=((y1-y4)/(x1-x4))/(x1-x4);
		float B=-2*A*x4;
		float D, C;
		C=y4-B*x4-A*x4*x4;
		D=B*B-4*A*(C-y2);
		// This takes the root on x1's side of the vertex. For example, with (x1,y1) = (0,0),
		// (x4,y4) = (100,100) and y2 = 75, A = -0.01, B = 2, C = 0, D = 1 and x2 = 50. x1 must
		// differ from x4, and y2 and y3 must not pass y4, or sqrt returns NaN.
		float x2=(float)(B+signum((x4-x1)*A)*sqrt(D)) / (-2*A);
		D=B*B-4*A*(C-y3);
		float x3=(float)(B+signum((x4-x1)*A)*sqrt(D)) / (-2*A);
		// The solved parabola x values are added to the width offsets set by the branch above.
		X2+=x2;
		X3+=x3;
		
		// Drawing order is largest to smallest, so later bubbles overlap earlier ones wherever
		// they meet.
		canvas.drawBitmap(imageHintBubble1, X1, Y1, paint);
		canvas.drawBitmap(imageHintBubble2, X2, Y2, paint);
		canvas.drawBitmap(imageHintBubble3, X3, Y3, paint);
		canvas.drawBitmap(imageHintBubble4, X4, Y4, paint);
		return imageHint;
	}
}
