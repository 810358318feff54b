/*
 * Binds one filter label chip on the blind-box page, choosing its background and text color by
 * checked state. It reports an exposure at most once per label object. bind keeps the label and
 * its position for trackShow.
 */
package app.player;

import com.mall.ui.base.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

import com.mall.domain.blindbox.bean.BlindBoxFilterLabelBean;
import com.mall.ui.blindbox.view.BlindBoxFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelItemHolder extends BaseViewHolder {

    private BlindBoxFragment fragment;
    private View rootView;

    private TextView labelText;

    private BlindBoxFilterLabelBean filterLabel;

    private int index;

    public LabelItemHolder(BlindBoxFragment fragment, View contentView) {
        super(contentView);
        this.rootView = contentView;
        this.fragment = fragment;
        labelText = contentView.findViewById(R.id.blind_box_label_txt);
    }

    /**
     * labels.get(pos) throws for an out-of-range pos. A null element skips styling but still
     * replaces filterLabel and index.
     */
    public void bind(List<BlindBoxFilterLabelBean> labels,int pos) {
        filterLabel = labels.get(pos);
        index = pos;
        if (filterLabel != null) {
            labelText.setBackgroundDrawable(UiUtils.getDrawable(filterLabel.isChecked()?
                R.drawable.mall_blind_box_label_checked: R.drawable.mall_blind_box_label_unchecked));
            labelText.setText(FormatUtils.nullToEmpty(filterLabel.getKeyWord()));
            labelText.setTextColor(UiUtils.getColor(filterLabel.isChecked()? R.color.white:R.color.mall_blind_box_filter_label_text_unchecked));
        }
    }

    public void trackShow(){
        // Exposure is reported only while the label's hasEventLog is 0, and the marker is then set
        // to 1 so later calls stay silent.
        if (filterLabel!=null && filterLabel.getHasEventLog()==0){
            Map<String,String> map = new HashMap<>(1);
            // The index is reported 1-based. index+1 is evaluated before the string concatenation,
            // so pos 0 is sent as "1", not "01".
            map.put("index",index+1+"");
            MallStatisticsReporter.INSTANCE.trackPageExpose(R.string.mall_statistics_magicpage_select_show,map,R.string.mall_statistics_magicpage_pv);
            filterLabel.setHasEventLog(1);
        }
    }

}
