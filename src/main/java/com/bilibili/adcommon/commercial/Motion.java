/*
 * Carries the view size and the touch-down and touch-up coordinates of a click, under the same
 * JSON keys and -999 defaults as MMARecord.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Motion {
    @JSONField(name = "__width__")
    public int __width__ = -999;

    @JSONField(name = "__height__")
    public int __height__ = -999;

    @JSONField(name = "__downx__")
    public int __downx__ = -999;

    @JSONField(name = "__downy__")
    public int __downy__ = -999;

    @JSONField(name = "__upx__")
    public int __upx__ = -999;

    @JSONField(name = "__upy__")
    public int __upy__ = -999;

    /**
     * Leaves all six fields at -999.
     */
    public Motion() {

    }

    /**
     * Sets all six values at once, in the order width, height, down x, down y, up x, up y.
     */
    public Motion(int __width__, int __height__, int __downx__, int __downy__, int __upx__, int __upy__) {
        this.__width__ = __width__;
        this.__height__ = __height__;
        this.__downx__ = __downx__;
        this.__downy__ = __downy__;
        this.__upx__ = __upx__;
        this.__upy__ = __upy__;
    }
}
