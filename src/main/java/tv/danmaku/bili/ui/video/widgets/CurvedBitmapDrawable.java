/*
 * Draws a horizontal pill: two semicircular caps joined by a band, filled and outlined in colors
 * picked by matching the drawable state against three theme state sets. When hasBitmap is set and
 * the third set matches, the right cap's outline is split at leftAngle and rightAngle, and the
 * bitmap is drawn from the lower edge of that gap. draw and onStateChange use paint, the
 * rectangles and the color arrays without null checks.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.StateSet;

import app.player.ThemeUtils;

public class CurvedBitmapDrawable extends Drawable {
	BitmapDrawable bitmapDrawable;
	float radius;
	float inset;
	
	/**
	 * The order gives the index into fillColors and strokeColors; index 2 also enables the bitmap.
	 */
	private static final int[][] stateSets = new int[][] {
		ThemeUtils.defaultStateSet,
		ThemeUtils.secondaryStateSet,
		ThemeUtils.iconStateSet
	};
	
	int stateIndex;
	int fillColor;
	int strokeColor;
	int[] fillColors;
	int[] strokeColors;
	
	boolean hasBitmap;
	boolean rotateBitmap;
	
	float leftAngle;
	float rightAngle; 
	
	Rect paddingRect;
	
	RectF leftArcRect;
	RectF rightArcRect;
	RectF bitmapRect;
	
	Paint paint;
	PorterDuffColorFilter bitmapFilter;
	
	@Override
	public boolean isStateful() {
		return true;
	}
	
	@Override
	public boolean getPadding(Rect padding) {
		padding.set(paddingRect);
		return true;
	}
	
	@Override
	protected boolean onStateChange(int[] state) {
		// The first matching set wins, and index 0 is used when none match. Colors are refreshed
		// even when the index is unchanged.
		int index = findStateIndex(state);
		boolean changed = stateIndex != index;
		stateIndex = index;
		fillColor = fillColors[index];
		strokeColor = strokeColors[index];
		return changed;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		final int w = rect.width();
		final int h = rect.height();
		// Integer halving: h = 41 and inset = 2 give radius 18 and space 20, so leftArcRect is
		// (2,2,38,38), a 36-pixel circle centred at (20,20).
		radius = h / 2 - inset;
		
		final float l = inset;
		final float t = inset;
		final float space = radius + inset;
		leftArcRect.set(l, t, radius + space, radius + space);
		rightArcRect.set(w - space - radius, t, w - inset, radius + space);
		
		paint.setColorFilter(null);
		paint.setStyle(Style.FILL);
		paint.setColor(fillColor);
			
		// fill interior
		canvas.drawArc(leftArcRect, 90, 180, true, paint);
		canvas.drawArc(rightArcRect, 270, 180, true, paint);
		// The band runs between the two cap centres, widened one pixel each side so it overlaps
		// the wedges.
		canvas.drawRect(space - 1, t, w - space + 1, space + radius, paint);
			
		paint.setColor(strokeColor);
		paint.setStyle(Style.STROKE);
		// Canvas angles run clockwise from three o'clock, so 90 to 270 traces the left cap from
		// bottom to top.
		canvas.drawArc(leftArcRect, 90, 180, false, paint);
			
		if (shouldDrawBitmap()) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (rotateBitmap) {
				// lineY is the bitmap height minus radius·sin(rightAngle). Example: radius 18,
				// rightAngle 30, bitmap height 15 give lineY 6, so leftAngle becomes −asin(1/3),
				// about −19.5°.
				final float lineY = bitmap.getHeight() - radius * (float) Math.cos(Math.toRadians(90 - rightAngle));
				leftAngle = -(float) (Math.asin(lineY / radius) / Math.PI * 180);
				drawSideBitmap(canvas, bitmap, w, rightArcRect, false);
			} else {
				drawSideBitmap(canvas, bitmap, w, rightArcRect, true);
			}
		} else {
			canvas.drawArc(rightArcRect, 270, 180, false, paint);
		}
		
		paint.setColorFilter(null);
		paint.setStyle(Style.FILL);
		// The color is still strokeColor and the bitmap filter is cleared; these lines draw the
		// straight top and bottom edges.
		canvas.drawLine(space, t, w - space, t, paint);
		canvas.drawLine(space, space + radius, w - space, space + radius, paint);
	}
	
	/**
	 * The outline runs from the top to leftAngle and from rightAngle to the bottom, leaving a gap.
	 * bitmapRect's left and top are set from the leftAngle point and its right and bottom from the
	 * rightAngle point. The bitmap is placed from the right edge, either scaled to the gap height
	 * or unscaled with its bottom on that edge.
	 */
	private void drawSideBitmap(Canvas canvas, Bitmap bitmap, int width, RectF arcRect, boolean scaleBitmap) {
		canvas.drawArc(arcRect, 270, 90 + leftAngle, false, paint);
		canvas.drawArc(arcRect, rightAngle, 90 - rightAngle, false, paint);
		
		adjustArcEdge(leftAngle, width, bitmapRect, true);
		adjustArcEdge(rightAngle, width, bitmapRect, false);
		
		paint.setColorFilter(bitmapFilter);
		if (scaleBitmap) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			float bh = bitmapRect.bottom - bitmapRect.top;
			float bw = Math.abs(bh / h) * w;
			RectF dstRect = new RectF(bitmapRect.right, bitmapRect.top, bitmapRect.right + bw, bitmapRect.bottom);
			canvas.drawBitmap(bitmap, null, dstRect, paint);
		} else {
			canvas.drawBitmap(bitmap, bitmapRect.right, bitmapRect.bottom - bitmap.getHeight(), paint);
		}
	}
	
	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Finds the point on the right cap at angle, with centre (width − space, space). dx =
	 * radius/√(1+tan²), so it is never negative. Example: angle 30, radius 18, width 100, space 20
	 * give (95.6, 29).
	 */
	public void adjustArcEdge(float angle, int width, RectF rect, boolean leftSide) {
		final float k = (float) Math.tan(Math.toRadians(angle));
		final float dx = (float) (radius / Math.sqrt(1 + Math.pow(k, 2))); 
		final float dy = k * dx;
		final float space = radius + inset;
		if (leftSide) {
			rect.set(dx + width - space, dy + space, rect.right, rect.bottom);
		} else {
			rect.set(rect.left, rect.top, dx + width - space, dy + space);
		}
	}
	
	private int findStateIndex(int[] states) {
		int[][] stateSets = CurvedBitmapDrawable.stateSets;
		for (int i = 0, len = stateSets.length; i < len; ++i) {
			if (StateSet.stateSetMatches(stateSets[i], states)) {
				return i;
			}
		}
		return 0;
	}
	
	private boolean shouldDrawBitmap() {
		return hasBitmap && stateIndex == 2;
	}
	
	/**
	 * dip is doubled with no density scaling, while inset is doubled and scaled. Example: dip 10,
	 * inset 2, density 3 give 20 + 12 + 1.5 = 33.5, truncated to 33.
	 */
	public static int dipToPixels(Context context, int dip, int inset) {
		Resources res = context.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		return (int) (dip * 2 + inset * metrics.density * 2 + 0.5f * metrics.density);
	}
}
