/*
 * Action that targets the download entries found in one folder. shouldSkip resolves the folder
 * path from folderKey, loads the entries stored there and caches them. shouldApplyToEntry then
 * matches each holder against that cache by entry id, so it depends on shouldSkip having run first
 * and returned false. Only folderKey and folderName cross the parcel, so the cache must be rebuilt
 * after unparceling.
 */
package tv.danmaku.bili.services.videodownload.action;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.player.PlaybackLinkBuilder;
import app.player.StorageFile;
import app.player.DownloadLog;

import com.bilibili.videodownloader.action.ActionEntryHolder;
import com.bilibili.videodownloader.action.ServiceCustomizableAction;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntryFactory;

import java.util.ArrayList;

public class HideOldFolderTaskAction extends ServiceCustomizableAction {
    private String folderKey;

    private String folderName;

    /**
     * Filled by shouldSkip, null until then, and never parceled.
     */
    private ArrayList<VideoDownloadEntry> entries;

    public HideOldFolderTaskAction(String folderKey, String folderName) {
        this.folderKey = folderKey;
        this.folderName = folderName;
    }

    @Override
    public boolean shouldSkip(Context context) {
        try {
            // The path comes from folderKey alone; folderName plays no part in finding the folder.
            StorageFile dirFile = StorageFile.fromUri(context, PlaybackLinkBuilder.getFolderPath(context, folderKey));
            if (dirFile != null) {
                entries = VideoDownloadEntryFactory.loadEntriesFromDir(context, dirFile);
                // Skips when loading gives null or an empty list, since nothing would match.
                return entries == null || entries.size() == 0;
            }
        } catch (Exception e) {
            DownloadLog.logException(e);
        }
        // Reached when the directory is null or any exception is thrown, so a failure skips the
        // action.
        return true;
    }

    @Override
    public boolean shouldApplyToEntry(ActionEntryHolder holder, Context context) {
        // Linear scan that calls equals on the holder's id. With n cached entries, each call makes
        // up to n comparisons and stops at the first match.
        for (VideoDownloadEntry entry: entries) {
            if (holder.getEntryId().equals(entry.getEntryId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getActionType() {
        return 4;
    }

    @Override
    public String getActionName() {
        return "HiddenOldFolderTaskAction";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, folderKey then folderName, must match the read order in the Parcel
        // constructor.
        dest.writeString(this.folderKey);
        dest.writeString(this.folderName);
    }

    protected HideOldFolderTaskAction(Parcel in) {
        this.folderKey = in.readString();
        this.folderName = in.readString();
    }

    public static final Parcelable.Creator<HideOldFolderTaskAction> CREATOR = new Parcelable.Creator<HideOldFolderTaskAction>() {
        @Override
        public HideOldFolderTaskAction createFromParcel(Parcel source) {
            return new HideOldFolderTaskAction(source);
        }

        @Override
        public HideOldFolderTaskAction[] newArray(int size) {
            return new HideOldFolderTaskAction[size];
        }
    };
}
