/*
 * Holds the playback parameters of one video and exposes them through several player interfaces,
 * mostly by returning a field or a field of the current ResolveResourceParams, which
 * getResolveParams creates on first use. Beyond plain getters it picks the media asset, with a
 * ready ad ahead of the main resource. It builds the protocol prefix for a play URL and derives a
 * rotation code from download and free-data checks over DASH or segment URLs. Only eight fields
 * travel through a Parcel; the rest come back with their default values.
 */
package tv.danmaku.biliplayer.basic.context;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.DanmakuConfig2;
import app.player.InterceptorConfig;
import app.player.RemoteConfig;
import app.player.ResolveKeyProvider;
import app.player.ResolveRequest;
import app.player.ResolveRequest3;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import java.util.Iterator;
import java.util.List;

import tv.danmaku.biliplayer.api.model.InteractNode;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.ijk.media.player.IjkMediaAsset;
import tv.danmaku.videoplayer.core.videoview.MediaInfoProvider;

public class VideoViewParams implements Parcelable, DanmakuConfig2, ResolveKeyProvider, InterceptorConfig, ResolveRequest, ResolveRequest3, MediaInfoProvider {
    /**
     * Rebuilds instances through the Parcel constructor, so fields are read in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<VideoViewParams> CREATOR = new Parcelable.Creator<VideoViewParams>() {
        @Override
        public VideoViewParams[] newArray(int size) {
            return new VideoViewParams[size];
        }

        @Override
        public VideoViewParams createFromParcel(Parcel source) {
            return new VideoViewParams(source);
        }
    };
    public int mode = 0;
    public boolean flag = false;
    /** Not written to the parcel either: a page list that the host keeps the viewer from switching. */
    public boolean pageSelectDisabled;
    public MediaResource mediaResource;
    public ResolveResourceParams[] mResolveParamsArray;
    public int pageNumber = 0;
    public ResolveResourceParams resolveParams;
    /**
     * Set by seekTo and returned by getCurrentPosition; not written to the parcel, so it is 0
     * after unparcelling.
     */
    private long seekPosition;
    public int sourceIndex = 0;
    public int sourceType = 0;
    public int interactMode = 0;
    /** 1 when the video is an interactive one (its pages branch); not written to the parcel. */
    public int interactStatus;
    /**
     * What happens when the video ends (next, pause, loop, quit, loop the list).
     */
    public int completionMode = 0;
    public InteractNode interactNode;

    /**
     * Reports sourceType here and sourceIndex as the height, both unchanged.
     */
    @Override
    public int getVideoWidth() {
        return this.sourceType;
    }

    @Override
    public int getVideoHeight() {
        return this.sourceIndex;
    }

    public boolean isSupported() {
        return true;
    }

    @Override
    public String getTitle() {
        return getKey();
    }

    // An ad that is playable and in state 2 takes precedence over the main resource.
    @Override
    @Nullable
    public IjkMediaAsset getMediaAsset() {
        MediaResource resource;
        // The assignment inside the condition captures the ad's resource; an ad in state 2 that is
        // playable but has no media resource falls through to the main one.
        if (this.resolveParams != null && this.resolveParams.mAdParams != null && this.resolveParams.mAdParams.isPlayable() && this.resolveParams.mAdParams.getState() == 2 && (resource = this.resolveParams.mAdParams.mediaResource) != null) {
            return resource.getIjkMediaAsset();
        }
        // Null when there is no main resource either.
        if (this.mediaResource == null) {
            return (IjkMediaAsset) null;
        }
        return this.mediaResource.getIjkMediaAsset();
    }

    public MediaResource getMediaResource() {
        return this.mediaResource;
    }

    public VideoViewParams() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; fields not in the parcel keep their
     * defaults.
     */
    protected VideoViewParams(Parcel in) {
        this.mode = in.readInt();
        this.sourceType = in.readInt();
        this.sourceIndex = in.readInt();
        this.resolveParams = (ResolveResourceParams) in.readParcelable(ResolveResourceParams.class.getClassLoader());
        this.mediaResource = (MediaResource) in.readParcelable(MediaResource.class.getClassLoader());
        this.interactMode = in.readInt();
        this.interactNode = (InteractNode) in.readParcelable(InteractNode.class.getClassLoader());
        this.completionMode = in.readInt();
    }

    @NonNull
    public final synchronized ResolveResourceParams getResolveParams() {
        if (this.resolveParams == null) {
            this.resolveParams = new ResolveResourceParams();
        }
        return this.resolveParams;
    }

    /**
     * Stores and returns a new array of the given size, keeping the leading entries: 3 entries
     * resized to 5 leave two null slots, resized to 2 keep the first two; a negative size throws
     * NegativeArraySizeException.
     */
    public ResolveResourceParams[] resizeResolveParams(int aSize) {
        if (this.mResolveParamsArray == null) {
            this.mResolveParamsArray = new ResolveResourceParams[aSize];
        } else {
            ResolveResourceParams[] aTemp = new ResolveResourceParams[aSize];
            System.arraycopy(this.mResolveParamsArray, 0, aTemp, 0, Math.min(aSize, this.mResolveParamsArray.length));
            this.mResolveParamsArray = aTemp;
        }
        return this.mResolveParamsArray;
    }

    public boolean isPageSelectDisabled() {
        return pageSelectDisabled;
    }

    /** The type tag of the play index that plays (mp4, flv...), "" before one is chosen. */
    public String getPlayerTag() {
        PlayIndex index = mediaResource == null ? null : mediaResource.getPlayIndex();
        return index == null || index.typeTag == null ? "" : index.typeTag;
    }

    public ResolveResourceParams[] getResolveParamsArray() {
        return this.mResolveParamsArray;
    }

