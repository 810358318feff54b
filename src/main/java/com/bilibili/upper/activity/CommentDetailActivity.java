package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;

import com.bilibili.upper.api.bean.UpperComment;

import app.player.CommentRouter;

/**
 * One comment on the uploader's manuscript, opened from the uploader's comment lists: the comment
 * pages' detail (its thread, from its root comment, at the comment itself).
 */
public class CommentDetailActivity extends com.bilibili.app.comm.comment2.comments.view.CommentDetailActivity {

    public static Intent createIntent(Context context, UpperComment comment) {
        return new Intent(context, CommentDetailActivity.class).putExtras(new CommentRouter.Builder()
                .setOid(comment.oid)
                .setType((int) comment.type)
                .setCommentId(comment.root == 0 ? comment.id : comment.root)
                .setAnchor(comment.id)
                .build());
    }
}
