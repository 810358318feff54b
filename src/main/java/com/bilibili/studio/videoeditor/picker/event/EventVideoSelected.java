/*
 * Serializable event carrying an ordered list of selected image items.
 */
package com.bilibili.studio.videoeditor.picker.event;

import android.support.annotation.Keep;

import com.bilibili.upper.contribute.picker.bean.ImageItem;

import java.io.Serializable;
import java.util.List;

@Keep
public class EventVideoSelected implements Serializable {
    public final List<ImageItem> orderList;
    public EventVideoSelected(List<ImageItem> orderList){
        // The list is stored as passed, so later changes made by the sender show through this
        // field.
        this.orderList = orderList;
    }
}
