/*
 * Identifies a media item by id, with a type beside it; equality and hashing use only id, so
 * entries with the same id but a different type count as the same key.
 */
package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class MediaId {
    public long id;
    public int type;

    public MediaId() {
    }

    public MediaId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;// 地址引用，同一个对象
        if (o == null || getClass() != o.getClass()) // 1.判空，2.比较字节码文件
            return false;

        MediaId mediaId = (MediaId) o;

        return id == mediaId.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Gives "id:type", for example "42:1".
        return "" + id + ":" + type;
    }
}
