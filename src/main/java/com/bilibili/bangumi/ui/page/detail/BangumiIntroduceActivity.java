/*
 * Shows a season's introduction from a BangumiIntroduce passed in the launching intent under
 * "introduce_season", and closes at once when that extra is absent. Each section (names, release
 * time, tags, description, cast, staff) is hidden when its data is empty and filled otherwise.
 * Tapping a tag opens the category index.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.ResourceIds2;
import app.player.TimeFormatter2;

import com.bilibili.bangumi.data.page.introduce.entity.BiliBangumiTag;
import com.bilibili.bangumi.data.support.BiliBangumiSeason;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class BangumiIntroduceActivity extends BaseToolbarActivity {
    private BangumiIntroduce introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.layout.bangumi_activity_introduce);

        // Without the extra there is nothing to show, so the activity finishes before any view is
        // bound. bindContent therefore always sees a non-null introduce.
        introduce = getIntent().getParcelableExtra("introduce_season");
        if (introduce == null) {
            finish();
        } else {
            setTitle(introduce.title);
            setupToolbar();
            bindContent();
        }
    }

    private void bindContent() {

        TextView cn_name = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.chinese_name);
        TextView en_name = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.original_name);
        TextView pubTimeView = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.pub_time);

        TextView tag_title = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.tags_title);
        TagsView tag_content = (TagsView) BangumiHelper.findActivityView(this, ResourceIds2.id.tags_content);

        TextView desc_title = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.desc_title);
        TextView desc_content = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.desc_content);

        TextView cv_title = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.cv_title);
        TextView cv_content = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.cv_content);

        TextView staff_title = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.staff_title);
        TextView staff_content = (TextView) BangumiHelper.findActivityView(this, ResourceIds2.id.staff_content);

        cn_name.setText(introduce.title);
        cn_name.setVisibility(TextUtils.isEmpty(introduce.title) ? View.GONE : View.VISIBLE);

        // The format string is applied even when originalName is empty; in that case the row is
        // simply hidden.
        en_name.setText(getString(ResourceIds2.string.bangumi_introduce_name_original, introduce.originalName));
        en_name.setVisibility(TextUtils.isEmpty(introduce.originalName) ? View.GONE : View.VISIBLE);

        // A pubDate wins over the plain pubTimeText. The row is hidden only when neither gives any
        // text.
        String pubDateTime = null;
        if (introduce.pubDate != null) {
            pubDateTime = TimeFormatter2.formatWeekdayDate(introduce.pubDate);
        } else {
            pubDateTime = introduce.pubTimeText;
        }
        if (!TextUtils.isEmpty(pubDateTime)) {
            pubTimeView.setVisibility(View.VISIBLE);
            pubTimeView.setText(getString(ResourceIds2.string.bangumi_introduce_time, pubDateTime));
        } else {
            pubTimeView.setVisibility(View.GONE);
        }

        boolean showTags = introduce.tags != null && !introduce.tags.isEmpty();
        tag_title.setVisibility(showTags ? View.VISIBLE : View.GONE);
        tag_content.setVisibility(showTags ? View.VISIBLE : View.GONE);
        if (showTags) {
            // TagsView takes plain strings, so only each tag's mName is kept, in list order. A
            // tag's position here is the index onTagClicked uses to find it in introduce.tags.
            List<String> tags = new ArrayList<>();
            for (BiliBangumiTag tag : introduce.tags) {
                tags.add(tag.mName);
            }

            tag_content.setTagsAdapter(new TagsView.ObjectTagsAdapter(tags));
            tag_content.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
                @Override
                public void onTagSelected(TagsView parent, int position) {
                    onTagClicked(position, parent.getTagText(position).toString());
                }
            });
        }

        desc_title.setVisibility(TextUtils.isEmpty(introduce.description) ? View.GONE : View.VISIBLE);
        desc_content.setVisibility(TextUtils.isEmpty(introduce.description) ? View.GONE : View.VISIBLE);
        desc_content.setText(introduce.description);

        boolean showCast = introduce.actors != null && !introduce.actors.isEmpty();
        cv_title.setVisibility(showCast ? View.VISIBLE : View.GONE);
        cv_content.setVisibility(showCast ? View.VISIBLE : View.GONE);
        // With no cast the text is set to empty, so the hidden view holds no leftover lines.
        cv_content.setText(showCast ? buildCastText() : "");

        staff_title.setVisibility(TextUtils.isEmpty(introduce.staff) ? View.GONE : View.VISIBLE);
        staff_content.setVisibility(TextUtils.isEmpty(introduce.staff) ? View.GONE : View.VISIBLE);
        staff_content.setText(introduce.staff);
    }

    /**
     * Builds one line per actor: "role：actor", the role alone, the actor alone, or an empty line
     * when both are empty. The final trim strips the last newline and any blank lines at either
     * end. For example, (Hero, X) followed by (null, Y) gives "Hero：X\nY".
     */
    @NonNull
    private String buildCastText() {
        StringBuilder sb = new StringBuilder();
        for (BiliBangumiSeason.Actor actor : introduce.actors) {
            //角色：演员
            if (!TextUtils.isEmpty(actor.mRole)) {
                sb.append(actor.mRole);
                if (!TextUtils.isEmpty(actor.mActor)) {
                    sb.append("：").append(actor.mActor);
                }
                sb.append("\n");
            } else {
                if (!TextUtils.isEmpty(actor.mActor)) {
                    sb.append(actor.mActor);
                }
                sb.append("\n");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Ignores a null tag text or a position past the end of the tag list, then opens the category
     * index screen through BangumiRouter.
     */
    private void onTagClicked(int position, String tag) {
        if (tag == null || position >= introduce.tags.size()) {
            return;
        }
        BiliBangumiTag tageOb = introduce.tags.get(position);
        BangumiRouter.openCategoryIndex(this);

    }
}
