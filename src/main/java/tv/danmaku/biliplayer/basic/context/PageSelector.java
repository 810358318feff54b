/*
 * Pairs player params with an optional PlaybackSelection and records which entry of the params'
 * resolve-params array matches the current resolve params. The constructor runs that match once,
 * so the index only changes later through setSelectedIndex. The selected page is exposed only when
 * the selection exists and is marked available, while avid and cid are read live from the params.
 */
package tv.danmaku.biliplayer.basic.context;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.PageInfo;
import app.player.PlaybackSelection;

public class PageSelector {
    public long avid;
    @Nullable
    private PlaybackSelection selection;
    public boolean autoSelected = false;
    /**
     * Stays -1 when a non-empty array has no entry with the same avid and cid.
     */
    private int selectedIndex = -1;
    public PlayerParams params;
    public boolean valid;
    public boolean previewDisabled;

    public PageSelector(@NonNull PlayerParams params, @Nullable PlaybackSelection selection) {
        this.params = params;
        this.selection = selection;
        restoreSelection(params);
    }

    @Nullable
    public PlaybackSelection getSelection() {
        return this.selection;
    }

    public boolean hasSelection() {
        return this.selection != null && this.selection.available;
    }

    @Nullable
    public PageInfo getSelectedPage() {
        return hasSelection() ? this.selection.position : null;
    }

    // Selects the entry whose avid and cid match the current resolve params.
    private void restoreSelection(@NonNull PlayerParams params) {
        ResolveResourceParams[] array = params.videoParams.getResolveParamsArray();
        // With no array to search, index 0 is chosen even though no entry exists.
        if (array == null || array.length <= 0) {
            setSelectedIndex(0);
            return;
        }
        ResolveResourceParams p = params.videoParams.getResolveParams();
        for (int i = 0; i < array.length; i++) {
            long currentCid = p.mCid;
            long currentAvid = p.mAvid;
            // Both ids must match; current avid 7 and cid 30 against entries (7,10) and (7,30)
            // selects index 1.
            if (array[i].mAvid == currentAvid && array[i].mCid == currentCid) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    public long getAvid() {
        if (this.params == null || this.params.videoParams.getResolveParams() == null) {
            return 0;
        }
        return this.params.videoParams.getResolveParams().mAvid;
    }

    public long getCid() {
        if (this.params == null || this.params.videoParams.getResolveParams() == null) {
            return 0;
        }
        return this.params.videoParams.getResolveParams().mCid;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex2) {
        if (this.selectedIndex != selectedIndex2) {
            this.selectedIndex = selectedIndex2;
        }
    }
}
