/*
 * Payment-failure dialog on BaseDialog that shows a title, a subtitle and one confirm button.
 * createContentView inflates the layout and caches the two text views. prepareContent copies the
 * stored texts into them. Any click routed here dismisses the dialog.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tv.danmaku.bili.R;

public class UgcPayFailDialog extends BaseDialog<UgcPayFailDialog> implements View.OnClickListener {

    private String title;
    private String subTitle;
    private TextView titleView;
    private TextView subTitleView;

    public UgcPayFailDialog(Context context) {
        super(context);
        // Sets BaseDialog's inherited widthRatio to 0.88.
        widthRatio = 0.88f;
    }

    @Override
    public View createContentView() {
        View content = View.inflate(getContext(), R.layout.bili_app_layout_dialog_ugc_pay_fail, null);
        TextView confirmView = (TextView) content.findViewById(R.id.confirm);
        // These views are cached because prepareContent writes the texts into them later.
        titleView = (TextView) content.findViewById(R.id.title);
        subTitleView = (TextView) content.findViewById(R.id.sub_title);
        confirmView.setOnClickListener(this);
        return content;
    }

    @Override
    public void prepareContent() {
        titleView.setText(title);
        subTitleView.setText(subTitle);
    }

    /**
     * The texts are applied in prepareContent, so call this before the view is bound. Returns this for
     * chaining.
     */
    public UgcPayFailDialog setTexts(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view registers this listener, so this always means confirm.
        dismiss();
    }
}
