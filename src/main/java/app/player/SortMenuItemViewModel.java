/*
 * Drives a comment list's header title, sort label and sort or more menu from a
 * CommentConfigViewModel. title and sortLabel are recomputed on construction, on each change to
 * the source type, and when a label provider is set. sortClick opens an action sheet when
 * delLogVisible is set; otherwise it toggles between types 2 and 3 when adminVisible is set. The
 * action sheet is built once, its rank title is refreshed on each show, and it is dropped on
 * detach.
 */
package app.player;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.app.comm.comment2.basemvvm.observable.ObservableEqualField;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentConfigViewModel;

public final class SortMenuItemViewModel extends CommentAction {
    private ActionSheetBuilder menu;
    private Context context;
    public final ObservableEqualField<CharSequence> title = new ObservableEqualField<>();
    /**
     * Assigned the source's delLogVisible observable itself, so it tracks the source without
     * copying.
     */
    public final ObservableBoolean canOpenMenu;
    /**
     * Same object as the source's adminVisible.
     */
    public final ObservableBoolean canToggleSort;
    public final ObservableEqualField<CharSequence> sortLabel = new ObservableEqualField<>();
    private CommentVisibilityPolicy menuCallback;
    private LabelProvider labelProvider;
    private CommentConfigViewModel sourceViewModel;
    private Observable.OnPropertyChangedCallback reloadListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            refreshTitle();
            updateSortLabel();
        }
    };
    public final GuardedMapper<View, Void> sortClick = new GuardedMapper<>(new Mapper<View, Void>() {
        @Override
        public Void map(View input) {
            // Opening the menu takes precedence; the toggle is tried only when the menu flag is
            // false.
            if (canOpenMenu.get()) {
                showMenu();
                return null;
            }
            if (canToggleSort.get()) {
                toggleSort();
            }
            return null;
        }
    });

    public SortMenuItemViewModel(CommentConfigViewModel viewModel, CommentVisibilityPolicy menuCallback) {
        context = viewModel.getContext();
        sourceViewModel = viewModel;
        canOpenMenu = this.sourceViewModel.delLogVisible;
        canToggleSort = this.sourceViewModel.adminVisible;
        this.menuCallback = menuCallback;
        // The title and sortLabel both follow type changes.
        this.sourceViewModel.type.addOnPropertyChangedCallback(reloadListener);
        refreshTitle();
        updateSortLabel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        menu = null;
    }

    public void setLabelProvider(LabelProvider labelProvider) {
        this.labelProvider = labelProvider;
        refreshTitle();
        updateSortLabel();
    }

    /**
     * A non-empty provider label wins; otherwise the source keyword is used, and if that is empty
     * the default comment string.
     */
    private void refreshTitle() {
        int tab = sourceViewModel.type.get();
        if (labelProvider != null) {
            CharSequence label = labelProvider.labelFor(tab);
            if (!TextUtils.isEmpty(label)) {
                title.set(label);
                return;
            }
        }
        String keyword = sourceViewModel.keyword.get();
        ObservableEqualField observableEqualField = title;
        if (TextUtils.isEmpty(keyword)) {
            keyword = context.getString(AppResources2.StringResources.comment);
        }
        observableEqualField.set(keyword);
    }

    private void updateSortLabel() {
        // Type 2 shows menu_to_time and type 3 shows menu_to_hot; any other type leaves the
        // previous label in place.
        switch (sourceViewModel.getType()) {
            case 2:
                sortLabel.set(context.getString(AppResources2.StringResources.menu_to_time));
                return;
            case 3:
                sortLabel.set(context.getString(AppResources2.StringResources.menu_to_hot));
                return;
            default:
                return;
        }
    }

    private void showMenu() {
        if (menu == null) {
            buildMenu();
        }
        refreshRankItem();
        menu.show();
    }

    private void toggleSort() {
        int type = sourceViewModel.getType();
        // Toggling needs both modes 3 and 2; from 2 it reports 1 and switches to 3, from 3 it
        // reports 2 and switches to 2, and other types do nothing.
        if (isOptionEnabled(3) && isOptionEnabled(2)) {
            switch (type) {
                case 2:
                    ReplyInfoEyesReporter.reportSwitchClick(sourceViewModel.getCommentContext().getType(), sourceViewModel.getCommentContext().getThreadId(), 1);
                    sourceViewModel.setType(3);
                    return;
                case 3:
                    ReplyInfoEyesReporter.reportSwitchClick(sourceViewModel.getCommentContext().getType(), sourceViewModel.getCommentContext().getThreadId(), 2);
                    sourceViewModel.setType(2);
                    return;
                default:
                    return;
            }
        }
    }

    private void buildMenu() {
        Drawable clock = context.getResources().getDrawable(AppResources2.DrawableResources.ic_comment2_task_list_daily);
        Drawable top = context.getResources().getDrawable(AppResources2.DrawableResources.ic_comment2_task_list_rank);
        menu = new ActionSheetBuilder(context);
        // The rank entry exists only when both modes are supported, which is why refreshRankItem
        // checks for null.
        if (isOptionEnabled(3) && isOptionEnabled(2)) {
            menu.addItem(new ActionSheetItem(context, "menuRank", AppResources2.StringResources.menu_to_change_rank_time).setIcon(top));
        }
        if (sourceViewModel.isShowDelLog()) {
            menu.addItem(new ActionSheetItem(context, "menuDelInfo", AppResources2.StringResources.menu_to_delete_log).setIcon(clock));
        }
        menu.setOnItemClickListener(item -> {
            if ("menuDelInfo".equals(item.getTag())) {
                ReplyInfoEyesReporter.reportDeleteLogClick();
                ReplyInfoEyesReporter.reportMoreClick(1);
                if (menuCallback == null || !menuCallback.onDeleteLogClick(sourceViewModel.getCommentContext())) {
                    sourceViewModel.refreshAction.map(null);
                }
            } else if ("menuRank".equals(item.getTag())) {
                // Types 0, 1 and 2 move to 3 when mode 3 is supported; type 3 moves to 2 when mode
                // 2 is supported.
                if (sourceViewModel.getType() == 0 || sourceViewModel.getType() == 1 || sourceViewModel.getType() == 2) {
                    if (isOptionEnabled(3)) {
                        ReplyInfoEyesReporter.reportMoreClick(2);
                        sourceViewModel.setType(3);
                    }
                } else if (sourceViewModel.getType() == 3 && isOptionEnabled(2)) {
                    ReplyInfoEyesReporter.reportMoreClick(3);
                    sourceViewModel.setType(2);
                }
            }
        });
        // Cancelling the sheet only sends the more-click report with 4.
        menu.setOnCancelClickListener(view -> ReplyInfoEyesReporter.reportMoreClick(4));
    }

    private void refreshRankItem() {
        ActionSheetItem rank = menu.findItem("menuRank");
        if (rank != null) {
            // For types 0 to 2 the title is the hot wording if mode 3 is supported, else the time
            // wording; for type 3 it is the time wording if mode 2 is supported, else the hot
            // wording; other types keep the current title.
            if (sourceViewModel.getType() == 0 || sourceViewModel.getType() == 1 || sourceViewModel.getType() == 2) {
                if (isOptionEnabled(3)) {
                    rank.setTitle(AppResources2.StringResources.menu_to_change_rank_hot);
                    return;
                } else {
                    rank.setTitle(AppResources2.StringResources.menu_to_change_rank_time);
                    return;
                }
            }
            if (sourceViewModel.getType() != 3) {
                return;
            }
            if (isOptionEnabled(2)) {
                rank.setTitle(AppResources2.StringResources.menu_to_change_rank_time);
            } else {
                rank.setTitle(AppResources2.StringResources.menu_to_change_rank_hot);
            }
        }
    }

    private boolean isOptionEnabled(int modeType) {
        return sourceViewModel.supportsMode(modeType);
    }

    /**
     * Receives the current source type; a null or empty label makes refreshTitle fall back to the
     * keyword.
     */
    public interface LabelProvider {
        CharSequence labelFor(int i);
    }
}