    /**
     * A remote value of 1, with 1 as the default, enables it; any exception while reading also
     * counts as enabled.
     */
    private static boolean isIjkIoEnabled() {
        try {
            return RemoteConfig.getInstance().getInt("ijkio_enable", 1) == 1;
        } catch (NumberFormatException e) {
            return true;
        } catch (Exception e2) {
            return true;
        }
    }

    public static boolean isCacheable(MediaResource resource) {
        PlayIndex pi;
        // Needs a valid resource with a play index whose localUrl is non-empty.
        if (resource == null || !resource.isValid() || (pi = resource.getPlayIndex()) == null) {
            return false;
        }
        return !TextUtils.isEmpty(pi.localUrl);
    }

    public boolean hasDashResource() {
        return (this.mediaResource == null || this.mediaResource.getDashResource() == null) ? false : true;
    }

    public boolean hasInterParam() {
        return getResolveParams().mInterParam != null;
    }

    @Override
    public boolean isLive() {
        // True only when an interaction node with non-null edges is attached.
        return (this.interactNode == null || this.interactNode.getEdges() == null) ? false : true;
    }

    @Override
    public long getCurrentPosition() {
        return this.seekPosition;
    }

    @Override
    public void seekTo(long position) {
        this.seekPosition = position;
    }

    @Override
    public String getUrl() {
        // Maps pageNumber through NeuronsEvents rather than returning a stored URL.
        return NeuronsEvents.getEventName(this.pageNumber);
    }

    @Override
    public int getRotation() {
        PlayIndex index = this.mediaResource == null ? null : this.mediaResource.getPlayIndex();
        // A downloaded play index yields 3 without checking free data; otherwise 999 when every
        // URL is free data, else 1.
        return index != null && index.isDownloaded ? 3 : isFreeDataNetwork() ? 999 : 1;
    }

    // True only when every URL the resource would load counts as free data.
    private boolean isFreeDataNetwork() {
        boolean isFreeData;
        Application context = BiliContext.application();
        // No resource, no application context, or free-data playback not allowed all give false.
        if (this.mediaResource == null || context == null || !FreeDataPlayerUtils.isFreeDataPlayable(BiliContext.application())) {
            return false;
        }
        DashResource dash = this.mediaResource.getDashResource();
        // Both DASH track lists must pass; the audio list is only checked when the video list
        // passes.
        if (dash != null) {
            boolean videoFree = isAllFreeDataSegments(context, dash.getVideos());
            isFreeData = videoFree && isAllFreeDataSegments(context, dash.getAudios());
        } else {
            PlayIndex index = this.mediaResource.getPlayIndex();
            if (index == null) {
                return false;
            }
            // Checks the single URL, and also segment 0's URL unless the index is single-URL-only
            // or has no segment 0.
            if (index.hasSingleUrl()) {
                boolean ret = FreeDataPlayerUtils.isMediaUrlFree(context, index.singleUrl);
                Segment seg = index.getSegment(0);
                if (index.isSingleUrlOnly() || seg == null) {
                    isFreeData = ret;
                } else {
                    isFreeData = ret && FreeDataPlayerUtils.isMediaUrlFree(context, seg.url);
                }
            } else {
                // Only the segment that findSegmentIndex returns for 0 is checked; a missing
                // segment gives false.
                Segment seg = index.getSegment(index.findSegmentIndex(0L));
                isFreeData = seg != null ? FreeDataPlayerUtils.isMediaUrlFree(context, seg.url) : false;
            }
        }
        return isFreeData;
    }

    private boolean isAllFreeDataSegments(Context context, List<DashMediaIndex> indexList) {
        // An absent or empty list counts as free, so a DASH resource with no audio list passes on
        // video alone.
        if (indexList == null || indexList.isEmpty()) {
            return true;
        }
        // Null entries are skipped; each base URL and every backup URL must be free, and the first
        // failure returns false, so a free base URL with one non-free backup fails.
        for (DashMediaIndex index : indexList) {
            if (index != null) {
                if (!FreeDataPlayerUtils.isMediaUrlFree(context, index.getBaseUrl())) {
                    return false;
                }
                List<String> urls = index.getBackupUrls();
                if (urls != null && !urls.isEmpty()) {
                    Iterator<String> it = urls.iterator();
                    while (it.hasNext()) {
                        if (!FreeDataPlayerUtils.isMediaUrlFree(context, it.next())) {
                            return false;
                        }
                    }
                    continue;
                }
            }
        }
        return true;
    }

    @Override
    public long getDuration() {
        return getResolveParams().mCid;
    }

    @Override
    public String getKey() {
        return getResolveParams().mFrom;
    }

    @Override
    public String getResolverKey() {
        return getKey();
    }

    // Prefixes the URL with the ijk protocol chain that should load it.
    public String buildPlayUrl(@NonNull String url) {
        // Clips get the ijkio cache chain whatever the URL scheme.
        if (getResolveParams().isClip()) {
            return "ijkio:cache:httphook:ffio:" + url;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // An http or https URL gets the ijkio chain when ijkio is enabled and isCacheable is
            // false, otherwise the async hook prefix.
            if (isIjkIoEnabled() && !isCacheable(this.mediaResource)) {
                return "ijkio:cache:httphook:ffio:" + url;
            }
            return "async:ijkhttphook:" + url;
        }
        // Any other scheme, such as a file path, is returned unchanged.
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.sourceIndex);
        dest.writeParcelable(this.resolveParams, flags);
        dest.writeParcelable(this.mediaResource, flags);
        dest.writeInt(this.interactMode);
        dest.writeParcelable(this.interactNode, flags);
        dest.writeInt(this.completionMode);
    }
}
