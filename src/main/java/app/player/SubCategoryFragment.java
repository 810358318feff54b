package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bilibili.lib.ui.BaseFragment;

import app.TagsAdapter;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.TagsView;

/**
 * A category's list page: a bar of tags (a row that scrolls, with the list's order buttons
 * beside it), a panel of all the tags that opens over the list, the list and its loading view.
 * The subclass inflates the page (its views carry the ids below), makes the tags' adapters and
 * loads the list of the tag chosen (onTagChanged).
 */
public abstract class SubCategoryFragment extends BaseFragment {

    protected RecyclerView recycler;
    protected RecyclerView tagsRecycler;
    protected TagsView tagsView;
    protected LoadingImageView loadingView;
    protected TagsAdapter tagsAdapter;
    protected TagsView.TagsAdapter tagsListener;
    protected int selectedPosition;
    private View tagsBar;

    protected abstract TagsAdapter createTagsAdapter();

    protected abstract TagsView.TagsAdapter createTagsListener();

    /** The tag at this position was chosen, in the bar or in the panel. */
    protected abstract void onTagChanged(int tagIndex);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.recycler);
        tagsRecycler = view.findViewById(R.id.tag_layout);
        tagsView = view.findViewById(R.id.tags);
        loadingView = view.findViewById(R.id.loading_view);
        tagsBar = view.findViewById(R.id.tags_bar);

        tagsAdapter = createTagsAdapter();
        tagsAdapter.setOnTagClickListener(new TagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                selectTag(position);
            }
        });
        tagsRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tagsRecycler.setAdapter(tagsAdapter);
        tagsListener = createTagsListener();
        tagsView.setTagsAdapter(tagsListener);
        tagsView.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView tags, int position) {
                tagsAdapter.setSelectedPosition(position);
                tagsRecycler.scrollToPosition(position);
                hideTagsFilter();
                selectTag(position);
            }
        });
        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagsView.getVisibility() == View.VISIBLE) {
                    hideTagsFilter();
                } else {
                    showTagsFilter();
                }
            }
        });
        initTags();
        initRecyclerView();
        onFilterGroupReady((RadioGroup) view.findViewById(R.id.radio_group));
    }

    private void selectTag(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            onTagChanged(position);
        }
    }

    protected void initTags() {
    }

    protected void initRecyclerView() {
        recycler.setHasFixedSize(true);
    }

    /** The order buttons go into this group. */
    protected void onFilterGroupReady(RadioGroup group) {
        group.removeAllViews();
    }

    protected RadioButton createTagRadioButton(Context context) {
        RadioButton button = new RadioButton(context);
        button.setButtonDrawable(null);
        // the checked order in the theme's pink, the others grey
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{0xFFFB7299, 0xFF757575}));
        return button;
    }

    /** Whether the tags are shown with their panel open. */
    public boolean isTagsVisible() {
        return tagsBar != null && tagsBar.getVisibility() == View.VISIBLE
                && tagsView.getVisibility() == View.VISIBLE;
    }

    /** The bar of tags; hiding it closes the panel too. */
    public void setTagsVisible(boolean visible) {
        if (tagsBar == null) {
            return;
        }
        tagsBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            hideTagsFilter();
        }
    }

    /** Opens the panel of all the tags, the chosen one selected. */
    public void showTagsFilter() {
        if (tagsView == null) {
            return;
        }
        tagsView.setSelectedPosition(selectedPosition);
        tagsView.setVisibility(View.VISIBLE);
    }

    public void hideTagsFilter() {
        if (tagsView != null) {
            tagsView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.startLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
        }
    }

    /** The load failed: the error shows (a pull on the list loads again). */
    public void restartLoading() {
        if (loadingView != null) {
            loadingView.showError();
        }
    }
}
