/*
 * Builds the content of the player info dialog as a table view. At the same time it fills the
 * shared static infoText with the same facts as "label:value" strings joined without any
 * separator. buildInfoView resets infoText and then picks a path: without media metadata it writes
 * plain rows for the player, the decoders and the danmaku engine; with metadata it hands off to
 * buildMetaView, which writes sectioned rows for the player, the media and each video and audio
 * stream. The addRow, addAltRow and addSection helpers each inflate one row layout into the table.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import app.player.AppResources14.Ids;
import app.player.AppResources14.Layouts;
import app.player.AppResources14.Strings;
import app.player.VideoInfo2;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;

public class PlayerInfoDialogs {
	/**
	 * Shared by all calls and overwritten by each buildInfoView call, so it holds only the text of
	 * the most recent dialog.
	 */
	public static StringBuilder infoText;

	public static View buildInfoView(Context context, VideoInfo2 videoInfo2, DanmakuInfo danmakuInfo){
		if(infoText != null){
			infoText.setLength(0);
		} else {
			infoText = new StringBuilder();
		}

		// The simple layout is used when any link to the metadata is missing; a null videoInfo2
		// still produces a dialog, which then shows only the danmaku engine row if one is given.
		if(videoInfo2 == null || videoInfo2.mediaInfo == null || videoInfo2.mediaInfo.mMeta == null) {
			View layout = LayoutInflater
					.from(context)
					.inflate(Layouts.bili_app_player_info_dialog, null);

			Resources resources = context.getResources();

			TableLayout dialogBody = (TableLayout) layout.findViewById(Ids.info_table);
			if(videoInfo2 != null){
			addRow(dialogBody, Strings.VideoView_resolution, videoInfo2.getResolutionText());
			infoText.append(resources.getString(Strings.VideoView_resolution))
			.append(":").append(videoInfo2.getResolutionText());

			addRow(dialogBody, Strings.VideoView_player, videoInfo2.getPlayerName());
			infoText.append(resources.getString(Strings.VideoView_player))
					.append(":").append(videoInfo2.getPlayerName());

			addRow(dialogBody, Strings.VideoView_video_decode, videoInfo2.getVideoDecoderInfo());
			infoText.append(resources.getString(Strings.VideoView_video_decode))
					.append(":").append(videoInfo2.getVideoDecoderInfo());

			addRow(dialogBody, Strings.VideoView_audio_decode, videoInfo2.getAudioDecoderInfo());
			infoText.append(resources.getString(Strings.VideoView_audio_decode))
					.append(":").append(videoInfo2.getAudioDecoderInfo());
			}

			if(danmakuInfo != null){
				addRow(dialogBody, Strings.DanmakuPlayer_danmaku_engine, danmakuInfo.getDisplayName());
				infoText.append(resources.getString(Strings.DanmakuPlayer_danmaku_engine))
						.append(":").append(danmakuInfo.getDisplayName());
			}

			return layout;
		} else{
			return buildMetaView(context, videoInfo2, danmakuInfo);
		}
	}

	/**
	 * Expects videoInfo2.mediaInfo.mMeta to be non-null and infoText to be already set up, as
	 * buildInfoView ensures before it calls this method.
	 */
	public static View buildMetaView(Context context, VideoInfo2 videoInfo2, DanmakuInfo danmakuInfo) {
		IjkMediaMeta mediaMeta = videoInfo2.mediaInfo.mMeta;
		Resources resources = context.getResources();

		View layout = LayoutInflater
				.from(context)
				.inflate(Layouts.bili_app_player_info_dialog, null);

		TableLayout dialogBody = (TableLayout) layout.findViewById(Ids.info_table);

		addSection(dialogBody, Strings.PlayerMeta_player);
		addAltRow(dialogBody, Strings.VideoView_resolution, videoInfo2.getResolutionText());
		infoText.append(resources.getString(Strings.VideoView_resolution))
				.append(":").append(videoInfo2.getResolutionText());

		addAltRow(dialogBody, Strings.VideoView_player, videoInfo2.getPlayerName());
		infoText.append(resources.getString(Strings.VideoView_player))
				.append(":").append(videoInfo2.getPlayerName());

		addAltRow(dialogBody, Strings.VideoView_video_decode, videoInfo2.getVideoDecoderInfo());
		infoText.append(resources.getString(Strings.VideoView_video_decode))
				.append(":").append(videoInfo2.getVideoDecoderInfo());

		addAltRow(dialogBody, Strings.VideoView_audio_decode, videoInfo2.getAudioDecoderInfo());
		infoText.append(resources.getString(Strings.VideoView_audio_decode))
				.append(":").append(videoInfo2.getAudioDecoderInfo());

		if(danmakuInfo != null){
			addAltRow(dialogBody, Strings.DanmakuPlayer_danmaku_engine, danmakuInfo.getDisplayName());
			infoText.append(resources.getString(Strings.DanmakuPlayer_danmaku_engine))
					.append(":").append(danmakuInfo.getDisplayName());
		}

		addSection(dialogBody, Strings.PlayerMeta_media);
		addAltRow(dialogBody, Strings.PlayerMeta_duration, mediaMeta.getDurationInline());
		infoText.append(resources.getString(Strings.PlayerMeta_duration))
				.append(":").append(mediaMeta.getDurationInline());

		IjkMediaMeta.IjkStreamMeta videoStream = mediaMeta.mVideoStream;
		IjkMediaFormat videoFormat = new IjkMediaFormat(videoStream);
		if (videoStream != null) {
			addSection(dialogBody,
					context.getString(Strings.PlayerMeta_stream_fmt1, videoStream.mIndex));
			infoText.append(context.getString(Strings.PlayerMeta_stream_fmt1, videoStream.mIndex));

			addAltRow(dialogBody, Strings.PlayerMeta_type,
					context.getString(Strings.PlayerMeta_video));
			infoText.append(resources.getString(Strings.PlayerMeta_type)).append(":")
					.append(context.getString(Strings.PlayerMeta_video));

			addAltRow(dialogBody, Strings.PlayerMeta_codec, videoStream.getCodecLongNameInline());
			infoText.append(resources.getString(Strings.PlayerMeta_codec)).append(":")
					.append(videoStream.getCodecLongNameInline());

			addAltRow(dialogBody,Strings.PlayerMeta_resolution, videoStream.getResolutionInline());
			infoText.append(resources.getString(Strings.PlayerMeta_resolution)).append(":")
					.append(videoStream.getResolutionInline());

			// The profile-level row and both bitrate rows are left out when the value is empty or
			// "N/A". The pixel-format and fps rows are always added, even when they are empty.
			String profileLevel = videoFormat.getString("ijk-profile-level-ui");
			if (!TextUtils.isEmpty(profileLevel) && TextUtils.equals(profileLevel, "N/A") != true) {
				addAltRow(dialogBody, Strings.PlayerMeta_profile_level, profileLevel);
				infoText.append(resources.getString(Strings.PlayerMeta_profile_level)).append(":")
						.append(profileLevel);
			}

			addAltRow(dialogBody, Strings.PlayerMeta_pixel_format,
					videoFormat.getString("ijk-pixel-format-ui"));
			infoText.append(resources.getString(Strings.PlayerMeta_pixel_format))
					.append(":").append(videoFormat.getString("ijk-pixel-format-ui"));

			addAltRow(dialogBody, Strings.PlayerMeta_fps, videoStream.getFpsInline());
			infoText.append(resources.getString(Strings.PlayerMeta_fps)).append(":")
					.append(videoStream.getFpsInline());

			String bitrate = videoStream.getBitrateInline();
			if (!TextUtils.isEmpty(bitrate) && TextUtils.equals(bitrate, "N/A") != true) {
				addAltRow(dialogBody, Strings.PlayerMeta_bitrate, bitrate);
				infoText.append(resources.getString(Strings.PlayerMeta_bitrate)).append(":")
						.append(bitrate);
			}
		}

		IjkMediaMeta.IjkStreamMeta audioStream = mediaMeta.mAudioStream;
		if (audioStream != null) {
			addSection(dialogBody,
					context.getString(Strings.PlayerMeta_stream_fmt1, audioStream.mIndex));
			infoText.append(context.getString(Strings.PlayerMeta_stream_fmt1, audioStream.mIndex));

			addAltRow(dialogBody, Strings.PlayerMeta_type,
					context.getString(Strings.PlayerMeta_audio));
			infoText.append(resources.getString(Strings.PlayerMeta_type)).append(":")
					.append(context.getString(Strings.PlayerMeta_audio));

			addAltRow(dialogBody, Strings.PlayerMeta_codec, audioStream.getCodecLongNameInline());
			infoText.append(resources.getString(Strings.PlayerMeta_codec)).append(":")
					.append(audioStream.getCodecLongNameInline());

			addAltRow(dialogBody, Strings.PlayerMeta_sample_rate, audioStream.getSampleRateInline());
			infoText.append(resources.getString(Strings.PlayerMeta_sample_rate)).append(":")
					.append(audioStream.getSampleRateInline());

			addAltRow(dialogBody, Strings.PlayerMeta_channel_layout,
					channelLayoutName(context, audioStream.mChannelLayout));
			infoText.append(resources.getString(Strings.PlayerMeta_channel_layout)).append(":")
					.append(channelLayoutName(context, audioStream.mChannelLayout));

			String bitrate = audioStream.getBitrateInline();
			if (!TextUtils.isEmpty(bitrate) && TextUtils.equals(bitrate, "N/A") != true) {
				addAltRow(dialogBody, Strings.PlayerMeta_bitrate, bitrate);
				infoText.append(resources.getString(Strings.PlayerMeta_bitrate)).append(":")
						.append(bitrate);
			}
		}

		return layout;
	}

	/**
	 * Only the listed layout masks have names. Any other value is shown as lower-case hex, for
	 * example 7 becomes "0x7".
	 */
	private static String channelLayoutName(Context context, long channelLayout) {
		if (channelLayout == 0x4)
			return context.getString(Strings.PlayerMeta_ch_mono);
		else if (channelLayout == 0x3)
			return context.getString(Strings.PlayerMeta_ch_stereo);
		else if (channelLayout == 0x60f)
			return context.getString(Strings.PlayerMeta_ch_5point1);
		else if (channelLayout == 0x3F)
			return context.getString(Strings.PlayerMeta_ch_5point1_back);
		else
			return String.format(Locale.US, "0x%x", channelLayout);
	}

	public static void addRow(TableLayout table, int keyId, String value) {
		addRow(table, table.getContext().getString(keyId), value);
	}

	/**
	 * An empty key or value leaves that text view as the layout inflated it; the row is inflated
	 * unattached and then added at the end of the table.
	 */
	public static void addRow(TableLayout table, String key, String value) {
		Context context = table.getContext();
		ViewGroup rowLayout = (ViewGroup) LayoutInflater
				.from(context)
				.inflate(Layouts.bili_app_player_info_dialog_row, table, false);

		if(!TextUtils.isEmpty(key)){
			TextView keyText = (TextView) rowLayout.findViewById(Ids.key);
			keyText.setText(key);
		}

		if(!TextUtils.isEmpty(value)){
			TextView valueText = (TextView) rowLayout.findViewById(Ids.value);
			valueText.setText(value);
		}

		table.addView(rowLayout);
	}

	public static void addAltRow(TableLayout table, int keyId, String value) {
		addAltRow(table, table.getContext().getString(keyId), value);
	}

	/**
	 * Works like addRow but uses the second row layout, which all the sectioned metadata rows use.
	 */
	public static void addAltRow(TableLayout table, String key, String value) {
		Context context = table.getContext();
		ViewGroup rowLayout = (ViewGroup) LayoutInflater
				.from(context)
				.inflate(Layouts.bili_app_player_info_dialog2_row, table, false);

		if(!TextUtils.isEmpty(key)){
			TextView keyText = (TextView) rowLayout.findViewById(Ids.key);
			keyText.setText(key);
		}

		if(!TextUtils.isEmpty(value)){
			TextView valueText = (TextView) rowLayout.findViewById(Ids.value);
			valueText.setText(value);
		}

		table.addView(rowLayout);
	}

	public static void addSection(TableLayout table, int titleId) {
		addSection(table, table.getContext().getString(titleId));
	}

	/**
	 * Inserts a heading row using the section layout; an empty title leaves the heading text as
	 * inflated.
	 */
	public static void addSection(TableLayout table, String title) {
		Context context = table.getContext();
		ViewGroup rowLayout = (ViewGroup) LayoutInflater
				.from(context)
				.inflate(Layouts.bili_app_player_info_dialog2_section, table, false);

		if(!TextUtils.isEmpty(title)){
			TextView keyText = (TextView) rowLayout.findViewById(Ids.title);
			keyText.setText(title);
		}

		table.addView(rowLayout);
	}
}
