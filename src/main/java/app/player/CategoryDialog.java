/*
 * Shows a bottom sheet where a painting submission's property and category are picked from fixed
 * tag sets that the constructor's type argument selects. The constructor inflates the content view
 * and wires the flows and the OK button once. showWithSelection creates the BottomSheetDialog on
 * first use, applies any preselection and shows it. OK checks that the required choices are made,
 * hands both flow values to OnCategorySelectListener and dismisses, so showWithSelection must have
 * run before OK can be pressed.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bplus.painting.edit.widget.SelectableCategoryFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘画投稿类型选择dialog
 */
public class CategoryDialog {

    private Context context;
    private View contentView;
    private BottomSheetDialog dialog;

    private View propertyLayout;
    private TextView okButton;
    private SelectableCategoryFlowLayout propertyFlow;
    private SelectableCategoryFlowLayout categoryFlow;

    /**
     * Set to true only when OK passes a selection to a non-null listener; the dismiss listener
     * reads it.
     */
    private boolean confirmed = false;
    private OnCategorySelectListener listener;
    /**
     * Chooses the tag sets: 1 fills both flows, 2 hides the property row and fills only the
     * category flow, and any other value sets no tags in either flow.
     */
    private int type;

    public CategoryDialog(Context context, OnCategorySelectListener listener, int type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        // Inflated with no parent; it is attached later through setContentView in
        // showWithSelection.
        this.contentView = LayoutInflater.from(context).inflate(R2.layout.layout_edit_category, null);
        initViews();
    }

    public interface OnCategorySelectListener {
        /**
         * 确认类型
         */
        void onSelected(int property, int category);
    }

    private void initViews() {
        propertyLayout = contentView.findViewById(R2.id.edit_property_layout);
        propertyFlow = (SelectableCategoryFlowLayout) contentView.findViewById(R2.id.edit_property_flow);
        categoryFlow = (SelectableCategoryFlowLayout) contentView.findViewById(R2.id.edit_category_flow);
        okButton = (TextView) contentView.findViewById(R2.id.edit_ok);
        // Each IdLabelPair couples a numeric id with a localized label; type 1 uses ids 1 and 0
        // for properties and ids 4, 5 and 1 for categories.
        if (type == 1) {
            List<IdLabelPair<Integer, String>> propertyTags = new ArrayList<>();
            IdLabelPair property1 = new IdLabelPair<>(1, context.getResources().getString(R2.string.painting_doujin));
            IdLabelPair property2 = new IdLabelPair<>(0, context.getResources().getString(R2.string.painting_original_create));
            propertyTags.add(property1);
            propertyTags.add(property2);
            propertyFlow.setCategories(propertyTags);


            List<IdLabelPair<Integer, String>> categoryTags = new ArrayList<>();
            IdLabelPair category1 = new IdLabelPair<>(4, context.getResources().getString(R2.string.painting_edit_category_illustration));
            IdLabelPair category2 = new IdLabelPair<>(5, context.getResources().getString(R2.string.painting_edit_category_comic));
            IdLabelPair category3 = new IdLabelPair<>(1, context.getResources().getString(R2.string.painting_edit_category_other));
            categoryTags.add(category1);
            categoryTags.add(category2);
            categoryTags.add(category3);
            categoryFlow.setCategories(categoryTags);
        } else if (type == 2) {
            // Type 2 keeps the property flow but hides its container, and offers category ids 2
            // and 6 only.
            propertyLayout.setVisibility(View.GONE);
            List<IdLabelPair<Integer, String>> categoryTags = new ArrayList<>();
            IdLabelPair category1 = new IdLabelPair<>(2, context.getResources().getString(R2.string.painting_edit_category_cosplay));
            IdLabelPair category2 = new IdLabelPair<>(6, context.getResources().getString(R2.string.painting_edit_category_lolita));
            categoryTags.add(category1);
            categoryTags.add(category2);
            categoryFlow.setCategories(categoryTags);
        }
        // A negative getCategoryValue counts as no choice, and a missing required choice shows a
        // tip and leaves the sheet open. Type 2 needs only a category; type 1 needs both.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择类型一定要选择
                if (type == 2 && categoryFlow.getCategoryValue() < 0) {
                    ToastUtils.showShort(context, R2.string.painting_edit_category_tip);
                    return;
                } else if (type == 1 && (propertyFlow.getCategoryValue() < 0 || categoryFlow.getCategoryValue() < 0)) {
                    // The property check comes first: with neither chosen, the property tip
                    // appears; with only the category missing, the category tip appears.
                    int id = propertyFlow.getCategoryValue() < 0 ? R2.string.painting_edit_property_tip : R2.string.painting_edit_category_tip;
                    ToastUtils.showShort(context, id);
                    return;
                }
                // With a null listener the sheet still closes, but confirmed stays false.
                if (listener != null) {
                    confirmed = true;
                    listener.onSelected(propertyFlow.getCategoryValue(), categoryFlow.getCategoryValue());
                }
                // Uses the dialog created in showWithSelection.
                dialog.dismiss();
            }
        });
    }

    /**
     * Negative arguments skip preselection and leave the flow's current choice as it is. Returns
     * without showing when context or content view is null, or when context is a c_2 whose
     * isFinishing() is true.
     */
    public void showWithSelection(int property, int category) {
        if (context == null || contentView == null) {
            return;
        }
        if (context instanceof android.support.v7.app.c_2
                && ((android.support.v7.app.c_2) context).isFinishing()) {
            return;
        }
        // Created once and reused, so the dismiss listener is attached only on the first show.
        if (dialog == null) {
            dialog = new BottomSheetDialog(context);
            dialog.setContentView(contentView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confirmed) {
                    }
                }
            });
        }
        if (property >= 0) {
            propertyFlow.setSelected(property);
        }
        if (category >= 0) {
            categoryFlow.setSelected(category);
        }
        dialog.show();
    }

}
