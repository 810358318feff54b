/*
 * Turns a RecyclerView view type number into a category card holder, choosing its factory method
 * by a switch. Types 5 to 13 also receive the category type name, and only type 10 also gets
 * fromSpmid. Any other number, including 1, 2 and anything above 13, yields null. The class is
 * abstract and passes a null item view to its superclass.
 */
package com.bilibili.pegasus.category;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

abstract class CategoryHolderFactory extends CategoryFragmentBase.CategoryViewHolder {
    protected CategoryHolderFactory() {
        super(null);
    }

    /**
     * Returns the new holder, or null when no case matches viewType.
     */
    static CategoryFragmentBase.CategoryViewHolder createHolder(ViewGroup parent, int viewType, String typeName, @Nullable String fromSpmid) {
        CategoryFragmentBase.CategoryViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = RegionRankHeaderHolder.create(parent);
                break;
            case 3:
                holder = CategoryBannerHolder.create(parent);
                break;
            case 4:
                holder = VideoCardHolder.create(parent);
                break;
            case 5:
                // From here down every factory call also gets typeName.
                holder = CategoryFragmentBase.CategoryDailyNewsHolder.create(parent, typeName);
                break;
            case 6:
                holder = CategoryFragmentBase.CategoryConvergeHolder.createHolder(parent, typeName);
                break;
            case 7:
                holder = CategoryFragmentBase.CategoryActivityHolder.create(parent, typeName);
                break;
            case 8:
                holder = CategoryFragmentBase.CategoryTopicHolder.create(parent, typeName);
                break;
            case 9:
                holder = CategoryFragmentBase.CategoryRankHolder.create(parent, typeName);
                break;
            case 10:
                // The only holder that receives the nullable fromSpmid.
                holder = CategoryFragmentBase.TagConvergeHolder.create(parent, typeName, fromSpmid);
                break;
            case 11:
                holder = CategoryFragmentBase.RecommendGridHolder.create(parent, typeName);
                break;
            case 12:
                holder = CategoryFragmentBase.SpecialHeaderHolder.create(parent, typeName);
                break;
            case 13:
                holder = CategoryFragmentBase.TopicBriefHolder.create(parent, typeName);
                break;
        }

        return holder;
    }
}
