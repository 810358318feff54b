/*
 * Shows a vertical list of presale stages, inflating one row per PreSaleShowContent with a dot,
 * title, price, discount and optional subtitle. Each row's texts are highlighted or dimmed through
 * setEnabled according to isHighlight == 1, and the dot image is chosen the same way. setStages
 * rebuilds all rows on each call and toggles the container and its bottom line. setStageVisible
 * has an effect only after a non-empty list has been stored.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.domain.create.presale.PreSaleShowContent;

import java.util.List;

public class PresaleStageHolder extends BaseCreateHolder {

    private LinearLayout stageContainer;
    private Context context;
    private List<PreSaleShowContent> stages;
    private View bottomLine;

    public PresaleStageHolder(View containerView) {
        context = containerView.getContext();
        findViews(containerView);
        setType("TYPE_PRESALE_STAGE");
        init();
    }

    private void findViews(View container) {
        stageContainer = container.findViewById(R.id.cur_stage);//显示阶段
        bottomLine = container.findViewById(R.id.cur_stage_bottom_line);
    }

    /**
     * Does nothing until setStages has stored a non-empty list, so an earlier call leaves both
     * views as they are.
     */
    public void setStageVisible(int visible) {
        if (stages == null || stages.size() < 1) {
            return;
        }
        if (bottomLine != null) {
            bottomLine.setVisibility(visible);
        }
        if (stageContainer != null) {
            stageContainer.setVisibility(visible);
        }
    }

    public void setStages(List<PreSaleShowContent> showContents) {
        // setStageVisible hides the container only if an earlier list was stored, so the bottom
        // line is hidden here in any case. The previously stored stages are kept.
        if (showContents == null || showContents.size() < 1) {
            setStageVisible(View.GONE);
            if (bottomLine != null) {
                bottomLine.setVisibility(View.GONE);
            }
            return;
        } else {
            // stages is assigned first so that setStageVisible passes its empty check.
            this.stages = showContents;
            setStageVisible(View.VISIBLE);
            // Old rows are cleared so repeated calls do not pile up rows.
            stageContainer.removeAllViews();
            for (int i = 0; i < showContents.size(); i++) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.mall_presale_stage, null, false);
                TextView stageTitle = itemView.findViewById(R.id.stage_content);
                ImageView stageDotView = itemView.findViewById(R.id.presale_stage_dot);
                TextView stageSubTitle = itemView.findViewById(R.id.stage_sub_content);
                TextView stageprice = itemView.findViewById(R.id.stage_content_prcie);
                TextView stageDiscount = itemView.findViewById(R.id.stage_discount_text);
                View subBottomLine = itemView.findViewById(R.id.bottom_line);
                // The last row hides its connector line with INVISIBLE, which keeps its space.
                // With 3 stages, rows 0 and 1 show the line and row 2 does not.
                subBottomLine.setVisibility(i == showContents.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                // A missing subtitle is hidden only on the last row. Earlier rows keep the
                // subtitle view visible and leave its text unset here.
                if (!TextUtils.isEmpty(showContents.get(i).subTitle)) {
                    stageSubTitle.setText(showContents.get(i).subTitle);
                    stageSubTitle.setEnabled(showContents.get(i).isHighlight == 1);
                } else if (i == showContents.size() - 1) {
                    stageSubTitle.setVisibility(View.GONE);
                }
                stageTitle.setText(showContents.get(i).title);
                stageTitle.setEnabled(showContents.get(i).isHighlight == 1);
                // The 12sp text size is set in code for title, price and discount, and it
                // overrides whatever the row layout declares.
                stageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                stageprice.setText(showContents.get(i).text);
                stageprice.setEnabled(showContents.get(i).isHighlight == 1);
                stageprice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // A null discount becomes "" so the view shows nothing rather than keeping
                // inflated text.
                stageDiscount.setText(showContents.get(i).discountText == null ? "" : showContents.get(i).discountText);
                stageDiscount.setEnabled(showContents.get(i).isHighlight == 1);
                stageDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                stageDotView.setImageResource(showContents.get(i).isHighlight == 1 ? R.drawable.mall_trace_dot :
                                                      R.drawable.mall_trace_gray_dot);
                stageContainer.addView(itemView);
            }
        }
        // After a non-empty rebuild the bottom line is shown again, undoing an earlier hide.
        if (bottomLine != null) {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void init() {
    }

    @Override
    public void destroy() {

    }
}
