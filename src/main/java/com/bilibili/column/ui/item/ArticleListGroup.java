/*
 * Shows article lists as a grid of rows inside contentLayout, with three cells per row, and has a
 * toggle that folds every row after the first. setData builds the rows and fills each cell through
 * bindArticle. When there are two or more rows, it shows the expand bar and fires the toggle once,
 * so the group starts folded to its first row. Each cell click reports upMid and opens the article
 * list screen. Rows are appended to whatever contentLayout already holds.
 */
package com.bilibili.column.ui.item;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ColumnResources;
import app.player.ColumnStatsReporter;

import com.bilibili.column.api.response.ArticleList;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.articlelist.ColumnArticleListActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ArticleListGroup extends RelativeLayout {

    private TextView countView;
    private ImageView arrowView;
    private View expandView;
    private LinearLayout contentLayout;
    /**
     * Author id sent with each cell's click report. It is read only when a cell is clicked, so it
     * just has to be set before then.
     */
    private long upMid;

    public ArticleListGroup(Context context) {
        super(context);
    }

    public ArticleListGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleListGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countView = (TextView) findViewById(ColumnResources.IdRes2.count_view);
        arrowView = (ImageView) findViewById(ColumnResources.IdRes2.arrow);
        expandView = findViewById(ColumnResources.IdRes2.expand);
        contentLayout = (LinearLayout) findViewById(ColumnResources.IdRes2.content_layout);
        countView.setOnClickListener(view -> {
            boolean isCollapsed = false;
            int count = contentLayout.getChildCount();
            // Fewer than two children means at most one row, so the click changes nothing.
            if (count >= 2) {
                // 展开 -> 收起
                // 收起 -> 展开
                isCollapsed = contentLayout.getChildAt(1).getVisibility() == VISIBLE;
                // isCollapsed is true when the second row is visible. That branch hides rows 1
                // onward and turns the arrow to -180; the other branch shows them and turns it
                // back to 0. Row 0 is never touched.
                if (isCollapsed) {
                    for (int i = 1; i < count; i++) {
                        contentLayout.getChildAt(i).setVisibility(GONE);
                    }
                    countView.setText(getResources().getString(ColumnResources.StringRes2.column_article_list_expand));
                    animateRotation(arrowView, -180);
                } else {
                    for (int i = 1; i < count; i++) {
                        contentLayout.getChildAt(i).setVisibility(VISIBLE);
                    }
                    countView.setText(getResources().getString(ColumnResources.StringRes2.column_article_list_collapse));
                    animateRotation(arrowView, 0);
                }
            }
        });
    }

    public void setUpMid(long upMid) {
        this.upMid = upMid;
    }

    public void setData(List<ArticleList> list) {
        int len = list.size();
        // The row count is the item count divided by three, rounded up. For example, 7 items give
        // 7 / 3 + 1 = 3 rows, 6 items give 2 rows, and an empty list gives 0 rows.
        int line = len % 3 == 0 ? len / 3 : len / 3 + 1;
        for (int i = 0; i < line; i++) {
            LinearLayout lineView = (LinearLayout) View.inflate(getContext(), ColumnResources.LayoutRes2.bili_column_layout_article_list_line, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A lone row gets 20dp above and below it. When there are several rows, each gets only
            // a 20dp top margin.
            if (line == 1) {
                params.setMargins(0, ColumnUtils.dpToPx(getContext(), 20), 0, ColumnUtils.dpToPx(getContext(), 20));
            } else {
                params.setMargins(0, ColumnUtils.dpToPx(getContext(), 20), 0, 0);
            }
            contentLayout.addView(lineView, params);
            for (int j = 0; j < 3; j++) {
                View view = View.inflate(getContext(), ColumnResources.LayoutRes2.bili_column_view_article_list, null);
                LinearLayout.LayoutParams itemParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemParms.weight = 1;
                lineView.addView(view, itemParms);
                // bind data
                if (i * 3 + j < list.size()) {
                    bindArticle(view, list.get(i * 3 + j));
                    view.setVisibility(VISIBLE);
                } else {// 最有一个空白title占位
                    view.setVisibility(INVISIBLE);

                }
            }
        }
        // With one row or none, the expand bar is hidden. Otherwise, the rows were just added
        // visible, so performClick takes the hiding branch, folds the grid and sets the expand
        // text.
        if (line < 2) {
            expandView.setVisibility(GONE);
        } else {
            expandView.setVisibility(VISIBLE);
            countView.performClick();
        }
    }

    /**
     * Fills one cell from an ArticleList and sets its click. The local countView here is the
     * cell's article count label, not the group's toggle.
     */
    private void bindArticle(View view, ArticleList list) {

        SimpleDraweeView coverView = (SimpleDraweeView) view.findViewById(ColumnResources.IdRes2.cover);
        TextView countView = (TextView) view.findViewById(ColumnResources.IdRes2.count);
        TextView titleView = (TextView) view.findViewById(ColumnResources.IdRes2.title);
        TextView timeView = (TextView) view.findViewById(ColumnResources.IdRes2.time);
        coverView.setImageURI(list.imageUrl);
        titleView.setText(list.name);
        countView.setText(getResources().getString(ColumnResources.StringRes2.column_article_count, list.articlesCount));
        // A publishTime of 0 shows the not-updated text. Any other value is multiplied by 1000 as
        // a long before formatting, so 1600000000 becomes 1600000000000.
        if (list.publishTime == 0) {
            timeView.setText(getResources().getString(ColumnResources.StringRes2.column_not_update));
        } else {
            timeView.setText(getResources().getString(ColumnResources.StringRes2.column_article_list_update_with_blank, ColumnUtils.formatNumberWithUnit(list.publishTime * 1000L)));
        }
        // The click first reports the list id with upMid. It then opens ColumnArticleListActivity
        // and passes the id as a string in the listId extra.
        view.setOnClickListener(view1 -> {
            ColumnStatsReporter.INSTANCE.reportSpaceContribution(view1.getContext(), "main.space-contribution.article.collection.click", upMid, list.id + "");
            Intent intent = new Intent(getContext(), ColumnArticleListActivity.class);
            intent.putExtra("listId", String.valueOf(list.id));
            getContext().startActivity(intent);
        });
    }

    /**
     * Rotates to an absolute angle over 200 ms, so repeated toggles flip between -180 and 0
     * instead of adding up. The end listener writes the target angle onto the view once the
     * animation ends.
     */
    private void animateRotation(final View target, int rotation) {
        target.animate()
                .rotation(rotation)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setRotation(rotation);
                    }
                })
                .start();

    }
}
