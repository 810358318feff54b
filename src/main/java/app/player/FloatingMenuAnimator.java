/*
 * Drives a transform-only transition of a set of views supplied through the nested Builder, which
 * are copied into final-style fields by the constructor. After setContext stores the context and
 * caches a screen-width value, expand() and collapse() turn most views a quarter turn, one
 * counter-clockwise and the other clockwise, while shifting some items and fading labels out.
 * reset() animates every touched property from its current value back to zero translation, zero
 * rotation and full opacity. Each animator is started on its own with the ObjectAnimator defaults,
 * so all of them run in parallel. A few icons are set instantly rather than animated.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class FloatingMenuAnimator {

    /**
     * Used only for dp-to-pixel conversion; stays null until setContext is called.
     */
    private Context context;
    /**
     * Cached at setContext time and never refreshed, so a later change in screen width is only
     * seen if setContext is called again. Stays 0 until then, which would pull iconB far left in
     * expand().
     */
    private int offsetPx;

    /**
     * Only its width and height are read, to size the main view's offset; it is never moved
     * itself.
     */
    private View anchorView;

    private View mainFab;

    private View menuItem1;
    private View menuItem2;
    private View menuItem3;
    private View menuItem4;
    private View menuItem5;
    private View menuItem6;
    private View menuItem7;
    private View label1;
    private View menuItem8;
    private View menuItem9;
    private View label2;
    private View extraView;
    private View label3;
    private View menuItem10;
    private View label4;
    private View menuItem11;
    private View label5;
    private View menuItem12;
    private View iconA;
    private View iconB;
    private View label6;
    private View iconC;
    private View iconD;

    /**
     * Copies each view reference from the builder once; later setter calls on the same builder do
     * not change an animator already built. Every view the three animation methods read must have
     * been set, or the first getter call on it throws NullPointerException.
     */
    public FloatingMenuAnimator(FloatingMenuAnimator.Builder builder) {
        this.anchorView = builder.anchorView;
        this.mainFab = builder.mainFab;
        this.menuItem1 = builder.menuItem1;
        this.menuItem2 = builder.menuItem2;
        this.menuItem3 = builder.menuItem3;
        this.menuItem4 = builder.menuItem4;
        this.menuItem5 = builder.menuItem5;
        this.menuItem6 = builder.menuItem6;
        this.menuItem7 = builder.menuItem7;
        this.label1 = builder.label1;
        this.menuItem8 = builder.menuItem8;
        this.menuItem9 = builder.menuItem9;
        this.label2 = builder.label2;
        this.extraView = builder.extraView;
        this.label3 = builder.label3;
        this.menuItem10 = builder.menuItem10;
        this.label4 = builder.label4;
        this.menuItem11 = builder.menuItem11;
        this.label5 = builder.label5;
        this.menuItem12 = builder.menuItem12;
        this.iconA = builder.iconA;
        this.iconB = builder.iconB;
        this.label6 = builder.label6;
        this.iconC = builder.iconC;
        this.iconD = builder.iconD;
    }

    // Must be called before any animation; the screen width is used to place iconB.
    public void setContext(Context context) {
        // The context is stored before the width lookup because the lookup is given this.context.
        this.context = context;
        offsetPx = ScreenUtils2.getScreenWidth(this.context);
    }

    /**
     * Rotates the group 90 degrees counter-clockwise (negative View rotation) and slides the main
     * view toward the anchor's left side. Unlike the other items, mainFab, menuItem1 and iconC
     * animate from a literal 0 rather than their current value, so they jump back to 0 first if
     * they were moved or rotated.
     */
    public void expand() {
        // The start of 0 matters: the main view snaps to its resting X before moving. getWidth() /
        // 2 is integer division on the pixel width. For example, a 1000 px anchor with 64 dp equal
        // to 160 px gives -500 + 160 = -340, so the view ends 340 px left of its layout position.
        ObjectAnimator d1 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_X, 0, -anchorView.getWidth() / 2 + ScreenUtils.dpToPx(context, 64));
        d1.start();
        // Moves the main view down so its centre sits 48 dp above the anchor's vertical midpoint.
        // Example: anchor 1920 px, 48 dp = 120 px, main view 150 px high gives 960 - 120 - 75 =
        // 765 px down. The same Y target is used by collapse().
        ObjectAnimator d2 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_Y, 0, anchorView.getHeight() / 2 - ScreenUtils.dpToPx(context, 48) - mainFab.getHeight() / 2);
        d2.start();

        ObjectAnimator d3 = ObjectAnimator.ofFloat(mainFab, View.ROTATION, 0, -90);
        d3.start();

        // From here on, each item starts from its current rotation, so a second expand() continues
        // from wherever an earlier call or reset() left it and does not jump.
        ObjectAnimator r1 = ObjectAnimator.ofFloat(menuItem1, View.ROTATION, 0, -90);
        r1.start();
        ObjectAnimator r2 = ObjectAnimator.ofFloat(menuItem2, View.ROTATION, menuItem2.getRotation(), -90);
        r2.start();
        ObjectAnimator r3 = ObjectAnimator.ofFloat(menuItem3, View.ROTATION, menuItem3.getRotation(), -90);
        r3.start();
        ObjectAnimator r4 = ObjectAnimator.ofFloat(menuItem4, View.ROTATION, menuItem4.getRotation(), -90);
        r4.start();
        ObjectAnimator r5 = ObjectAnimator.ofFloat(menuItem5, View.ROTATION, menuItem5.getRotation(), -90);
        r5.start();
        ObjectAnimator r6 = ObjectAnimator.ofFloat(menuItem6, View.ROTATION, menuItem6.getRotation(), -90);
        r6.start();
        ObjectAnimator r7 = ObjectAnimator.ofFloat(menuItem7, View.ROTATION, menuItem7.getRotation(), -90);
        r7.start();
        // Items 7 and 10 nudge down by 6 dp and items 8 and 9 by 8 dp. Their matching labels move
        // 20 dp down as they fade.
        ObjectAnimator r8 = ObjectAnimator.ofFloat(menuItem7, View.TRANSLATION_Y, menuItem7.getTranslationY(), ScreenUtils.dpToPx(context, 6));
        r8.start();
        // Each label both drops and fades to alpha 0 in the same span, so it is invisible once the
        // items have turned. Only reset() brings alpha back to 1.
        ObjectAnimator l1 = ObjectAnimator.ofFloat(label1, View.TRANSLATION_Y, label1.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l1.start();
        ObjectAnimator l2 = ObjectAnimator.ofFloat(label1, View.ALPHA, label1.getAlpha(), 0);
        l2.start();
        ObjectAnimator r9 = ObjectAnimator.ofFloat(menuItem8, View.ROTATION, menuItem8.getRotation(), -90);
        r9.start();
        ObjectAnimator r10 = ObjectAnimator.ofFloat(menuItem8, View.TRANSLATION_Y, menuItem8.getTranslationY(), ScreenUtils.dpToPx(context, 8));
        r10.start();

        ObjectAnimator l3 = ObjectAnimator.ofFloat(label2, View.TRANSLATION_Y, label2.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l3.start();
        ObjectAnimator l4 = ObjectAnimator.ofFloat(label2, View.ALPHA, label2.getAlpha(), 0);
        l4.start();
        ObjectAnimator r11 = ObjectAnimator.ofFloat(menuItem9, View.ROTATION, menuItem9.getRotation(), -90);
        r11.start();
        ObjectAnimator r12 = ObjectAnimator.ofFloat(menuItem9, View.TRANSLATION_Y, menuItem9.getTranslationY(), ScreenUtils.dpToPx(context, 8));
        r12.start();

        ObjectAnimator l5 = ObjectAnimator.ofFloat(label3, View.TRANSLATION_Y, label3.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l5.start();
        ObjectAnimator l6 = ObjectAnimator.ofFloat(label3, View.ALPHA, label3.getAlpha(), 0);
        l6.start();
        ObjectAnimator r13 = ObjectAnimator.ofFloat(menuItem10, View.ROTATION, menuItem10.getRotation(), -90);
        r13.start();
        ObjectAnimator r14 = ObjectAnimator.ofFloat(menuItem10, View.TRANSLATION_Y, menuItem10.getTranslationY(), ScreenUtils.dpToPx(context, 6));
        r14.start();

        ObjectAnimator l7 = ObjectAnimator.ofFloat(label4, View.TRANSLATION_Y, label4.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l7.start();
        ObjectAnimator l8 = ObjectAnimator.ofFloat(label4, View.ALPHA, label4.getAlpha(), 0);
        l8.start();
        ObjectAnimator r15 = ObjectAnimator.ofFloat(menuItem11, View.ROTATION, menuItem11.getRotation(), -90);
        r15.start();
        // Items 11 and 12 and labels 5 and 6 move along X by 15 dp instead of Y. Their rotation
        // makes a horizontal shift read as the vertical shift used for the others.
        ObjectAnimator r16 = ObjectAnimator.ofFloat(menuItem11, View.TRANSLATION_X, menuItem11.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        r16.start();

        ObjectAnimator l9 = ObjectAnimator.ofFloat(label5, View.TRANSLATION_X, label5.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        l9.start();
        ObjectAnimator l10 = ObjectAnimator.ofFloat(label5, View.ALPHA, label5.getAlpha(), 0);
        l10.start();
        ObjectAnimator r17 = ObjectAnimator.ofFloat(menuItem12, View.ROTATION, menuItem12.getRotation(), -90);
        r17.start();
        ObjectAnimator r18 = ObjectAnimator.ofFloat(menuItem12, View.TRANSLATION_X, menuItem12.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        r18.start();

        ObjectAnimator l11 = ObjectAnimator.ofFloat(label6, View.TRANSLATION_X, label6.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        l11.start();
        ObjectAnimator l12 = ObjectAnimator.ofFloat(label6, View.ALPHA, label6.getAlpha(), 0);
        l12.start();

        // iconA, iconB and iconD are set without animation, so they turn instantly while
        // everything else is still moving.
        iconA.setRotation(-90);

        // After a -90 degree turn about its centre, the view's on-screen width equals its height,
        // so its visible right edge sits w/2 + h/2 past its layout left. The offset below places
        // that edge 28 dp short of offsetPx when the layout left is 0. Example: offsetPx 1080,
        // width 200, height 40, 28 dp = 70 px gives 1080 - 100 - 20 - 70 = 890.
        iconB.setRotation(-90);
        // Move the rotated view towards the right screen edge.
        iconB.setTranslationX(offsetPx - iconB.getWidth() / 2 - iconB.getHeight() / 2 - ScreenUtils.dpToPx(context, 28));

        // iconC is animated, unlike its neighbours, and it starts from a fixed 0 rather than its
        // current rotation.
        ObjectAnimator r19 = ObjectAnimator.ofFloat(iconC, View.ROTATION, 0, -90);
        r19.start();

        iconD.setRotation(-90);
    }

    /**
     * Mirror of expand(): rotation targets are +90 (clockwise) and the main view slides right
     * instead of left. The item translations and label fades use the same targets as expand(), so
     * the labels end up hidden here too.
     */
    public void collapse() {
        // Same magnitude as in expand() with the sign flipped. With a 1000 px anchor and 64 dp =
        // 160 px, this gives 500 - 160 = +340 px.
        ObjectAnimator d1 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_X, 0, anchorView.getWidth() / 2 - ScreenUtils.dpToPx(context, 64));
        d1.start();
        ObjectAnimator d2 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_Y, 0, anchorView.getHeight() / 2 - ScreenUtils.dpToPx(context, 48) - mainFab.getHeight() / 2);
        d2.start();

        ObjectAnimator d3 = ObjectAnimator.ofFloat(mainFab, View.ROTATION, 0, 90);
        d3.start();

        // menuItem1 again starts from a literal 0, so calling collapse() right after expand()
        // makes it jump from -90 to 0 before turning to +90. The items below animate from -90
        // through to +90.
        ObjectAnimator r1 = ObjectAnimator.ofFloat(menuItem1, View.ROTATION, 0, 90);
        r1.start();
        ObjectAnimator r2 = ObjectAnimator.ofFloat(menuItem2, View.ROTATION, menuItem2.getRotation(), 90);
        r2.start();
        ObjectAnimator r3 = ObjectAnimator.ofFloat(menuItem3, View.ROTATION, menuItem3.getRotation(), 90);
        r3.start();
        ObjectAnimator r4 = ObjectAnimator.ofFloat(menuItem4, View.ROTATION, menuItem4.getRotation(), 90);
        r4.start();
        ObjectAnimator r5 = ObjectAnimator.ofFloat(menuItem5, View.ROTATION, menuItem5.getRotation(), 90);
        r5.start();
        ObjectAnimator r6 = ObjectAnimator.ofFloat(menuItem6, View.ROTATION, menuItem6.getRotation(), 90);
        r6.start();
        ObjectAnimator r7 = ObjectAnimator.ofFloat(menuItem7, View.ROTATION, menuItem7.getRotation(), 90);
        r7.start();

        // These targets are identical to expand(), so calling collapse() directly after expand()
        // leaves these positions and alphas where they are.
        ObjectAnimator r8 = ObjectAnimator.ofFloat(menuItem7, View.TRANSLATION_Y, menuItem7.getTranslationY(), ScreenUtils.dpToPx(context, 6));
        r8.start();
        ObjectAnimator l1 = ObjectAnimator.ofFloat(label1, View.TRANSLATION_Y, label1.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l1.start();
        ObjectAnimator l2 = ObjectAnimator.ofFloat(label1, View.ALPHA, label1.getAlpha(), 0);
        l2.start();
        ObjectAnimator r9 = ObjectAnimator.ofFloat(menuItem8, View.ROTATION, menuItem8.getRotation(), 90);
        r9.start();
        ObjectAnimator r10 = ObjectAnimator.ofFloat(menuItem8, View.TRANSLATION_Y, menuItem8.getTranslationY(), ScreenUtils.dpToPx(context, 8));
        r10.start();

        ObjectAnimator l3 = ObjectAnimator.ofFloat(label2, View.TRANSLATION_Y, label2.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l3.start();
        ObjectAnimator l4 = ObjectAnimator.ofFloat(label2, View.ALPHA, label2.getAlpha(), 0);
        l4.start();
        ObjectAnimator r11 = ObjectAnimator.ofFloat(menuItem9, View.ROTATION, menuItem9.getRotation(), 90);
        r11.start();
        ObjectAnimator r12 = ObjectAnimator.ofFloat(menuItem9, View.TRANSLATION_Y, menuItem9.getTranslationY(), ScreenUtils.dpToPx(context, 8));
        r12.start();

        ObjectAnimator l5 = ObjectAnimator.ofFloat(label3, View.TRANSLATION_Y, label3.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l5.start();
        ObjectAnimator l6 = ObjectAnimator.ofFloat(label3, View.ALPHA, label3.getAlpha(), 0);
        l6.start();
        ObjectAnimator r13 = ObjectAnimator.ofFloat(menuItem10, View.ROTATION, menuItem10.getRotation(), 90);
        r13.start();
        ObjectAnimator r14 = ObjectAnimator.ofFloat(menuItem10, View.TRANSLATION_Y, menuItem10.getTranslationY(), ScreenUtils.dpToPx(context, 6));
        r14.start();

        ObjectAnimator l7 = ObjectAnimator.ofFloat(label4, View.TRANSLATION_Y, label4.getTranslationY(), ScreenUtils.dpToPx(context, 20));
        l7.start();
        ObjectAnimator l8 = ObjectAnimator.ofFloat(label4, View.ALPHA, label4.getAlpha(), 0);
        l8.start();
        ObjectAnimator r15 = ObjectAnimator.ofFloat(menuItem11, View.ROTATION, menuItem11.getRotation(), 90);
        r15.start();
        ObjectAnimator r16 = ObjectAnimator.ofFloat(menuItem11, View.TRANSLATION_X, menuItem11.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        r16.start();

        ObjectAnimator l9 = ObjectAnimator.ofFloat(label5, View.TRANSLATION_X, label5.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        l9.start();
        ObjectAnimator l10 = ObjectAnimator.ofFloat(label5, View.ALPHA, label5.getAlpha(), 0);
        l10.start();
        ObjectAnimator r17 = ObjectAnimator.ofFloat(menuItem12, View.ROTATION, menuItem12.getRotation(), 90);
        r17.start();
        ObjectAnimator r18 = ObjectAnimator.ofFloat(menuItem12, View.TRANSLATION_X, menuItem12.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        r18.start();

        ObjectAnimator l11 = ObjectAnimator.ofFloat(label6, View.TRANSLATION_X, label6.getTranslationX(), ScreenUtils.dpToPx(context, 15));
        l11.start();
        ObjectAnimator l12 = ObjectAnimator.ofFloat(label6, View.ALPHA, label6.getAlpha(), 0);
        l12.start();

        // iconA, iconB and iconD again change instantly; only iconC in this group is animated.
        iconA.setRotation(90);

        iconB.setRotation(90);
        // A +90 degree turn about the centre moves the visible left edge to w/2 - h/2 past the
        // layout left. Shifting by (h - w) / 2 brings it back to the layout left, and 8 dp more
        // pushes it inward. Example: width 200, height 40, 8 dp = 20 px gives (40 - 200) / 2 + 20
        // = -60 px.
        iconB.setTranslationX((iconB.getHeight() - iconB.getWidth()) / 2 + ScreenUtils.dpToPx(context, 8));

        ObjectAnimator r19 = ObjectAnimator.ofFloat(iconC, View.ROTATION, 0, 90);
        r19.start();

        iconD.setRotation(90);
    }

    /**
     * Restores every property that expand() or collapse() touch. Each animated property starts
     * from its current value, so calling this mid-animation starts a second animator on the same
     * property. The icons set instantly in the other methods are cleared instantly here as well.
     */
    public void reset() {
        // Targets are absolute zeros, not the inverse of the last move, so this works after
        // expand(), collapse() or several calls of either.
        ObjectAnimator d1 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_X, mainFab.getTranslationX(), 0);
        d1.start();
        ObjectAnimator d2 = ObjectAnimator.ofFloat(mainFab, View.TRANSLATION_Y, mainFab.getTranslationY(), 0);
        d2.start();

        ObjectAnimator d3 = ObjectAnimator.ofFloat(mainFab, View.ROTATION, mainFab.getRotation(), 0);
        d3.start();

        ObjectAnimator r1 = ObjectAnimator.ofFloat(menuItem1, View.ROTATION, menuItem1.getRotation(), 0);
        r1.start();
        ObjectAnimator r2 = ObjectAnimator.ofFloat(menuItem2, View.ROTATION, menuItem2.getRotation(), 0);
        r2.start();
        ObjectAnimator r3 = ObjectAnimator.ofFloat(menuItem3, View.ROTATION, menuItem3.getRotation(), 0);
        r3.start();
        ObjectAnimator r4 = ObjectAnimator.ofFloat(menuItem4, View.ROTATION, menuItem4.getRotation(), 0);
        r4.start();
        ObjectAnimator r5 = ObjectAnimator.ofFloat(menuItem5, View.ROTATION, menuItem5.getRotation(), 0);
        r5.start();
        ObjectAnimator r6 = ObjectAnimator.ofFloat(menuItem6, View.ROTATION, menuItem6.getRotation(), 0);
        r6.start();
        ObjectAnimator r7 = ObjectAnimator.ofFloat(menuItem7, View.ROTATION, menuItem7.getRotation(), 0);
        r7.start();

        ObjectAnimator r8 = ObjectAnimator.ofFloat(menuItem7, View.TRANSLATION_Y, menuItem7.getTranslationY(), 0);
        r8.start();
        ObjectAnimator l1 = ObjectAnimator.ofFloat(label1, View.TRANSLATION_Y, label1.getTranslationY(), 0);
        l1.start();
        // Alpha goes to 1, not to a value saved earlier, so a label that was below full opacity
        // before expand() ends fully opaque.
        ObjectAnimator l2 = ObjectAnimator.ofFloat(label1, View.ALPHA, label1.getAlpha(), 1);
        l2.start();
        ObjectAnimator r9 = ObjectAnimator.ofFloat(menuItem8, View.ROTATION, menuItem8.getRotation(), 0);
        r9.start();
        ObjectAnimator r10 = ObjectAnimator.ofFloat(menuItem8, View.TRANSLATION_Y, menuItem8.getTranslationY(), 0);
        r10.start();

        ObjectAnimator l3 = ObjectAnimator.ofFloat(label2, View.TRANSLATION_Y, label2.getTranslationY(), 0);
        l3.start();
        ObjectAnimator l4 = ObjectAnimator.ofFloat(label2, View.ALPHA, label2.getAlpha(), 1);
        l4.start();
        ObjectAnimator r11 = ObjectAnimator.ofFloat(menuItem9, View.ROTATION, menuItem9.getRotation(), 0);
        r11.start();
        ObjectAnimator r12 = ObjectAnimator.ofFloat(menuItem9, View.TRANSLATION_Y, menuItem9.getTranslationY(), 0);
        r12.start();

        ObjectAnimator l5 = ObjectAnimator.ofFloat(label3, View.TRANSLATION_Y, label3.getTranslationY(), 0);
        l5.start();
        ObjectAnimator l6 = ObjectAnimator.ofFloat(label3, View.ALPHA, label3.getAlpha(), 1);
        l6.start();
        ObjectAnimator r13 = ObjectAnimator.ofFloat(menuItem10, View.ROTATION, menuItem10.getRotation(), 0);
        r13.start();
        ObjectAnimator r14 = ObjectAnimator.ofFloat(menuItem10, View.TRANSLATION_Y, menuItem10.getTranslationY(), 0);
        r14.start();

        ObjectAnimator l7 = ObjectAnimator.ofFloat(label4, View.TRANSLATION_Y, label4.getTranslationY(), 0);
        l7.start();
        ObjectAnimator l8 = ObjectAnimator.ofFloat(label4, View.ALPHA, label4.getAlpha(), 1);
        l8.start();
        ObjectAnimator r15 = ObjectAnimator.ofFloat(menuItem11, View.ROTATION, menuItem11.getRotation(), 0);
        r15.start();
        ObjectAnimator r16 = ObjectAnimator.ofFloat(menuItem11, View.TRANSLATION_X, menuItem11.getTranslationX(), 0);
        r16.start();

        ObjectAnimator l9 = ObjectAnimator.ofFloat(label5, View.TRANSLATION_X, label5.getTranslationX(), 0);
        l9.start();
        ObjectAnimator l10 = ObjectAnimator.ofFloat(label5, View.ALPHA, label5.getAlpha(), 1);
        l10.start();
        ObjectAnimator r17 = ObjectAnimator.ofFloat(menuItem12, View.ROTATION, menuItem12.getRotation(), 0);
        r17.start();
        ObjectAnimator r18 = ObjectAnimator.ofFloat(menuItem12, View.TRANSLATION_X, menuItem12.getTranslationX(), 0);
        r18.start();

        ObjectAnimator l11 = ObjectAnimator.ofFloat(label6, View.TRANSLATION_X, label6.getTranslationX(), 0);
        l11.start();
        ObjectAnimator l12 = ObjectAnimator.ofFloat(label6, View.ALPHA, label6.getAlpha(), 1);
        l12.start();

        // Clearing iconB's translation along with its rotation matters, because both expand() and
        // collapse() set an X offset on it that is relative to its rotated bounds.
        iconA.setRotation(0);

        iconB.setRotation(0);
        iconB.setTranslationX(0);

        // iconC starts from its current rotation here, unlike in expand() and collapse(), so
        // reset() never makes it jump.
        ObjectAnimator r19 = ObjectAnimator.ofFloat(iconC, View.ROTATION, iconC.getRotation(), 0);
        r19.start();

        iconD.setRotation(0);
    }

    /**
     * A plain holder for view references. Setters do no validation and return the same builder for
     * chaining, and a repeated call overwrites the earlier value. There is no build method; a
     * configured builder is passed to the public FloatingMenuAnimator constructor. Any field left
     * unset stays null and is copied as null.
     */
    public static class Builder {
        private View anchorView;

        private View mainFab;

        private View menuItem1;
        private View menuItem2;
        private View menuItem3;
        private View menuItem4;
        private View menuItem5;
        private View menuItem6;
        private View menuItem7;
        private View label1;
        private View menuItem8;
        private View menuItem9;
        private View label2;
        private View extraView;
        private View label3;
        private View menuItem10;
        private View label4;
        private View menuItem11;
        private View label5;
        private View menuItem12;
        private View iconA;
        private View iconB;
        private View label6;
        private View iconC;
        private View iconD;

        /**
         * Provides the size reference for the main view's offsets in expand() and collapse(); its
         * width and height are read when those run, not here.
         */
        public FloatingMenuAnimator.Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public FloatingMenuAnimator.Builder setMainFab(View mainFab) {
            this.mainFab = mainFab;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem1(View menuItem1) {
            this.menuItem1 = menuItem1;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem2(View menuItem2) {
            this.menuItem2 = menuItem2;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem3(View menuItem3) {
            this.menuItem3 = menuItem3;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem4(View menuItem4) {
            this.menuItem4 = menuItem4;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem5(View menuItem5) {
            this.menuItem5 = menuItem5;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem6(View menuItem6) {
            this.menuItem6 = menuItem6;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem7(View menuItem7) {
            this.menuItem7 = menuItem7;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel1(View label1) {
            this.label1 = label1;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem8(View menuItem8) {
            this.menuItem8 = menuItem8;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel2(View label2) {
            this.label2 = label2;
            return this;
        }

        public FloatingMenuAnimator.Builder setExtraView(View extraView) {
            this.extraView = extraView;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel3(View label3) {
            this.label3 = label3;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem10(View menuItem10) {
            this.menuItem10 = menuItem10;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel4(View label4) {
            this.label4 = label4;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem11(View menuItem11) {
            this.menuItem11 = menuItem11;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel5(View label5) {
            this.label5 = label5;
            return this;
        }

        public FloatingMenuAnimator.Builder setMenuItem12(View menuItem12) {
            this.menuItem12 = menuItem12;
            return this;
        }

        public FloatingMenuAnimator.Builder setIconA(View iconA) {
            this.iconA = iconA;
            return this;
        }

        public FloatingMenuAnimator.Builder setIconB(View iconB) {
            this.iconB = iconB;
            return this;
        }

        public FloatingMenuAnimator.Builder setLabel6(View label6) {
            this.label6 = label6;
            return this;
        }

        public FloatingMenuAnimator.Builder setIconC(View iconC) {
            this.iconC = iconC;
            return this;
        }

        public FloatingMenuAnimator.Builder setIconD(View iconD) {
            this.iconD = iconD;
            return this;
        }

        /**
         * Order of setter calls does not matter; only the final value of each field is copied by
         * the constructor.
         */
        public FloatingMenuAnimator.Builder setMenuItem9(View menuItem9) {
            this.menuItem9 = menuItem9;
            return this;
        }
    }
}
