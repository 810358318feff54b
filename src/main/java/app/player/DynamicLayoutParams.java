/*
 * Turns a ViewBean's size and layout description into LayoutParams of the type the parent
 * container needs. createLayoutParams converts the width and height, chooses RelativeLayout,
 * LinearLayout or FrameLayout params from the parent's class, and then hands the bean's LayoutBean
 * to the matching apply method. Each apply method starts with applyMargin. The relative version
 * also resolves sibling references by view tag inside the parent. parseGravity maps gravity names
 * for the linear params and for the text factory.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bilibili.ad.dynamiclayout.v2.bean.LayoutBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * A stateless helper: every member is static and reads only its arguments.
 */
public class DynamicLayoutParams {


    /**
     * 创建View的布局参数
     * @param context context
     * @param bean ViewBean
     * @param parent parent
     * @return 布局参数，父容器类型不支持时为null
     */
    public static ViewGroup.LayoutParams createLayoutParams(@NonNull Context context,@NonNull ViewBean bean,@NonNull ViewGroup parent) {
        int width = bean.getWidth();
        int height = bean.getHeight();
        ViewGroup.LayoutParams layoutParams = null;
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged. Any other value, such as
        // 48, is treated as dp and passed through dpToPxWithContext before use.
        if (width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = DimensionUtils3.dpToPxWithContext(context, width);
        }
        if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = DimensionUtils3.dpToPxWithContext(context, height);
        }
        //根据父容器来创建不同的layoutparams
        if (parent instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) parent;
            // Width and height go into the constructor, so the apply methods below only add
            // margins, gravity, weight and rules.
            layoutParams = new RelativeLayout.LayoutParams(width,height);
            if (bean.getLayout() != null) {
                applyRelativeLayout(context, (RelativeLayout.LayoutParams) layoutParams, bean.getLayout(),relativeLayout);
            }
        } else if (parent instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) parent;
            layoutParams = new LinearLayout.LayoutParams(width,height);
            if (bean.getLayout() != null) {
                applyLinearLayout(context, (LinearLayout.LayoutParams) layoutParams, bean.getLayout(),linearLayout);
            }
        } else if (parent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) parent;
            layoutParams = new FrameLayout.LayoutParams(width,height);
            if (bean.getLayout() != null) {
                applyFrameLayout(context, (FrameLayout.LayoutParams) layoutParams, bean.getLayout(),frameLayout);
            }
        }
        // Stays null when the parent is none of the three supported types, and callers must handle
        // that.
        return layoutParams;
    }

    /**
     * 应用margin值
     * @param context
     * @param params
     * @param bean
     */
    public static void applyMargin(@NonNull Context context, @NonNull ViewGroup.MarginLayoutParams params,@NonNull LayoutBean bean) {
        // The expected order is left, top, right, bottom. A null array or one with fewer than 4
        // entries leaves all margins untouched.
        float[] margins = bean.getMargin();
        if (margins == null || margins.length < 4) {
            return;
        }
        // A zero entry skips conversion and keeps the margin the params already had, which is 0
        // for freshly built params. For example, {8, 0, 8, 0} sets only the left and right
        // margins.
        if (margins[0] != 0) {
            params.leftMargin =  DimensionUtils3.dpToPxWithContext(context, margins[0]);
        }
        if (margins[1] != 0) {
            params.topMargin =  DimensionUtils3.dpToPxWithContext(context, margins[1]);
        }
        if (margins[2] != 0) {
            params.rightMargin =  DimensionUtils3.dpToPxWithContext(context, margins[2]);
        }
        if (margins[3] != 0) {
            params.bottomMargin =  DimensionUtils3.dpToPxWithContext(context, margins[3]);
        }
    }

    /**
     * 应用LinearLayout相关布局参数
     * @param context
     * @param params
     * @param bean
     * @param linearLayout
     */
    public static void applyLinearLayout(@NonNull Context context, @NonNull LinearLayout.LayoutParams params, @NonNull LayoutBean bean,@NonNull LinearLayout linearLayout) {
        applyMargin(context, params, bean);
        String gravity = bean.getGravity();
        if (!TextUtils.isEmpty(gravity)) {
            // parseGravity returns -1 for names it does not know, and that value is assigned as it
            // is.
            params.gravity = parseGravity(gravity);
        }
        float weight = bean.getWeight();
        // A weight of zero means none is set, so the params keep their own default weight.
        if (weight != 0) {
            params.weight = weight;
        }
    }

    /**
     * 应用FrameLayout相关布局参数
     * @param context
     * @param params
     * @param bean
     * @param frameLayout
     */
    public static void applyFrameLayout(@NonNull Context context, @NonNull FrameLayout.LayoutParams params, @NonNull LayoutBean bean,@NonNull FrameLayout frameLayout) {
        // FrameLayout params get margins only. A gravity in the bean is not applied on this path.
        applyMargin(context, params, bean);
    }

    /**
     * 应用RelativeLayout相关布局参数
     * @param context
     * @param params
     * @param bean
     * @param relativeLayout
     */
    public static void applyRelativeLayout(@NonNull Context context, @NonNull RelativeLayout.LayoutParams params, @NonNull LayoutBean bean,@NonNull RelativeLayout relativeLayout) {
        applyMargin(context, params, bean);
        String above = bean.getAbove();
        // Each relation names a sibling by its tag. findViewWithTag only finds views already
        // inside relativeLayout, so the sibling must be added first; otherwise the rule is skipped
        // without notice.
        if (!TextUtils.isEmpty(above)) {
            View view = relativeLayout.findViewWithTag(above);
            if (view != null) {
                // The rule anchors on the sibling's id, so RelativeLayout can resolve it only if
                // the sibling has an id set.
                params.addRule(RelativeLayout.ABOVE,view.getId());
            }
        }
        String below = bean.getBelow();
        if (!TextUtils.isEmpty(below)) {
            View view = relativeLayout.findViewWithTag(below);
            if (view != null) {
                params.addRule(RelativeLayout.BELOW,view.getId());
            }
        }
        String leftOf = bean.getToLeftOf();
        if (!TextUtils.isEmpty(leftOf)) {
            View view = relativeLayout.findViewWithTag(leftOf);
            if (view != null) {
                params.addRule(RelativeLayout.LEFT_OF,view.getId());
            }
        }
        String rightOf = bean.getToRightOf();
        if (!TextUtils.isEmpty(rightOf)) {
            View view = relativeLayout.findViewWithTag(rightOf);
            if (view != null) {
                params.addRule(RelativeLayout.RIGHT_OF,view.getId());
            }
        }
        String alignLeftWidth = bean.getAlign_left();
        if (!TextUtils.isEmpty(alignLeftWidth)) {
            View view = relativeLayout.findViewWithTag(alignLeftWidth);
            if (view != null) {
                params.addRule(RelativeLayout.ALIGN_LEFT,view.getId());
            }
        }
        String alignTopWith = bean.getAlign_top();
        if (!TextUtils.isEmpty(alignTopWith)) {
            View view = relativeLayout.findViewWithTag(alignTopWith);
            if (view != null) {
                params.addRule(RelativeLayout.ALIGN_TOP,view.getId());
            }
        }
        String alignRightWith = bean.getAlign_right();
        if (!TextUtils.isEmpty(alignRightWith)) {
            View view = relativeLayout.findViewWithTag(alignRightWith);
            if (view != null) {
                params.addRule(RelativeLayout.ALIGN_RIGHT,view.getId());
            }
        }
        String alignBottomWith = bean.getAlign_bottom();
        if (!TextUtils.isEmpty(alignBottomWith)) {
            View view = relativeLayout.findViewWithTag(alignBottomWith);
            if (view != null) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM,view.getId());
            }
        }
        // -1 equals RelativeLayout.TRUE, the value that turns a parent-relative or centering rule
        // on.
        if (bean.isAlign_parent_left()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        }
        if(bean.isAlign_parent_top()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
        }
        if (bean.isAlign_parent_right()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        }
        if (bean.isAlign_parent_bottom()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        }
        if (bean.isCenter_horizontal()) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        }
        if (bean.isCenter_vertical()) {
            params.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        }
        if (bean.isCenter_in_parent()) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        }
    }

    /**
     * 解析gravity值
     * @param strGravity strGravity
     * @return gravity值，无法识别时为-1
     */
    public static int parseGravity(String strGravity){
        // "none" and unrecognised names both return -1. Matching is case-sensitive, so "Center"
        // also gives -1.
        int gravity = -1;
        // Switching on a null string throws NullPointerException, which is why the callers check
        // TextUtils.isEmpty first.
        switch (strGravity) {
            case "none":
                break;
            case "top":
                gravity = Gravity.TOP;
                break;
            case "bottom":
                gravity = Gravity.BOTTOM;
                break;
            case "left":
                gravity = Gravity.LEFT;
                break;
            case "right":
                gravity = Gravity.RIGHT;
                break;
            case "start":
                gravity = Gravity.START;
                break;
            case "end":
                gravity = Gravity.END;
                break;
            case "center_vertical":
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case "fill_vertical":
                gravity = Gravity.FILL_VERTICAL;
                break;
            case "center_horizontal":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case "fill_horizontal":
                gravity = Gravity.FILL_HORIZONTAL;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "fill":
                gravity = Gravity.FILL;
                break;
        }
        return gravity;
    }
}
