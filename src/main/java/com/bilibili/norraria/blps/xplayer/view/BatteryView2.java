/*
 * Battery indicator image that listens for battery broadcasts while attached to a window. Each
 * broadcast picks the normal or charging icon, tints it white (or the set primary color) or red
 * below 15 percent, and stores the level. When not charging and the level is non-zero, onDraw
 * first fills a bar inside the icon's body in proportion to the level, then draws the icon outline
 * on top.
 */
package com.bilibili.norraria.blps.xplayer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import app.player.DensityUtil;
import player.ResourceIds;

import tv.danmaku.android.util.LegacyLogger;

public class BatteryView2 extends AppCompatImageView {

	public static final String TAG = BatteryView2.class.getName();

	private Paint paint;

	/**
	 * Level in percent below which the fill and the icon turn red.
	 */
	private final int lowLevelThreshold = 15;

	private int level;
	private boolean charging;

	private Rect levelRect;

	/**
	 * Read from resources during construction. setPrimaryColor can replace it.
	 */
	private int primaryColor = getResources().getColor(ResourceIds.color.white);

	@Nullable
	private BroadcastReceiver receiver;

	public BatteryView2(Context context) {
		super(context);
		initPaint(context, null);
	}

	public BatteryView2(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs);
	}

	public BatteryView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context, attrs);
	}
	private void initPaint(Context context, @Nullable AttributeSet attrs) {
		paint = new Paint();
		levelRect = new Rect();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		//create broadcast receiver to listen for battery changes
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BatteryView2.this.onBatteryChanged(intent);
			}
		};

		Log.i(TAG, "onAttachedToWindow");
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Context context = this.getContext();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last
		// battery intent right away and the view is drawn with the current state.
		Intent intent = context.getApplicationContext().registerReceiver(receiver, ifilter);
		onBatteryChanged(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		Context context = this.getContext().getApplicationContext();
		// Unregisters only when a receiver exists, so calling detach twice is harmless.
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Level 0 is also the value before any broadcast arrives. In that case, or while charging,
		// only the icon is drawn.
		if (level == 0 || charging) {
			super.onDraw(canvas);
		}
		else {
			Rect parent = getDrawable().getBounds();

			// fill the battery body proportionally to the level, inset by the outline
			int edge = (int)(DensityUtil.dpToPx(getContext(), 7F) + 0.5F);
			// Example: bounds 100px wide with a 14px edge at 50% give 14 + (100 - 28) * 50 / 100 = 50.
			int width = edge + (parent.width() - 2 * edge) * level / 100;
			// The fill is kept at least 2px wider than the inset. Example: level 1 on 100px bounds
			// with a 14px edge gives 14 + 72 * 1 / 100 = 14, which is raised to 16.
			if (width < edge + 2) {
				width = edge + 2;
			}
			levelRect.set(parent.left + edge, parent.top + edge, width + parent.left, parent.bottom - edge);
			LegacyLogger.infof(TAG, "level bounds::%s", levelRect.toShortString());

			paint.setColor(level < lowLevelThreshold ? 0xFFF9746D : primaryColor);
			int count = canvas.getSaveCount();
			canvas.save();

			// levelRect is in drawable coordinates. Applying the image matrix places it exactly
			// where ImageView draws the drawable.
			canvas.concat(getImageMatrix());
			canvas.drawRect(levelRect, paint);

			canvas.restoreToCount(count);

			// Drawn after the fill so the icon outline sits on top of it.
			super.onDraw(canvas);
		}
	}

	private final void onBatteryChanged(Intent intent) {
		if (intent != null) {
			boolean isCharging;

			// A missing level counts as 100 percent, and a missing plug state counts as not
			// plugged.
			int lv = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			isCharging = (plugged != 0);

			LegacyLogger.verbose(TAG, String.format("battery %d, plugged %b", lv, isCharging));

			boolean warningTint = false;

			charging = isCharging;
			int rsId = 0;
			if (isCharging) {
				rsId = ResourceIds.drawable.xplayer_battery_charging_icon_233;
				warningTint = false;
			} else {
				// Level 0 gets the normal tint, not the warning tint.
				if (lv == 0 || lv >= lowLevelThreshold) {
					rsId = ResourceIds.drawable.xplayer_battery_icon_233;
				} else if (lv < lowLevelThreshold) {
					rsId = ResourceIds.drawable.xplayer_battery_icon_233;
					warningTint = true;
				}
			}

			super.setImageResource(rsId);

			Drawable d = getDrawable();
			if (d != null) {
				if (warningTint) {
					d.setColorFilter(Color.parseColor("#F9746D"), PorterDuff.Mode.SRC_IN);
				}
				else {
					d.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
				}
			}

			// The redraw is requested only when the level changes. The icon and tint have already
			// been replaced above.
			if (level != lv) {
				level = lv;
				invalidate();
			}
		}
	}

	public void setPrimaryColor(int color) {

		this.primaryColor = color;
		invalidate();
	}
}
