/*
 * A text view whose placement in an image editor is tracked by four corner points and saved to or
 * restored from a TextEditorState. On the first layout with a listener set and no points yet, the
 * layout bounds become the point list and are reported. applyParams loads points, transform, text,
 * colors and fake bold from a state, and getParams writes the current values back into that same
 * state object. Four font padding values read from XML are only exposed through getters.
 */
package com.bilibili.bplus.imageeditor.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.OnPointsChangeListener;
import app.player.TextEditorState;

import com.bilibili.bplus.imageeditor.EditorResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本编辑-核心类
 */

public class TextEditorView extends AppCompatTextView {

    private List<PointF> viewPoints;

    private OnPointsChangeListener drawRectChangeListener;

    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private TextEditorState params;
    private boolean boldFate = false;

    public TextEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, EditorResources.styleable.image_editor_TextEditorView);
        // Each padding defaults to 1 px when its attribute is absent.
        paddingTop = array.getDimensionPixelSize(EditorResources.styleable.image_editor_TextEditorView_image_edit_text_font_padding_top, 1);
        paddingBottom = array.getDimensionPixelSize(EditorResources.styleable.image_editor_TextEditorView_image_edit_text_font_padding_bottom, 1);
        paddingLeft = array.getDimensionPixelSize(EditorResources.styleable.image_editor_TextEditorView_image_edit_text_font_padding_left, 1);
        paddingRight = array.getDimensionPixelSize(EditorResources.styleable.image_editor_TextEditorView_image_edit_text_font_padding_right, 1);
        array.recycle();
    }

    /**
     * 获取字体的 paddingBottom
     */
    public int getFontPaddingBottom() {
        return paddingBottom;
    }

    /**
     * 获取字体的 paddingLeft
     */
    public int getFontPaddingLeft() {
        return paddingLeft;
    }

    /**
     * 获取字体的 paddingRight
     */
    public int getFontPaddingRight() {
        return paddingRight;
    }

    /**
     * 获取字体的 paddingTop
     */
    public int getFontPaddingTop() {
        return paddingTop;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Points are built only while viewPoints is null and nothing sets it back to null, so the
        // listener is called at most once, and never if points were loaded first.
        if (drawRectChangeListener != null && viewPoints == null) {
            /**
             * 设置 该 view的四个坐标点
             */
            drawRectChangeListener.onPointsChanged(buildViewPoints(left, top, right, bottom));
        }
    }

    /**
     * 构建 Text 四个坐标点： 左上，左下，右下，右上
     */
    private List<PointF> buildViewPoints(int left, int top, int right, int bottom) {

        // The order fixes the indices used elsewhere: 0 and 2 are opposite corners, which
        // getCenterPoint averages. Coordinates are the layout bounds in the parent's space.
        List<PointF> points = new ArrayList<>();

        PointF p1 = new PointF(left, top);
        PointF p2 = new PointF(left, bottom);
        PointF p3 = new PointF(right, bottom);
        PointF p4 = new PointF(right, top);

        points.add(p1);
        points.add(p2);
        points.add(p3);
        points.add(p4);

        viewPoints = points;

        return points;
    }

    /**
     * 设置 点集
     */
    public void setViewPointList(List<PointF> pointList) {
        // Copies the list but shares its PointF objects with the caller.
        viewPoints = new ArrayList<>(pointList);
    }

    /**
     * 获取 该 view 的四个坐标点信息
     */
    public List<PointF> getViewPointList() {

        // Returns the live list, or null before the first layout or load.
        return viewPoints;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

    public void setDrawRectChangeListener(OnPointsChangeListener drawRectChangeListener) {
        this.drawRectChangeListener = drawRectChangeListener;
    }

    /**
     * 获取 该View的中心点坐标
     */
    public PointF getCenterPoint() {

        // Needs viewPoints to be set. Corners (10, 20) and (110, 60) give the center (60, 40).
        PointF p = new PointF();
        p.x = (viewPoints.get(0).x + viewPoints.get(2).x) / 2;
        p.y = (viewPoints.get(0).y + viewPoints.get(2).y) / 2;

        return p;
    }

    /**
     * 若仅仅为了设置 params 请用 setParams 方法
     */
    public void setParams(TextEditorState details) {
        this.applyParams(details, 1);
    }

    public void applyParams(TextEditorState details, float factor) {
        this.params = details;
        // Translation and scale are multiplied by factor but rotation is not: factor 0.5 turns
        // translationX 200 into 100 and scale 2 into 1. The state is kept by reference, so later
        // getParams calls write into the caller's object.
        setViewPointList(this.params.points);
        setTranslationX(this.params.translationX * factor);
        setTranslationY(this.params.translationY * factor);
        setRotation(this.params.rotation);
        setScaleX(this.params.scale *factor);
        setScaleY(this.params.scale *factor);
        setText(this.params.text);
        setTextColor(this.params.textColor);
        setHintTextColor(this.params.hintTextColor);
        setAlpha(this.params.alpha);
        setBoldFate(this.params.bold);
        requestLayout();
    }


    /**
     * 应用于存储
     */
    public TextEditorState getParams() {
        if (params == null) {
            params = new TextEditorState();
        }
        // Overwrites every field from the view's current state and needs viewPoints to be
        // non-null. Scale is read from X only, which matches applyParams setting both axes to the
        // same value.
        params.points = new ArrayList<>(viewPoints);
        params.bold = boldFate;
        params.rotation = getRotation();
        params.scale = getScaleX();
        params.translationX = getTranslationX();
        params.translationY = getTranslationY();
        params.alpha = getAlpha();
        params.textColor = getCurrentTextColor();
        params.hintTextColor = getCurrentHintTextColor();
        params.text = getText().toString();
        return params;
    }

    public void setBoldFate(boolean boldFate) {
        this.boldFate = boldFate;
        // Uses the paint's fake bold rather than a bold typeface; the flag is kept separately so
        // getParams can report it.
        getPaint().setFakeBoldText(boldFate);
    }

    public boolean getBoldFate() {
        return boldFate;
    }
}
