/*
 * Describes one fold rule from the server. fold_type picks the kind of fold and folds lists its
 * groups.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class FollowingFolderContainer {
    public int fold_type;

    @Nullable
    public List<FollowingFolder> folds;


    public boolean isOverclocking() {
        return fold_type == 2;
    }

    public boolean isOverPublish() {
        return fold_type == 1;
    }

    public boolean isCooperation() {
        return fold_type == 3;
    }

    /**
     * True only for fold_type 1, 2 or 3. Any other value, such as 0, means no folding.
     */
    public boolean needFold() {
        return isCooperation() || isOverclocking() || isOverPublish();
    }

}
