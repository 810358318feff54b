/*
 * Wraps one filter's metadata, cover image, availability status and origin, and orders items by
 * the filter's rank.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterBean;

/**
 * 滤镜封装，包含在线和内建参数
 */
public class FilterItem implements Comparable {
    /**
     * 0：inside built, 1: downloaded
     * 2: inside built, but need to download
     * -1: Not State
     */
    public int origin = -1;
    /**
     * 滤镜元数据
     */
    public EditFxFilter filter = new EditFxFilter();
    /**
     * 滤镜封面
     */
    public ImageSpec cover = new ImageSpec();
    /**
     * 滤镜状态
     */
    public int status = -1;
    /**
     * 滤镜上一次的使用时间
     */
    public long lastUsedTime;

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast throws ClassCastException when compared with anything other than a FilterItem.
        FilterItem otherItem = (FilterItem) o;
        return compareRank(otherItem);
    }

    public FilterItem() {
    }

    /**
     * EditFxFilterBean.FxDataBean的源数据类型转换
     *
     * @param fxDataBean 源数据
     * @param category   分类
     */
    public FilterItem(EditFxFilterBean.FxDataBean fxDataBean, String category) {
        this();
        // Items built from server data start as origin 2, and their cover is a URL image of type
        // 1.
        origin = 2;
        if (fxDataBean != null) {
            cover = new ImageSpec(1, fxDataBean.cover);
            // Category is set after update, so it overrides any value update writes there.
            filter.update(fxDataBean);
            filter.category = category;
        }
    }

    public String getName() {
        return filter.name;
    }

    public String getDownloadUrl() {
        return filter.downloadUrl;
    }

    private int getRank() {
        return filter.rank;
    }

    public int compareRank(@NonNull FilterItem lhs) {
        // Ascending by rank: an item of rank 1 compared with one of rank 0 yields 1, so it sorts
        // after it.
        return getRank() - lhs.getRank();
    }
}
