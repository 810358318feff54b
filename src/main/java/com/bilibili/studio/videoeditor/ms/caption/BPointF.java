/*
 * A serializable, cloneable point with public float x and y; the copy constructor copies another
 * point's coordinates, and clone() returns a field-by-field copy, or null after passing a
 * CloneNotSupportedException to ErrorReporter2.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.support.annotation.Keep;

import app.player.ErrorReporter2;

import java.io.Serializable;

@Keep
public class BPointF implements Serializable, Cloneable {
    public float x;
    public float y;

    public BPointF() {
    }

    public BPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public BPointF(BPointF p) {
        x = p.x;
        y = p.y;
    }

    @Override
    protected BPointF clone() {
        BPointF point = null;
        try {
            point = (BPointF) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorReporter2.report(e);
        }
        return point;
    }
}
