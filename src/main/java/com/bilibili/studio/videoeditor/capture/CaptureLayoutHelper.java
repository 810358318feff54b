/*
 * Sizes and positions three RelativeLayouts (previewLayout, rlOverlayRoot and previewOverlayRoot),
 * choosing a branch by layoutMode (3, 1 or any other value) and then by index (0 or not). Each
 * arrange method first reads or sets previewLayout's existing params. It then gives the other two
 * views new params whose widths come from recordWidth or from previewLayout, and whose heights
 * follow fixed aspect ratios. Finally it places the views with alignment rules and translations.
 * keepInBounds works on its own and clamps rlOverlayRoot's on-screen position, only in landscape.
 */
package com.bilibili.studio.videoeditor.capture;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Holds no state; every method is static and acts only on the views passed in.
 */
public class CaptureLayoutHelper {

    /**
     * 按画布模式 layoutMode 重置三个布局的大小、对齐规则及平移
     */
    public static void arrangeSplitLayout(RelativeLayout previewLayout, RelativeLayout rlOverlayRoot, RelativeLayout previewOverlayRoot,
                                          int index, int recordWidth, int layoutMode) {
        // Modes 3 and 1 give every view the same size and differ only in which index bottom-aligns
        // rlOverlayRoot and in which direction previewOverlayRoot is shifted vertically.
        if (layoutMode == 3) {
            // previewLayout's parent must be a RelativeLayout for this cast. Its params must
            // already hold a pixel width, because width is read here, not set.
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            // Height becomes 18/16 of width; a width of 1080 gives 1215.
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f * 18 / 16);
            previewLayout.setLayoutParams(splitLayoutParams);

            // Despite its name, this new params object goes to rlOverlayRoot. The MATCH_PARENT
            // constructor values are overwritten at once, so only rules added later matter.
            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewLayoutLayoutParams.width = recordWidth;
            // recordWidth 1080 gives height 607 (607.5 truncated).
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 9 / 16);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Width is half of previewLayout's new height: 1215 >> 1 is 607, and 607 * 16 / 9
            // truncates to 1079 for the height.
            previewOverlayRootLayoutParams.width = splitLayoutParams.height >> 1;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 16 / 9);
            previewOverlayRootLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (index == 0) {
                // Centres the view horizontally within recordWidth, (1080 - 607) >> 1 = 236, and
                // shifts it down by half its width rounded up, 304.
                previewOverlayRoot.setTranslationX((recordWidth - previewOverlayRootLayoutParams.width) >> 1);
                previewOverlayRoot.setTranslationY((previewOverlayRootLayoutParams.width + 1) / 2);
            } else {
                // Adds the rule to the params object rlOverlayRoot already holds, so it reaches
                // that view through the shared reference, not previewOverlayRoot.
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                previewOverlayRoot.setTranslationX((recordWidth - previewOverlayRootLayoutParams.width) >> 1);
                // Unary minus binds before the division, so -(608) / 2 = -304: the same distance
                // as for index 0, but upward.
                previewOverlayRoot.setTranslationY(-(previewOverlayRootLayoutParams.width + 1) / 2);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
        } else if (layoutMode == 1) {
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f * 18 / 16);
            previewLayout.setLayoutParams(splitLayoutParams);

            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewLayoutLayoutParams.width = recordWidth;
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 9 / 16);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewOverlayRootLayoutParams.width = splitLayoutParams.height >> 1;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 16 / 9);
            previewOverlayRootLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (index == 0) {
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                previewOverlayRoot.setTranslationX((recordWidth - previewOverlayRootLayoutParams.width) >> 1);
                previewOverlayRoot.setTranslationY(-(previewOverlayRootLayoutParams.width + 1) / 2);
            } else {
                previewOverlayRoot.setTranslationX((recordWidth - previewOverlayRootLayoutParams.width) >> 1);
                previewOverlayRoot.setTranslationY((previewOverlayRootLayoutParams.width + 1) / 2);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
        } else {
            // Any other mode makes previewLayout wider than tall (16/18 of width, so 1080 becomes
            // 960). Both other views become 9:16 panes, placed by alignment rather than
            // translation.
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f * 16 / 18);
            previewLayout.setLayoutParams(splitLayoutParams);

            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // recordWidth 1080 gives width 540 and height 540 * 16 / 9 = 960.
            previewLayoutLayoutParams.width = recordWidth >> 1;
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 16 / 9);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This is half of previewLayout's width, not of recordWidth; the two agree only when
            // previewLayout's width equals recordWidth.
            previewOverlayRootLayoutParams.width = splitLayoutParams.width >> 1;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 16 / 9);
            // Exactly one of the two views is right-aligned: previewOverlayRoot for index 0,
            // rlOverlayRoot otherwise.
            if (index == 0) {
                previewOverlayRootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
            // Clears any shift left by an earlier call in mode 3 or 1, since translation stays on
            // a view across layout param changes.
            previewOverlayRoot.setTranslationX(0);
            previewOverlayRoot.setTranslationY(0);
        }
    }

    /**
     * 按画布模式 layoutMode 重置三个布局的大小、对齐规则及平移
     */
    public static void arrangeOverlayLayout(RelativeLayout previewLayout, RelativeLayout rlOverlayRoot, RelativeLayout previewOverlayRoot, int index, int recordWidth, int layoutMode) {
        // Modes 3 and 1 share sizes. previewLayout gets width recordWidth and height 16/18 of it,
        // and rlOverlayRoot becomes a half-width 9:16 pane. previewOverlayRoot becomes a 16:9 pane
        // as wide as previewLayout is tall, centred horizontally and then shifted a quarter of
        // recordWidth sideways.
        if (layoutMode == 3) {
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            // Unlike in arrangeSplitLayout, width is set here from recordWidth rather than read.
            splitLayoutParams.width = recordWidth;
            // Divides before multiplying: 1080 / 18 * 16 = 960.
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f / 18 * 16);
            previewLayout.setLayoutParams(splitLayoutParams);

            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewLayoutLayoutParams.width = recordWidth >> 1;
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 16 / 9);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Width equals previewLayout's height, 960, so the height is 960 * 9 / 16 = 540.
            previewOverlayRootLayoutParams.width = splitLayoutParams.height;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 9 / 16);
            previewOverlayRootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (index == 0) {
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Unary minus applies before the shift, so this is (-1080) >> 2 = -270. An
                // arithmetic shift rounds toward negative infinity, so -1081 would give -271.
                previewOverlayRoot.setTranslationX(-recordWidth >> 2);
                // Centres previewOverlayRoot vertically inside previewLayout's height: (960 - 540)
                // >> 1 = 210.
                previewOverlayRoot.setTranslationY((splitLayoutParams.height - previewOverlayRootLayoutParams.height) >> 1);
            } else {
                previewOverlayRoot.setTranslationX(recordWidth >> 2);
                previewOverlayRoot.setTranslationY((splitLayoutParams.height - previewOverlayRootLayoutParams.height) >> 1);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
        } else if (layoutMode == 1) {
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            splitLayoutParams.width = recordWidth;
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f / 18 * 16);
            previewLayout.setLayoutParams(splitLayoutParams);

            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewLayoutLayoutParams.width = recordWidth >> 1;
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 16 / 9);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewOverlayRootLayoutParams.width = splitLayoutParams.height;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 9 / 16);
            previewOverlayRootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (index == 0) {
                previewOverlayRoot.setTranslationX(recordWidth >> 2);
                previewOverlayRoot.setTranslationY((splitLayoutParams.height - previewOverlayRootLayoutParams.height) >> 1);
            } else {
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                previewOverlayRoot.setTranslationX(-recordWidth >> 2);
                previewOverlayRoot.setTranslationY((splitLayoutParams.height - previewOverlayRootLayoutParams.height) >> 1);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
        } else {
            // Any other mode sizes previewLayout and rlOverlayRoot as arrangeSplitLayout does in
            // modes 3 and 1 (18/16 and 9/16 of width). It makes previewOverlayRoot a full-width
            // 16:9 pane.
            RelativeLayout.LayoutParams splitLayoutParams = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
            splitLayoutParams.height = (int) (splitLayoutParams.width * 1f * 18 / 16);
            previewLayout.setLayoutParams(splitLayoutParams);

            RelativeLayout.LayoutParams previewLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewLayoutLayoutParams.width = recordWidth;
            previewLayoutLayoutParams.height = (int) (previewLayoutLayoutParams.width * 1f * 9 / 16);
            rlOverlayRoot.setLayoutParams(previewLayoutLayoutParams);

            RelativeLayout.LayoutParams previewOverlayRootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            previewOverlayRootLayoutParams.width = splitLayoutParams.width;
            previewOverlayRootLayoutParams.height = (int) (previewOverlayRootLayoutParams.width * 1f * 9 / 16);
            // Exactly one view is bottom-aligned: previewOverlayRoot for index 0, rlOverlayRoot
            // otherwise.
            if (index == 0) {
                previewOverlayRootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                previewLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            previewOverlayRoot.setLayoutParams(previewOverlayRootLayoutParams);
            // Resets the quarter-width and vertical shifts set by modes 3 and 1.
            previewOverlayRoot.setTranslationX(0);
            previewOverlayRoot.setTranslationY(0);
        }
    }

    /**
     * Keeps rlOverlayRoot at least margin plus landPaddingV from the left and right screen edges,
     * and margin plus portPaddingV from the top and bottom. Portrait returns at once without
     * touching the view.
     */
    public static void keepInBounds(boolean isPortrait, RelativeLayout rlOverlayRoot, int margin, int landPaddingV, int portPaddingV, int screenWidth, int screenHeight) {
        if (isPortrait) {
            return;
        }

        // getX is layout left plus translation, but the target is written straight into
        // translation. The resulting x therefore equals the bound only when the layout left is 0,
        // and the same holds for y.
        if (rlOverlayRoot.getX() < margin + landPaddingV) {
            rlOverlayRoot.setTranslationX(margin + landPaddingV);
        }
        // Runs after the left check and sees its result, so a view wider than the allowed band
        // ends flush with the right bound. Example: screenWidth 2000, margin 20, landPaddingV 30,
        // width 400 at x 1700 gives a right edge of 2100 > 1950, so translationX becomes 1550.
        if (rlOverlayRoot.getX() + rlOverlayRoot.getWidth() > screenWidth - margin - landPaddingV) {
            rlOverlayRoot.setTranslationX(screenWidth - margin - landPaddingV - rlOverlayRoot.getWidth());
        }
        if (rlOverlayRoot.getY() < margin + portPaddingV) {
            rlOverlayRoot.setTranslationY(margin + portPaddingV);
        }
        if (rlOverlayRoot.getY() + rlOverlayRoot.getHeight() > screenHeight - margin - portPaddingV) {
            rlOverlayRoot.setTranslationY(screenHeight - margin - portPaddingV - rlOverlayRoot.getHeight());
        }
    }
}
