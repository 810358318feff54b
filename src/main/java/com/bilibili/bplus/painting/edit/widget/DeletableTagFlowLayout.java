/*
 * A wrapping row of tag chips, each with a delete icon, backed by a map from tag to chip view that
 * getCount, containsTag and getTags read. setTags replaces all the chips, and addTag and removeTag
 * change one at a time. A tap on a chip's delete icon first tells the listener which tag was
 * deleted and then removes the chip on a later pass of the message queue.
 */
package com.bilibili.bplus.painting.edit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.AppResources3;

import com.bilibili.bplus.painting.api.entity.PaintingPublishTag;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.widget.FlowLayout;

public class DeletableTagFlowLayout extends FlowLayout {

    /**
     * The LinkedHashMap keeps insertion order, so getTags returns tags in the order they were
     * added. The initial capacity of 3 only sizes the table.
     */
    private HashMap<PaintingPublishTag, View> tagViews = new LinkedHashMap<PaintingPublishTag, View>(3);
    private TagDeletedListener tagDeletedListener;


    public DeletableTagFlowLayout(Context context) {
        super(context);
    }

    public DeletableTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletableTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface TagDeletedListener {
        void onTagDeleted(PaintingPublishTag tag);
    }

    public void setTagDeletedListener(TagDeletedListener tagDeletedListener) {
        this.tagDeletedListener = tagDeletedListener;
    }

    public void setTags(List<PaintingPublishTag> tags) {
        // A null or empty list returns at once and leaves the current chips in place. Null entries
        // inside the list are skipped.
        if (tags == null || tags.isEmpty()) {
            return;
        }
        removeAllViews();
        PaintingPublishTag tag;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) == null)
                continue;
            tag = tags.get(i);
            View tagView = createTagView(tag);
            tagViews.put(tag, tagView);
            addView(tagView);
            requestLayout();
        }
    }

    /**
     * The tag map is cleared along with the views, so getCount, containsTag and getTags match the
     * shown chips after a reset.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        tagViews.clear();
    }

    public int getCount() {

        return tagViews.size();
    }

    /**
     * Tag names are compared ignoring case, so "Art" matches a stored "art". An empty or null name
     * is never found.
     */
    public boolean containsTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            for (Map.Entry<PaintingPublishTag, View> tags : tagViews.entrySet()) {
                if (tags.getKey().getTagName().equalsIgnoreCase(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<PaintingPublishTag> getTags() {
        List<PaintingPublishTag> tags = new ArrayList<PaintingPublishTag>();
        for (Map.Entry<PaintingPublishTag, View> entry : tagViews.entrySet()) {
            tags.add(entry.getKey());
        }
        return tags;
    }

    public void addTag(PaintingPublishTag tag) {
        if (tag != null) {
            View tagView = createTagView(tag);
            tagViews.put(tag, tagView);
            addView(tagView);
            requestLayout();
        }
    }

    public void removeTag(PaintingPublishTag tag) {
        if (tag != null && tagViews.containsKey(tag)) {
            View tagView = tagViews.get(tag);
            tagViews.remove(tag);
            removeView(tagView);
            requestLayout();
        }
    }

    /**
     * The chip is inflated with attachToRoot false so the caller decides when to add it. A null
     * tag gets a chip with no text and no delete handler.
     */
    private View createTagView(final PaintingPublishTag tag) {
        final View tagView = LayoutInflater.from(getContext())
                .inflate(AppResources3.LayoutRes2.view_painting_edit_gray_tag, this, false);
        TintTextView textView = tagView.findViewById(AppResources3.IdRes2.text);

        ImageView deleteIcon = tagView.findViewById(AppResources3.IdRes2.delete_icon);
        if (tag != null) {
            textView.setText(tag.getTagName());
            deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagDeletedListener != null) {
                        tagDeletedListener.onTagDeleted(tag);
                    }
                    removeTagView(tagView);
                }
            });
        }
        return tagView;
    }

    /**
     * The removal is posted so it runs after the current click dispatch ends, and a view that
     * already has no parent is skipped.
     */
    private void removeTagView(final View v) {
        if (v.getParent() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    removeView(v);
                    requestLayout();
                }
            });
        }
    }
}
