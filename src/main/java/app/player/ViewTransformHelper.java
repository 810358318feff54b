package app.player;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewParent;

class ViewTransformHelper {

    /**
     * 设置一个 View 的透明度，全局的状态也就是 alpha 值乘以动画中的系数（渐隐渐现传递范围为 0 ~ 1）
     *
     * @param view       刷新的 View
     * @param fraction   动画进度系数（渐隐渐现传递范围为 0 ~ 1）
     */
    public void setTransitionAlpha(@NonNull View view, float fraction) {
        // The saved tag is the view's own alpha. For example, a fraction of 0.5 with saved 0.8
        // gives 0.4.
        Float noTransitionAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
        if (noTransitionAlpha != null) {
            view.setAlpha(fraction * noTransitionAlpha);
        } else {
            view.setAlpha(fraction);
        }
    }

    public float getTransitionAlpha(@NonNull View view) {
        Float noTransitionAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
        if (noTransitionAlpha != null) {
            // This is the inverse of the setter, so 0.4 / 0.8 gives 0.5. A saved alpha of 0 makes
            // the float division infinite or NaN.
            return view.getAlpha() / noTransitionAlpha;
        } else {
            return view.getAlpha();
        }
    }

    /**
     * 记录一个 View 的 TransitionAlpha 属性
     * @param view 要设置的 View
     */
    public void saveTransitionAlpha(@NonNull View view) {
        // Saves only once, so a second call cannot capture an alpha that is already faded.
        if (view.getTag(R.id.save_non_transition_alpha) == null) {
            view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
        }
    }

    /**
     * 清除一个 View 记录的 TransitionAlpha 属性
     * @param view 要设置的 View
     */
    public void restoreTransitionAlpha(@NonNull View view) {
        // Clears only visible views, so a hidden view keeps its saved alpha.
        if (view.getVisibility() == View.VISIBLE) {
            view.setTag(R.id.save_non_transition_alpha, null);
        }
    }

    /**
     * 将一个指定的 View 到它的根 View 的变换矩阵输出，输出的矩阵是一个累积矩阵，包含了所有变换信息。
     * @param view       指定的 View
     * @param outMatrix  必定返回的变换矩阵
     */
    public void prependViewMatrix(@NonNull View view, @NonNull Matrix outMatrix) {
        // Recursing first handles the root before this view, so the matrix maps this view's local
        // coordinates to root coordinates. Each parent's scroll is subtracted.
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            prependViewMatrix((View) parent, outMatrix);
            outMatrix.preTranslate(-((View) parent).getScrollX(), -((View) parent).getScrollY());
        }
        // 首先将 view 左上角的整体坐标转换出来
        outMatrix.preTranslate(view.getLeft(), view.getTop());
        // 最后再叠加上 view 自身的 matrix 变换矩阵，如果有的话（默认是 identity 为空的）
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            outMatrix.preConcat(matrix);
        }
    }

    /**
     * 将根 View 到指定 View 的变换矩阵输出，输出的矩阵是一个累积矩阵。
     * @param view   指定的 View
     * @param outMatrix  必定返回的变换矩阵
     */
    public void appendViewMatrix(@NonNull View view, @NonNull Matrix outMatrix) {
        // Walks the same chain as prependViewMatrix but with post operations, so the root's steps
        // come first.
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            appendViewMatrix((View) parent, outMatrix);
            outMatrix.postTranslate(((View) parent).getScrollX(), ((View) parent).getScrollY());
        }
        // 首先将 view 左上角的整体坐标转换出来
        outMatrix.postTranslate(-view.getLeft(), -view.getTop());
        // 最后再叠加上 view 自身 matrix 的逆矩阵，如果有的话（默认是 identity 为空的）
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            Matrix inverseMatrix = new Matrix();
            // A non-invertible view matrix is skipped, and only the translations remain.
            if (matrix.invert(inverseMatrix)){
                outMatrix.postConcat(inverseMatrix);
            }
        }
    }

    /**
     * Sets the bounds directly, bypassing layout, so the next layout pass can overwrite them.
     */
    public void setViewBounds(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
