/*
 * Shares a comment, together with the content it is attached to, through the app's share router.
 * shareComment reads the attachment from the comment context and picks a share type. It quotes the
 * comment as "//@author: text" and swaps in the vote text when the comment carries a matching
 * vote. It then packs everything into a Bundle and opens the share page. The outcome comes back
 * through a one-shot router URL, which maps the result code onto ShareCallback and then
 * unregisters itself.
 */
package com.bilibili.app.comm.comment2.attachment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class CommentShareHelper {
	public interface ShareCallback {
		void onSuccess();

		void onFailure(String errMessage);

		void onCancel();
	}

	/**
	 * Maps typeKey strings to share content types; the map is filled once in the static block.
	 */
	private static final Map<String, Integer> TYPE_CODES = new HashMap<>();

	/**
	 * Example: typeKey(1, 0) gives "1-0", while typeKey(5, -1) gives "5". Keys stored without a
	 * subtype therefore match only a negative subtype.
	 */
	private static String typeKey(int type, int subtype) {
		return subtype >= 0 ? String.format("%s-%s", type, subtype) : String.valueOf(type);
	}

	static {
		TYPE_CODES.put(typeKey(1, 0), 5);
		TYPE_CODES.put(typeKey(1, 1), 7);
		TYPE_CODES.put(String.valueOf(5), 1);
		TYPE_CODES.put(String.valueOf(11), 2);
		TYPE_CODES.put(String.valueOf(12), 6);
		TYPE_CODES.put(String.valueOf(14), 8);
		TYPE_CODES.put(String.valueOf(17), 11);
	}

	public static void shareComment(Context context,// 上下文
									CommentContext commentContext,// 评论上下文
									CommentItemViewModel model,// 评论ViewModel
									ShareCallback callback/*回调*/) {
		ShareContent content = commentContext.getAttachment();
		// 转发内容、评论内容不能为空
		String author = model.info.name.getValue();
		String commentText = model.state.message.get();
		// A missing attachment, author or text returns silently, and the callback is not called.
		if (content == null || TextUtils.isEmpty(author) || TextUtils.isEmpty(commentText)) {
			return;
		}
		// The cut to 200 chars happens before quoting, so the sent text can be longer by the
		// "//@author: " prefix.
		if (commentText.length() > 200) {
			commentText = commentText.substring(0, 200);
		}
		int shareType = -1;
		// A non-empty sketch forces type 12, whatever types the comment context holds.
		if (!TextUtils.isEmpty(content.getSketch())) {
			shareType = 12;
		} else {
			Integer type = TYPE_CODES.get(typeKey(commentContext.getType(), commentContext.getSourceType()));
			if (type != null) {
				shareType = type;
			}
		}
		// 转发类型不能为空
		if (shareType <= 0) {
			return;
		}
		long voteId = 0L;
		String voteText = formatQuotedReply(author, commentText);
		String voteExtras = null;
		// The vote is used only when three conditions hold: the id found in the quoted text equals
		// the model's vote id, that id is positive, and the vote has a title.
		long voteIdInComment = VoteUtils.extractVoteId(voteText);
		if (voteIdInComment == model.state.voteId && model.state.voteId > 0
				&& !TextUtils.isEmpty(model.state.voteTitle.get())) {
			voteId = model.state.voteId;
			String invText = VoteUtils.addInvisiblePrefix(model.state.voteTitle.get());
			// Extras are read from the text before the replacement below, and the length of the
			// prefixed title is passed in.
			voteExtras = VoteUtils.findVoteExtrasJson(voteText, invText.length());
			// quoteReplacement keeps any $ or \ in the title literal. Only the first match of the
			// vote pattern is replaced.
			voteText = voteText.replaceFirst(VoteUtils.getVotePatternSource(), Matcher.quoteReplacement(invText));
		}
		Map<String, Emote> emotes = model.state.emotes;
		String ext = null;
		// Extension JSON is built only when there is a vote or at least one emote. Otherwise null
		// goes into the bundle.
		if (voteId > 0 || !emotes.isEmpty()) {
			ext = buildExtensionJson(voteId, emotes);
		}
		Bundle bundle = new ShareExtraBuilder()
				.setContentId(content.getContentId())
				.setTitle(content.getTitle())
				.setContentType(shareType)
				.setContentUrl(content.getContentUrl())
				.setDescription(content.getDescription())
				.setCoverUrl(content.getCoverUrl())
				.setAuthorId(content.getAuthorId())
				.setAuthorName(content.getAuthorName())
				.setShowTitle(false)
				.sketch(content.getSketch())
				.setContentText(voteText)
				.setVoteExtras(voteExtras)
				.setExtraJson(ext)
				.setTimeout(30 * 1000)
				.build();
		// The current time in milliseconds makes each callback URL distinct between calls.
		String resultUrl = uniqueActionUrl("action://share/comment/result/");
		// The handler reads share_result: 1 means success, 2 means failure with share_message, and
		// any other value means cancel. It then releases the URL. Without extras no callback
		// fires, but the URL is still released.
		Router.getGlobal().register(resultUrl, r -> {
			Bundle extras = r.extras;
			if (extras != null) {
				int result = extras.getInt("share_result", 0);
				if (result == 1) {
					if (callback != null) {
						callback.onSuccess();
					}
				} else if (result == 2) {
					if (callback != null) {
						callback.onFailure(extras.getString("share_message"));
					}
				} else {
					if (callback != null) {
						callback.onCancel();
					}
				}
			}
			Router.getGlobal().release(resultUrl);
			return null;
		});
		// These two keys tell the share page which target to use and where to report the result.
		bundle.putString("arg_media", "biliDynamic");
		bundle.putString("arg_callback_url", resultUrl);
		Router.getGlobal().withContext(context)
				.withExtras(bundle)
				.open("action://share/bili-platform/");
	}

	private static String buildExtensionJson(long voteId, Map<String, Emote> emotes) {
		ShareExtension extension = new ShareExtension();
		extension.voteCfg = new ShareExtension.VoteConfig(voteId);
		extension.emotes = emotes;
		return JSON.toJSONString(extension);
	}

	private static String uniqueActionUrl(String base) {
		return base + System.currentTimeMillis();
	}

	private static String formatQuotedReply(String author, String commentText) {
		return String.format("//@%s: %s", author, commentText);
	}

	/**
	 * No-op callback for callers that ignore the outcome.
	 */
	public static class EmptyShareCallback implements ShareCallback {
		@Override
		public void onSuccess() {

		}

		@Override
		public void onFailure(String errMessage) {

		}

		@Override
		public void onCancel() {

		}
	}
}
