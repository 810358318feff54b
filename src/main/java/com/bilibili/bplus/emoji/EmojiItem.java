/*
 * Represents an emoji whose images come either from Android resources (animateId, firstFrameId) or
 * from files in the directory that EmojiLoader.resolveEmojiDir returns. A file image is named by a
 * frame name plus ext, and an animation is a text file listing one frame name per line, each frame
 * shown for duration milliseconds. The file-based getters return null, or an animation with no
 * frames, when the directory is empty or files cannot be read.
 */
package com.bilibili.bplus.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.player.ErrorReporter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@Keep
public class EmojiItem extends EmojiBase implements Cloneable {

  public int animateId;
  public int firstFrameId;

  public EmojiItem(String name, int animateId, int firstFrameId) {
    this.name = name;
    this.animateId = animateId;
    this.firstFrameId = firstFrameId;
  }

  public EmojiItem(int animateId,int firstFrameId,String name,String firstFrame,String animation,String ext,int duration) {
    this.name = name;
    this.firstFrame = firstFrame;
    this.animation = animation;
    this.ext = ext;
    this.duration = duration;
    this.animateId = animateId;
    this.firstFrameId = firstFrameId;
  }

  public EmojiItem() {
  }

  /**
   * Exact, case-sensitive comparison; name must be set.
   */
  public boolean match(String emojiName) {
    return name.equals(emojiName);
  }

  public String getName() {
    return name;
  }

  public int getFirstFrameId() {
    return firstFrameId;
  }

  /**
   * Loads dir/firstFrame.ext, e.g. dir/smile.png for firstFrame smile and ext png; returns null
   * when the directory is empty or decoding fails.
   */
  public Drawable getFirstFrameDrawable(Context app) {
    if (!TextUtils.isEmpty(getParentPath(app))) {
      return getDrawable(app, getParentPath(app) + "/" + firstFrame + "." + ext);
    }
    return null;
  }

  /**
   * Returns null when the file is missing or cannot be decoded.
   */
  public Drawable getDrawable(Context context,String path) {
    File file = new File(path);
    Drawable drawable = null;
    if (file.exists()) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        // Files are treated as drawn for xxhigh density, so decoding scales them to the screen: on
        // a 320 dpi screen a 96 px image becomes 64 px.
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
      } else {
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
      }
      options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
      Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      if (bitmap != null) {
        drawable = new BitmapDrawable(context.getResources(), bitmap);
      }
    }
    return drawable;
  }


  private String getParentPath(Context app) {
    return EmojiLoader.resolveEmojiDir(app);
  }

  /**
   * A missing directory or unreadable list gives an AnimationDrawable with no frames; frame files
   * that fail to decode are skipped and the list goes on.
   */
  public AnimationDrawable getAnimationDrawable(Context app) {
    AnimationDrawable animationDrawable = new AnimationDrawable();

    if (!TextUtils.isEmpty(getParentPath(app))) {
      String animatePath = getParentPath(app) + "/" + animation;
      InputStream in = null;
      try {
        in = new FileInputStream(animatePath);
        BufferedReader animationReader = new BufferedReader(new InputStreamReader(in));
        String line;
        // Each line is a frame name, loaded as dir/line.ext and added with the shared duration.
        while ((line = animationReader.readLine()) != null) {
          Drawable drawable = getDrawable(app,getParentPath(app) + "/" + line + "." + ext);
          if (drawable != null) {
            animationDrawable.addFrame(drawable, duration);
          }
        }
      } catch (FileNotFoundException e) {
        ErrorReporter2.report(e);
      } catch (IOException e) {
        ErrorReporter2.report(e);
      } finally {
        // The stream is closed even when reading fails; errors from close are reported, not
        // thrown.
        try {
          if (in != null) {
            in.close();
          }
        } catch (Exception e) {
          ErrorReporter2.report(e);
        }
      }
    }
    return animationDrawable;
  }


  /**
   * Shallow copy via Object.clone; every field is a String or an int.
   */
  @Override
  public EmojiItem clone() throws CloneNotSupportedException {
    return (EmojiItem) super.clone();
  }
}
