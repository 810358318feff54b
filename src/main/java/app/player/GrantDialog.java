/*
 * Shows a bottom sheet with four permission rows and reports the tapped one as an integer grant.
 * Each row container sends its click to onClick. onClick clears the highlight from every title and
 * check mark, highlights the tapped row, maps it to a grant value, notifies the listener and
 * dismisses. show() builds the BottomSheetDialog on first use and reuses it afterwards, so onClick
 * relies on show() having run.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 绘画投稿权限选择dialog
 */
public class GrantDialog implements View.OnClickListener {

    private Context context;
    private BottomSheetDialog dialog;
    private View contentView;
    private TextView openTitle;
    private TextView authorTitle;
    private TextView forbiddenTitle;
    private TextView noSetTitle;
    private ImageView noSetCheck;
    private ImageView allCheck;
    private ImageView authorCheck;
    private ImageView forbiddenCheck;
    /**
     * May be null; onClick then only updates the views and dismisses.
     */
    private OnGrantSelectListener listener;

    public interface OnGrantSelectListener {
        /**
         * 选中权限
         */
        void onGrantSelected(int grant);
    }

    public GrantDialog(@NonNull Context context, OnGrantSelectListener listener) {
        this.context = context;
        this.listener = listener;
        // Inflated with no parent; show() attaches it through setContentView.
        this.contentView = LayoutInflater.from(this.context).inflate(R2.layout.layout_edit_grant, null);
        initViews();
    }

    private void initViews() {
        noSetCheck = (ImageView) contentView.findViewById(R2.id.grant_noset_check);
        allCheck = (ImageView) contentView.findViewById(R2.id.grant_all_check);
        authorCheck = (ImageView) contentView.findViewById(R2.id.grant_author_check);
        forbiddenCheck = (ImageView) contentView.findViewById(R2.id.grant_forbidden_check);
        noSetTitle = (TextView) contentView.findViewById(R2.id.permission_noset_title);
        openTitle = (TextView) contentView.findViewById(R2.id.permission_open_title);
        authorTitle = (TextView) contentView.findViewById(R2.id.permission_author_title);
        forbiddenTitle = (TextView) contentView.findViewById(R2.id.permission_forbidden_title);
        // Only these four row containers are registered with this listener, so onClick expects one
        // of their ids.
        contentView.findViewById(R2.id.grant_noset).setOnClickListener(this);
        contentView.findViewById(R2.id.grant_all).setOnClickListener(this);
        contentView.findViewById(R2.id.grant_author).setOnClickListener(this);
        contentView.findViewById(R2.id.grant_forbidden).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts at 0, which is also the value for the no-set row, so an unmatched id reports 0
        // with no row highlighted.
        int grant = 0;
        // Every title color is reset and every check mark hidden first, so after the branch below
        // at most one row looks selected.
        noSetTitle.setTextColor(context.getResources().getColor(R2.color.theme_color_painting_publish_level));
        openTitle.setTextColor(context.getResources().getColor(R2.color.theme_color_painting_publish_level));
        authorTitle.setTextColor(context.getResources().getColor(R2.color.theme_color_painting_publish_level));
        forbiddenTitle.setTextColor(context.getResources().getColor(R2.color.theme_color_painting_publish_level));
        allCheck.setVisibility(View.GONE);
        authorCheck.setVisibility(View.GONE);
        forbiddenCheck.setVisibility(View.GONE);
        noSetCheck.setVisibility(View.GONE);
        // Row to grant mapping: no-set 0, all 1, author 2, forbidden 3. The tapped title takes the
        // secondary theme color through ColorUtils.
        if (id == R2.id.grant_noset) {
            noSetCheck.setVisibility(View.VISIBLE);
            noSetTitle.setTextColor(ColorUtils.getColor(context, R2.color.theme_color_secondary));
        } else if (id == R2.id.grant_all) {
            allCheck.setVisibility(View.VISIBLE);
            openTitle.setTextColor(ColorUtils.getColor(context, R2.color.theme_color_secondary));
            grant = 1;
        } else if (id == R2.id.grant_author) {
            authorCheck.setVisibility(View.VISIBLE);
            authorTitle.setTextColor(ColorUtils.getColor(context, R2.color.theme_color_secondary));
            grant = 2;
        } else if (id == R2.id.grant_forbidden) {
            forbiddenCheck.setVisibility(View.VISIBLE);
            forbiddenTitle.setTextColor(ColorUtils.getColor(context, R2.color.theme_color_secondary));
            grant = 3;
        }
        if (listener != null) {
            listener.onGrantSelected(grant);
        }
        // dialog is assigned only in show().
        dialog.dismiss();
    }

    /**
     * Returns without showing when context or content view is null, or when context is an
     * AppCompatActivity that is finishing.
     */
    public void show() {
        if (context == null || contentView == null) {
            return;
        }
        if (context instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) context).isFinishing()) {
            return;
        }
        // Created on the first successful show() and reused, so the last highlighted row stays
        // visible on later shows.
        if (dialog == null) {
            dialog = new BottomSheetDialog(context);
            dialog.setContentView(contentView);
        }
        dialog.show();
    }
}
