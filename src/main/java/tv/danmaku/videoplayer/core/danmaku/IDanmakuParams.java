/*
 * Declares the danmaku display settings that are passed around as a Parcelable. They cover a
 * visibility switch per danmaku type, blocking options, text size, alpha, density, scroll speed
 * and stroke, mask and subtitle parameters, and DanmakuDataStore configs. Because it extends
 * Parcelable, implementations must also provide Parcelable's writeToParcel and describeContents.
 * Getters and setters are declared separately, and some settings, such as opacity, anti-aliasing
 * or text scale, have only a setter.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

public abstract interface IDanmakuParams
  extends Parcelable
{
  public abstract float getAlpha();
  
  public abstract Collection<String> getBlockedWords();
  
  /**
   * Nullable, so callers must handle a missing mask configuration.
   */
  @Nullable
  public abstract BaseDanmakuMaskParams getMaskParams();
  
  @Nullable
  public abstract BaseDanmakuSubtitleParams.Language getSubtitleLanguage();
  
  @Nullable
  public abstract BaseDanmakuSubtitleParams getSubtitleParams();
  
  public abstract boolean isAntiOverlap();
  
  public abstract boolean isLiveMode();
  
  public abstract boolean isPrepared();
  
  public abstract boolean isShowAdvanced();
  
  public abstract boolean isShowBottomDanmaku();
  
  public abstract boolean isShowCenter();
  
  public abstract boolean isShowGift();
  
  public abstract boolean isShowMask();
  
  public abstract boolean isShowOwnDanmaku();
  
  public abstract boolean isShowScrollDanmaku();
  
  public abstract boolean isShowSpecial();
  
  public abstract boolean isShowSubtitle();
  
  public abstract boolean isShowTopDanmaku();
  
  public abstract boolean isSubtitleEnabled();
  
  /**
   * Deprecated together with its getter getMaxLines.
   */
  @Deprecated
  public abstract void setMaxLines(int maxLines);
  
  public abstract void setMaxDanmaku(int maxDanmaku);
  
  public abstract void setMaskParams(BaseDanmakuMaskParams maskParams);
  
  public abstract void setShowAdvanced(boolean show);
  
  public abstract void setShowSpecial(boolean show);
  
  public abstract void setAntiAliasing(boolean enabled);
  
  public abstract void setDuplicateMerging(boolean enabled);
  
  public abstract void setShowCenter(boolean show);
  
  /**
   * Declared without modifiers, but interface members are public and abstract anyway, so it binds
   * implementations exactly like the others.
   */
  void setShowOutline(boolean show);
  
  public abstract void setAlpha(float alpha);
  
  public abstract void setDensity(float density);
  
  public abstract void setLineSpacing(float lineSpacing);
  
  public abstract void setSubtitleLanguage(BaseDanmakuSubtitleParams.Language language);
  
  public abstract void setSubtitleParams(BaseDanmakuSubtitleParams subtitleParams);
  
  public abstract void setLiveMode(boolean liveMode);
  
  public abstract void setScrollSpeed(float scrollSpeed);
  
  public abstract void setShowBottomDanmaku(boolean show);
  
  public abstract void setFilter(DanmakuParser.Filter filter);
  
  public abstract void setShowMask(boolean show);
  
  public abstract void setShowScrollDanmaku(boolean show);
  
  public abstract void setShowSubtitle(boolean show);

  public abstract void setAvoidDanmakuOnSubtitle(boolean avoid);
  
  public abstract void setShowTimeStamp(boolean show);
  
  public abstract void setConfig(DanmakuDataStore config);
  
  public abstract void setShowTopDanmaku(boolean show);
  
  public abstract void setTextScale(float textScale);
  
  public abstract float getTextSize();
  
  public abstract float getScrollSpeed();
  
  public abstract void setEnabled(boolean enabled);
  
  public abstract void setOpacity(float opacity);
  
  public abstract void setDisplayStyle(int displayStyle);
  
  public abstract void setShowGift(boolean show);
  
  public abstract void setShowOwnDanmaku(boolean show);
  
  public abstract void reset();
  
  public abstract void setBlockedWordsEnabled(boolean enabled);
  
  public abstract int getMaxDanmaku();
  
  @Deprecated
  public abstract int getMaxLines();
  
  public abstract float getDensity();
  
  public abstract float getLineSpacing();
  
  public abstract int getDisplayStyle();
  
  public abstract DanmakuParser.Filter getFilter();
  
  /**
   * Only the main config is NonNull; getOverlayConfig and getSpecialConfig may return null and
   * need a check.
   */
  @NonNull
  public abstract DanmakuDataStore getConfig();
  
  @Nullable
  public abstract DanmakuDataStore getOverlayConfig();
  
  /**
   * Accepts null, matching the nullable getOverlayConfig.
   */
  public abstract void setOverlayConfig(@Nullable DanmakuDataStore overlayConfig);
  
  public abstract void setShowOverlay(boolean show);
  
  public abstract float getStrokeWidth();
  
  public abstract boolean isDuplicateMerging();

  /**
   * The block getters and setters are not paired one to one: setBlockGuest has no getter, and
   * isBlockBottom and isBlockSpecial have no setter.
   */
  boolean isBlockTop();

  boolean isBlockBottom();

  boolean isBlockToLeft();

  boolean isBlockToRight();

  boolean isBlockColorful();

  boolean isBlockSpecial();

  void setBlockTop(boolean block);

  void setBlockToLeft(boolean block);

  void setBlockToRight(boolean block);

  void setBlockGuest(boolean block);

  void setBlockColorful(boolean block);

  void setStrokeWidthScale(float scale);

  int getBlockLevel();

  void setBlockLevel(int level);
  
  public abstract boolean isShowOutline();
  
  public abstract boolean isShowTimeStamp();
  
  @Nullable
  public abstract DanmakuDataStore getSpecialConfig();
}
