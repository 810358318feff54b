/*
 * Base for parcelable analytics events. Each holds an int type, a realtime flag and string fields
 * for category, action, page and JSON extra, and subclasses supply the JSON form. Identity covers
 * every field except the extra, and hasAction is the test the dispatcher uses to drop events.
 */
package com.bilibili.lib.infoeyes;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 信息眼基础事件。
 */
public abstract class InfoEyesEvent implements Parcelable {

    //current page the operation point belong to
    protected String e;
    //operation point type
    protected int a;
    //whether hot event
    protected boolean b;
    //action content
    protected String c;
    //action name
    protected String d;

    //extra json data
    protected String f;

    public InfoEyesEvent() {
        super();
    }

    /**
     * Arguments land as action to a, hot to b, page to c, event to d and jsonString to f. e is
     * left unset here, so getPage returns null until something else assigns it.
     */
    public InfoEyesEvent(int action, boolean hot, String page, String event, String jsonString) {
        a = action;
        b = hot;
        c = page;
        d = event;
        f = jsonString;
    }

    /**
     * 是否为热点事件。
     *
     * @return true如果是热点事件
     */
    public boolean isRealtime() {
        return b;
    }

    /**
     * 获得事件的描述行为
     */
    public String getAction() {
        return d;
    }

    /**
     * 获得发生事件所属的页面
     */
    public String getPage() {
        return e;
    }

    /**
     * 获得事件的分类
     */
    public String getCategory() {
        return c;
    }

    /**
     * 获得事件携带的Json格式的拓展数据
     */
    public String getExtra() {
        return f;
    }

    /**
     * 获得事件的类型
     */
    public int getType() {
        return a;
    }

    public boolean hasAction() {
        return !TextUtils.isEmpty(d);
    }

    @Nullable
    public abstract String toJsonString();

    @Nullable
    public byte[] toBytes() throws UnsupportedEncodingException {
        // Null when the subclass has no JSON form; otherwise the UTF-8 bytes.
        String str = toJsonString();
        return str == null ? null : str.getBytes("UTF-8");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Events of any two subclasses compare equal when the five compared fields match; the
        // extra in f is ignored.
        if (o == null || (!(o instanceof InfoEyesEvent))) return false;

        InfoEyesEvent that = (InfoEyesEvent) o;

        return a == that.a
                && b == that.b
                && StringUtils.isEqual((CharSequence) d, (CharSequence) that.d)
                && StringUtils.isEqual((CharSequence) e, (CharSequence) that.e)
                && StringUtils.isEqual((CharSequence) c, (CharSequence) that.c);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal events share a hash.
        int result = b ? 1 : 0;
        result = 31 * result + a;
        result = 31 * result + (d != null ? d.hashCode() : 0);
        result = 31 * result + (e != null ? e.hashCode() : 0);
        result = 31 * result + (c != null ? c.hashCode() : 0);
        return result;
    }

    /**
     * Rebuilds an event from a type and bytes, and may return null.
     */
    interface EventFactory {
        @Nullable
        InfoEyesEvent create(int type, @Nullable byte[] bytes, @NonNull String filePair);
    }
}
