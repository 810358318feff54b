/*
 * Holds the display state of one track mask: the clip id it belongs to, whether it is selected,
 * whether a real filter is applied and that filter's name, and the half-open pixel range
 * [startIndex, endIndex) that it covers.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;

public class FilterTrackState {
    private String trackId;
    private boolean selected;
    private boolean active;
    private String filterName = "";
    private int startIndex;
    private int endIndex;

    /**
     * reset clears only the filter state, leaving selection and range at their defaults.
     */
    public FilterTrackState(String trackId) {
        reset();
        this.trackId = trackId;
    }

    public void reset() {
        this.active = false;
        this.filterName = "";
    }

    public void setFilterClip(@Nullable EditFxFilterClip clip) {
        // A null clip, a null filter or the none package all leave the mask inactive with an empty
        // name.
        if (clip == null || clip.getEditFilter() == null || FxFilterUtils.isNoneFilter(clip.getEditFilter().packageId)) {
            this.active = false;
            this.filterName = "";
        } else {
            this.active = true;
            this.filterName = clip.getEditFilter().name;
        }
    }

    public void setFilter(@Nullable EditFxFilter filter) {
        if (filter == null || FxFilterUtils.isNoneFilter(filter.packageId)) {
            this.active = false;
            this.filterName = "";
        } else {
            this.active = true;
            this.filterName = filter.name;
        }
    }

    public boolean containsIndex(int st) {
        // Half-open range. With start 100 and end 200, index 100 matches and 200 does not, so two
        // adjacent masks sharing a boundary never both match.
        return st >= startIndex && st < endIndex;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setStartIndex(int index) {
        this.startIndex = index;
    }

    public String getFilterName() {
        return filterName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setEndIndex(int index) {
        this.endIndex = index;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
