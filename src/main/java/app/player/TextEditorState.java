package app.player;

import android.graphics.PointF;

import java.util.List;

/**
 * The saved form of one text box of the image editor (TextEditorView.getParams/applyParams): its
 * four corner points, placement, text and look.
 */
public class TextEditorState {
    public List<PointF> points;
    public float translationX;
    public float translationY;
    public float rotation;
    public float scale = 1f;
    public String text;
    public int textColor;
    public int hintTextColor;
    public float alpha = 1f;
    public boolean bold;
}
