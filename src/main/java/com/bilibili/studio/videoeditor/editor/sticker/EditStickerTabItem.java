package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.NonNull;

import app.player.ImageSpec;

import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the sticker panel. Type 0 is the user's own stickers; a category from the server is
 * type 1 and holds its stickers, which start at startPosition in the list of all of them. Tabs
 * sort by the category's rank.
 */
public class EditStickerTabItem implements Comparable<EditStickerTabItem> {
    private String label;
    private int tabType;
    private int rank;
    private int startPosition;
    private int selectItemIndex = -1;
    private final List<EditStickerItem> stickerItemList = new ArrayList<>();

    public EditStickerTabItem() {
    }

    public EditStickerTabItem(VideoFxStickerWithCategoryBean.VideoFxStickerCategoryBean category) {
        label = category.name;
        tabType = 1;
        rank = category.rank;
        if (category.stickerList == null) return;
        for (VideoFxStickerBean.FxDataBean data : category.stickerList) {
            EditFxSticker sticker = new EditFxSticker();
            sticker.setId(data.id);
            sticker.setName(data.name);
            sticker.setDownloadUrl(data.downloadUrl);
            sticker.setFileId(EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(data.downloadUrl)));
            EditStickerItem item = new EditStickerItem(1);
            item.setEditFxSticker(sticker);
            item.setPriority(data.rank);
            item.setDuration(data.durationMs * 1000);
            item.setPreviewItem(new ImageSpec(1, data.coverUrl));
            stickerItemList.add(item);
        }
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getTabType() { return tabType; }
    public void setTabType(int tabType) { this.tabType = tabType; }
    public int getStartPosition() { return startPosition; }
    public void setStartPosition(int startPosition) { this.startPosition = startPosition; }
    public int getSelectItemIndex() { return selectItemIndex; }
    public void setSelectItemIndex(int index) { selectItemIndex = index; }
    public List<EditStickerItem> getStickerItemList() { return stickerItemList; }

    @Override
    public int compareTo(@NonNull EditStickerTabItem other) {
        return Integer.compare(rank, other.rank);
    }
}
