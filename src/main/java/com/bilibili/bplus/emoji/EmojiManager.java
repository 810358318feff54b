/*
 * Turns [name] tokens in text into ImageSpans using emojis loaded from EmojiLoader into
 * CachedEmojiEntry wrappers, and drives their animations. The singleton is the Drawable.Callback
 * of each animated drawable it creates: a frame change reaches invalidateDrawable, which redraws
 * every view registered for that drawable, and frame timing runs on a main-looper Handler. Two
 * maps record which views show which drawables; unbindView and releaseContext remove views, and a
 * drawable left with no views is stopped and dropped.
 */
package com.bilibili.bplus.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmojiManager implements Drawable.Callback {
  /**
   * Created lazily by getInstance without locking; it keeps only the application context.
   */
  private static EmojiManager instance;

  private Context appContext; //applicationContext
  private Resources resources;

  private Handler handler;

  private List<CachedEmojiEntry> emojiEntries;

  /**
   * Paired with viewDrawables; registerDrawable and unbindView update both maps together.
   */
  private Map<Drawable, Set<View>> drawableViews = new HashMap<>();

  private Map<View, Set<Drawable>> viewDrawables = new HashMap<>();

  private EmojiManager(Context app) {
    appContext = app.getApplicationContext();
    resources = appContext.getResources();

    emojiEntries = new ArrayList<>();

    loadEmojiEntries();

    handler = new Handler(Looper.getMainLooper());
  }

  public static EmojiManager getInstance(Context app) {
    if (instance == null) {
      instance = new EmojiManager(app.getApplicationContext());
    }
    return instance;
  }

  /**
   * Replaces the list with fresh wrappers, dropping their cached drawables; a null result from
   * EmojiLoader leaves it empty.
   */
  private void loadEmojiEntries() {
    emojiEntries = new ArrayList<>();
    EmojiItem[] ts = EmojiLoader.getClonedEmojis(appContext);
    if (ts != null) {
      for (EmojiItem t : ts) {
        emojiEntries.add(new CachedEmojiEntry(t));
      }
    }
  }

  @SuppressWarnings("unused")
  public void reload() {
    loadEmojiEntries();
  }

  @SuppressWarnings("unused")
  public CharSequence expandEmojiText(String text, View v) {
    return expandEmojiTextWithMode(text, v, true);
  }

  /**
   * 将文字表情[xxx]展开成ImageSpan
   *
   * @param text            初始文字，包含表情[xxx]
   * @param v               ImageSpan所在类
   * @param needFullAnimate true 表情需要动画 false 表情只显示第一帧
   */
  @SuppressWarnings("unused")
  public CharSequence expandEmojiTextWithMode(String text, View v, boolean needFullAnimate) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (!TextUtils.isEmpty(text)) {
      builder.append(text);
      int start = 0;
      int end;
      // Looks for each [ and the next ] after it: in "hi[smile]x" start is 2 and end 8, the name
      // is smile, a match spans 2 to 9 and the search resumes at 9. An unknown name leaves start
      // one past its [, so "[a[b]" tries "a[b" and then "b".
      while ((start = text.indexOf('[', start)) >= 0
          && (end = text.indexOf(']', start)) >= 0) {
        start++;
        CachedEmojiEntry entry = findEmoji(text.substring(start, end));
        if (entry != null) {
          end += 1;
          // With needFullAnimate false a new static first frame is used, and it is not registered
          // for animation.
          Drawable drawable =
              needFullAnimate ? entry.getDrawableForView(v) : entry.getFirstFrameDrawableForView(v);
          // The span covers the brackets too, so the image stands in for the whole [name] text.
          builder.setSpan(new ImageSpan(drawable), start - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          start = end;
        }
      }
    }
    return builder;
  }

  /**
   * 将文字表情转化成ImageSpan
   *
   * @param emojiName 表情文字，如：滑稽
   * @param v         ImageSpan所在类
   * @return <p>
   * 未找到该表情时，返回原格式 ：[滑稽]
   * 找到表情时，返回ImageSpan
   */
  @SuppressWarnings("unused")
  public CharSequence getEmojiSpannable(String emojiName, View v) {
    CharSequence spannable;
    // A found emoji uses its animated drawable when it has one, registered for view v.
    CachedEmojiEntry entry = findEmoji(emojiName);
    if (entry == null) {
      spannable = "[" + emojiName + "]";
    } else {
      SpannableString ss = new SpannableString("[" + emojiName + "]");
      Drawable drawable = entry.getDrawableForView(v);
      ImageSpan imgSpan = new ImageSpan(drawable);
      ss.setSpan(imgSpan, 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable = ss;
    }
    return spannable;
  }

  /**
   * Linear scan returning the first entry whose name equals text, or null.
   */
  private CachedEmojiEntry findEmoji(String text) {
    for (CachedEmojiEntry d : emojiEntries) {
      if (d.match(text)) {
        return d;
      }
    }
    return null;
  }

  /**
   * Only a drawable's first registration starts its animation; later views join the running
   * drawable. Registering the same pair twice changes nothing, as both collections are sets.
   */
  private void registerDrawable(Drawable drawable, View view) {
    Set<View> views = drawableViews.get(drawable);
    if (views == null) {
      if (drawable instanceof AnimationDrawable) {
        ((AnimationDrawable) drawable).start();
      }
      views = new HashSet<>();
      drawableViews.put(drawable, views);
    }
    views.add(view);

    Set<Drawable> drawables = viewDrawables.get(view);
    if (drawables == null) {
      drawables = new HashSet<>();
      viewDrawables.put(view, drawables);
    }
    drawables.add(drawable);
  }

  /**
   * Detaches the view from both maps but leaves drawables running; a drawable with no views left
   * is stopped on its next invalidate or by releaseContext.
   */
  public void unbindView(View view) {
    Set<Drawable> set = viewDrawables.get(view);
    if (set != null) {
      for (Drawable d : set) {
        Set<View> views = drawableViews.get(d);
        views.remove(view);
      }
      viewDrawables.remove(view);
    }
  }

  public void releaseContext(Context context) {
    // Matching views are gathered first because unbindView removes entries from viewDrawables,
    // which must not change while its key set is iterated.
    Set<View> set = new HashSet<View>();
    for (View view : viewDrawables.keySet()) {
      if (view.getContext() == context) {
        set.add(view);
      }
    }
    for (View view : set) {
      unbindView(view);
    }

    // Then each drawable left without views, from this or earlier unbinds, is stopped and removed.
    Set<Drawable> setDrawable = new HashSet<Drawable>();
    for (Map.Entry<Drawable, Set<View>> entry : drawableViews.entrySet()) {
      if (entry.getValue().size() == 0) {
        setDrawable.add(entry.getKey());
      }
    }

    for (Drawable d : setDrawable) {
      if (d instanceof AnimationDrawable) {
        ((AnimationDrawable) d).stop();
      }
      drawableViews.remove(d);
    }
  }

  @Override
  public void invalidateDrawable(@NonNull Drawable drawable) {
    // Every frame change arrives here: registered views are invalidated so their spans redraw with
    // the new frame, and a drawable whose last view is gone is stopped instead.
    Set<View> views = drawableViews.get(drawable);
    if (views != null) {
      if (views.size() == 0) {
        if (drawable instanceof AnimationDrawable) {
          ((AnimationDrawable) drawable).stop();
        }
        drawableViews.remove(drawable);
      } else {
        for (View v : views) {
          v.invalidate();
        }
      }
    }
  }

  @Override
  public void scheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable, long when) {
    // when is an uptimeMillis time, so it becomes a delay: a frame due at now + 100 ms is posted
    // 100 ms ahead.
    handler.postDelayed(runnable, when - SystemClock.uptimeMillis());
  }

  @Override
  public void unscheduleDrawable(@NonNull Drawable drawable, @NonNull Runnable runnable) {
    // Removes the pending frame runnable from the main-thread handler.
    handler.removeCallbacks(runnable);
  }

  /**
   * Holds a copy of an EmojiItem and keeps its animated drawable in a weak reference, so views
   * share one drawable per emoji until it is garbage collected, after which it is rebuilt on
   * demand.
   */
  class CachedEmojiEntry extends EmojiItem {

    WeakReference<Drawable> cachedDrawable = new WeakReference<>(null);

    CachedEmojiEntry(EmojiItem t) {
      super(t.animateId, t.firstFrameId, t.getName(), t.firstFrame,t.animation,t.ext,t.duration);
    }

    public Drawable getDrawableForView(View view) {
      Drawable drawable;
      // Entries with neither a resource animation id nor an animation list fall back to the static
      // first frame, which is not registered.
      if (animateId != 0 || !TextUtils.isEmpty(animation)) {
        drawable = cachedDrawable.get();
        if (drawable == null) {
          if (!TextUtils.isEmpty(firstFrame)) {
            // A set firstFrame selects the file-based frames; otherwise the resource animateId is
            // used.
            drawable = getAnimationDrawable(appContext).mutate();

          } else {
            // mutate gives this drawable its own state instead of sharing it with other drawables
            // loaded from the same resource.
            drawable = resources.getDrawable(animateId).mutate();
          }
          // Setting the manager as callback routes frame changes to invalidateDrawable and frame
          // timing to the handler.
          drawable.setCallback(EmojiManager.this);
          cachedDrawable = new WeakReference<>(drawable);
        }

        // Because the drawable is shared, these bounds hold for every view showing it, and the
        // latest call sets the size.
        applyBounds(drawable, view);
        registerDrawable(drawable, view);
      } else {
        drawable = getFirstFrameDrawableForView(view);
      }
      return drawable;
    }

    public Drawable getFirstFrameDrawableForView(View view) {
      Drawable drawable;
      if (!TextUtils.isEmpty(firstFrame)) {
        drawable = getFirstFrameDrawable(appContext);
      } else {
        // A new drawable is made on each call, unlike the cached animated one.
        drawable = resources.getDrawable(firstFrameId);
      }
      applyBounds(drawable, view);
      return drawable;
    }

    private void applyBounds(Drawable drawable, View view) {
      if (drawable != null && view != null) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Bounds default to the intrinsic size; a TextView tagged "STYLE_SMALL" gets a square of
        // 1.3 times its text size, e.g. 30 px text gives 39 by 39. With a null drawable or view,
        // no bounds are set.
        if ("STYLE_SMALL".equals(view.getTag()) && view instanceof TextView) {
          float textSize = ((TextView) view).getTextSize();
          height = (int) (textSize * 1.3f);
          width = height;
        }
        drawable.setBounds(0, 0, width, height);
      }
    }
  }
}
