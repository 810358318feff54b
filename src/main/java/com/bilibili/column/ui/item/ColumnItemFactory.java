/*
 * Builds RecyclerView item views for column cards by inflating a card container and then inflating
 * the card's content layout into it. cardType picks the container: 1 gives a rectangular card, and
 * 2 gives a rounded card in a plain variant or a variant with bottom padding. Any other value
 * yields no container, and every public factory then returns null. For rounded cards the content
 * goes into the child with id container; for rectangular ones it goes straight into the root. Each
 * public method returns the container root, not the content view.
 */
package com.bilibili.column.ui.item;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ColumnResources;

public class ColumnItemFactory {
    /**
     * Always requests the bottom-padded rounded variant. The header, rank, multi-picture and
     * search factories use it.
     */
    private static ViewGroup createContainer(int cardType, ViewGroup container) {
        return inflateContainer(cardType, container, true);
    }

    /**
     * Inflates against container so the root gets matching layout params, but with attachToRoot
     * false. The caller attaches the returned view, as a RecyclerView does with a holder's
     * itemView.
     */
    private static ViewGroup inflateContainer(int cardType, ViewGroup container, boolean paddingBottomForRecommend) {
        ViewGroup rootView = null;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // There is no default branch, so an unknown cardType leaves rootView null.
        switch (cardType) {
            case 1: { //矩形
                rootView = (ViewGroup) inflater.inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_column_container_rect_card, container, false);
                break;
            }
            case 2: { //圆角
                if (paddingBottomForRecommend) {
                    rootView = (ViewGroup) inflater.inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_column_container_round_card_with_padding_bottom,
                            container, false);
                } else {
                    rootView = (ViewGroup) inflater.inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_column_container_round_card, container, false);
                }
                break;
            }
        }

        return rootView;
    }

    /**
     * For cardType 2 the rounded container must contain a view with id container for the content
     * to have a parent. Inflating with attachToRoot true appends the content as a child of that
     * target.
     */
    private static void inflateLayoutInto(int cardType, @LayoutRes int layoutResId, @NonNull ViewGroup parent, LayoutInflater inflater) {
        if (cardType == 2) {
            inflater.inflate(layoutResId, (ViewGroup) parent.findViewById(ColumnResources.IdRes2.container), true);
        } else {
            inflater.inflate(layoutResId, parent, true);
        }
    }

    /**
     * Returns null when cardType is neither 1 nor 2.
     */
    public static View createHeaderPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = createContainer(cardType, container);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_header_picture, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    /**
     * Uses the unpadded rounded container, as createMultiPictureForCategory and createRecommend
     * also do.
     */
    public static View createHeaderPictureForCategory(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = inflateContainer(cardType, container, false);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_header_picture_for_category_and_home_tab, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createRankHeaderPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = createContainer(cardType, container);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_rank_header_picture, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createMultiPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = createContainer(cardType, container);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_multi_picture, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createMultiPictureForCategory(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = inflateContainer(cardType, container, false);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_multi_picture_for_category_and_home_tab, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createRankMultiPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = createContainer(cardType, container);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_rank_multi_picture, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createRecommend(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        // Passes false, so a rounded recommend card gets the container without bottom padding.
        ViewGroup rootView = inflateContainer(cardType, container, false);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_recommend, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createSearchHeaderPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = null;
        ViewGroup rootView = createContainer(cardType, container);
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_search_header_picture, rootView, inflater);
            view = rootView;
        }

        return view;
    }

    public static View createSearchMultiPicture(int cardType, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        ViewGroup rootView = createContainer(cardType, container);
        View view = null;
        if (rootView != null) {
            inflateLayoutInto(cardType, ColumnResources.LayoutRes2.bili_column_layout_list_item_column_search_multi_picture, rootView, inflater);
            // The root, not the inflated search layout, is handed back, so callers find the
            // content views by id within it.
            view = rootView;
        }

        return view;
    }
}
