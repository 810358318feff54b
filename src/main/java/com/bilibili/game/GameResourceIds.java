/*
 * Re-exposes Android resource ids from the generated R class through two nested holders.
 * GameStringIds copies string ids and GameDrawableIds copies drawable ids, and each field holds
 * the same int as the R field it is set from. R is used without an import, so it resolves to a
 * class named R in this same package, and each entry compiles only while a resource of that type
 * and name exists. There is no logic, no shared mutable state and no required call order: a caller
 * reads a constant and passes it to whatever Android API takes a resource id. Fields are grouped
 * loosely by name prefix, and one prefix family can recur in several separate blocks.
 */
package com.bilibili.game;

/**
 * GameResourceIds declares no fields or methods of its own and only encloses the two holders.
 * Being final, it cannot be subclassed. Java still gives it an implicit public no-argument
 * constructor, so an instance can be created, but that instance would carry no state; the class is
 * meant for static access such as GameResourceIds.GameStringIds.app_name.
 */
public final class GameResourceIds {

	/**
	 * Whether these fields are compile-time constants depends on R. If each R.string field read
	 * here is itself a static final int with a constant value, every copy becomes a constant
	 * variable: the Java compiler inlines it at use sites, and it can serve as a switch case
	 * label. If not, each value is read once when GameStringIds is first initialized, and a switch
	 * using these names as case labels will not compile. In both cases the runtime value equals
	 * the R field's value.
	 */
	public static final class GameStringIds {
		//game_detail
		public static final int app_name = R.string.app_name;
		/**
		 * The game_status_text_ family opens the holder, with game_menu_delete_apk placed among
		 * its members. Each name needs a matching string resource. Removing or renaming a resource
		 * turns its line here into a compile error, so a resource cleanup has to update this
		 * holder in the same change.
		 */
		public static final int game_status_text_downbloaded=R.string.game_status_text_downbloaded;
		public static final int game_status_text_downloading=R.string.game_status_text_downloading;
		public static final int game_status_text_installed=R.string.game_status_text_installed;
		public static final int game_status_text_installing=R.string.game_status_text_installing;
		/**
		 * game_menu_delete_apk sits inside the status block but uses a different prefix. Placement
		 * carries no meaning, because no field here reads another field. Moving it, or any other
		 * line, leaves every value unchanged.
		 */
		public static final int game_menu_delete_apk=R.string.game_menu_delete_apk;
		public static final int game_status_text_normal=R.string.game_status_text_normal;
		public static final int game_status_text_pause=R.string.game_status_text_pause;
		public static final int game_status_text_pausing=R.string.game_status_text_pausing;
		public static final int game_status_text_start=R.string.game_status_text_start;
		/**
		 * Each status name is a separate constant. A caller that maps a download or install state
		 * to one of these texts has to choose the field itself, since this holder offers no lookup
		 * from a state value to an id.
		 */
		public static final int game_status_text_waitting=R.string.game_status_text_waitting;
		public static final int game_status_text_error=R.string.game_status_text_error;
		public static final int game_status_text_checking=R.string.game_status_text_checking;
		//------------------------------------------------------------------------------------------------------

		// ------------------------------------------------------------------------------------------------------
		// game_download
		// ------------------------------------------------------------------------------------------------------

		public static final int game_download_cancel = R.string.game_download_cancel;
		/**
		 * The download entries mix several prefixes: game_download_, game_downloadmsg_,
		 * game_downloadstate_, plus the stray game_menu_web_home. Declaration order is free,
		 * because each initializer reads only R and none reads another field of this class. A new
		 * entry can therefore go anywhere in the holder without changing existing values.
		 */
		public static final int game_download_wait = R.string.game_download_wait;
		public static final int game_download_service = R.string.game_download_service;
		public static final int game_download_open_hint = R.string.game_download_open_hint;
		public static final int game_download_open_1 = R.string.game_download_open_1;
		public static final int game_download_open_2 = R.string.game_download_open_2;
		public static final int game_download_finish = R.string.game_download_finish;
		public static final int game_download_download_link_error = R.string.game_download_download_link_error;
		public static final int game_download_secondary_unwriteable = R.string.game_download_secondary_unwriteable;
		/**
		 * game_menu_web_home uses the game_menu_ prefix of the earlier delete entry but sits among
		 * download strings. A search by prefix, rather than by block, is the reliable way to find
		 * every menu id.
		 */
		public static final int game_menu_web_home = R.string.game_menu_web_home;
		public static final int game_download_download_link_copy = R.string.game_download_download_link_copy;
		/**
		 * game_download_cancel, near the top of this block, and game_download_download_cancel here
		 * are two fields reading two different R ids. Swapping one for the other at a call site
		 * changes which string resource is loaded.
		 */
		public static final int game_download_download_cancel = R.string.game_download_download_cancel;
		public static final int game_download_check = R.string.game_download_check;
		public static final int game_download_enqueue = R.string.game_download_enqueue;
		public static final int game_download_remove = R.string.game_download_remove;
		public static final int game_download_no_entries = R.string.game_download_no_entries;
		public static final int game_download_no_search_entries = R.string.game_download_no_search_entries;
		public static final int game_download_thirdparty_downloader_not_found = R.string.game_download_thirdparty_downloader_not_found;
		/**
		 * game_download_tips_free_data has two suffixed siblings, _unicom and _telecom, each a
		 * distinct resource id. Nothing here maps a suffix to an id, so a caller choosing among
		 * the three must name the field directly. Adding another variant means adding both a field
		 * and a string resource.
		 */
		public static final int game_download_tips_free_data = R.string.game_download_tips_free_data;
		public static final int game_download_tips_free_data_unicom = R.string.game_download_tips_free_data_unicom;
		public static final int game_download_tips_free_data_telecom = R.string.game_download_tips_free_data_telecom;
		public static final int game_download_please_connect_network = R.string.game_download_please_connect_network;
		public static final int game_download_want_to_download = R.string.game_download_want_to_download;
		/**
		 * game_download_gprs_message and its _unicom sibling follow the same pattern as the
		 * free-data tips: separate ids with no relation between them in code.
		 * game_download_gprs_warning, lower in the block, is a third independent id under the same
		 * gprs wording.
		 */
		public static final int game_download_gprs_message = R.string.game_download_gprs_message;
		public static final int game_download_gprs_unicom_message = R.string.game_download_gprs_unicom_message;
		public static final int game_download_not_to_download = R.string.game_download_not_to_download;
		public static final int game_download_no_connecting_warning = R.string.game_download_no_connecting_warning;
		/**
		 * The two game_downloadmsg_ entries are the only fields with that prefix.
		 */
		public static final int game_downloadmsg_confirm_remove = R.string.game_downloadmsg_confirm_remove;
		/**
		 * Only the id is stored here. Whether the string behind it takes format arguments, and how
		 * many, is decided by the string resource. A caller that formats this text must match that
		 * resource, because nothing in this holder enforces the argument count.
		 */
		public static final int game_downloadmsg_confirm_remove_selected_fmt1_videos = R.string.game_downloadmsg_confirm_remove_selected_fmt1_videos;
		/**
		 * These game_downloadstate_ entries are the first of three separate blocks with that
		 * prefix. More follow after the install-delete block (downloaded) and after the apk error
		 * block (installed, in_queue, will_stop, stopped). Code that covers every state must look
		 * across all three blocks.
		 */
		public static final int game_downloadstate_completed = R.string.game_downloadstate_completed;
		public static final int game_downloadstate_destroyed = R.string.game_downloadstate_destroyed;
		public static final int game_downloadstate_downloading = R.string.game_downloadstate_downloading;
		public static final int game_downloadstate_none = R.string.game_downloadstate_none;
		public static final int game_downloadstate_removing = R.string.game_downloadstate_removing;
		public static final int game_download_gprs_warning = R.string.game_download_gprs_warning;
		public static final int game_downloadstate_preparing = R.string.game_downloadstate_preparing;

		/**
		 * game_detail_text_downloading stands apart from game_status_text_downloading and
		 * game_downloadstate_downloading. The three are distinct fields reading distinct R ids, so
		 * pointing one call site at a different one changes only that call site's text.
		 */
		public static final int game_detail_text_downloading = R.string.game_detail_text_downloading;

		// ------------------------------------------------------------------
		// 下载错误提示
		public static final int game_downloaderr_full_hd_not_login = R.string.game_downloaderr_full_hd_not_login;
		/**
		 * The game_downloaderr_ ids start here and continue in two later blocks: one with unknown
		 * and network_read_error_time_out, and one with the local_apk_, local_storage_access_,
		 * local_not_enough_space, local_io and local_url entries. Code that maps an error
		 * condition to a message must consult all of them. The split is textual only, since every
		 * entry is an independent constant.
		 */
		public static final int game_downloaderr_network_read_error = R.string.game_downloaderr_network_read_error;
		public static final int game_downloaderr_video_resolve_error = R.string.game_downloaderr_video_resolve_error;
		public static final int game_downloaderr_video_server_connect_error = R.string.game_downloaderr_video_server_connect_error;
		public static final int game_downloaderr_video_server_connect_time_out = R.string.game_downloaderr_video_server_connect_time_out;
		public static final int game_downloaderr_video_stream_adjust_error = R.string.game_downloaderr_video_stream_adjust_error;
		public static final int game_downloaderr_video_server_http_error = R.string.game_downloaderr_video_server_http_error;
		public static final int game_downloaderr_local_invalid_context = R.string.game_downloaderr_local_invalid_context;
		/**
		 * failed_to_save_task has two suffixed variants here (_due_to_json and _due_to_ro), and
		 * failed_to_save_index has one (_due_to_json). Each variant is its own id. Code that falls
		 * back from a specific message to the general one must name both fields, because nothing
		 * here links a variant to its base.
		 */
		public static final int game_downloaderr_local_failed_to_save_task_due_to_json = R.string.game_downloaderr_local_failed_to_save_task_due_to_json;
		public static final int game_downloaderr_local_failed_to_save_task_due_to_ro = R.string.game_downloaderr_local_failed_to_save_task_due_to_ro;
		public static final int game_downloaderr_local_failed_to_save_task = R.string.game_downloaderr_local_failed_to_save_task;
		public static final int game_downloaderr_local_failed_to_save_index = R.string.game_downloaderr_local_failed_to_save_index;
		public static final int game_downloaderr_local_failed_to_save_index_due_to_json = R.string.game_downloaderr_local_failed_to_save_index_due_to_json;
		/**
		 * The two local_resume_ entries, length and channel, are separate ids with no shared
		 * parent constant, unlike the save-task entries that also have a plain base name.
		 */
		public static final int game_downloaderr_local_resume_length = R.string.game_downloaderr_local_resume_length;
		public static final int game_downloaderr_local_resume_channel = R.string.game_downloaderr_local_resume_channel;
		public static final int game_downloaderr_local_failed_to_mkdir = R.string.game_downloaderr_local_failed_to_mkdir;
		public static final int game_downloaderr_local_storage_remove_failed = R.string.game_downloaderr_local_storage_remove_failed;
		public static final int game_downloaderr_local_file_missing = R.string.game_downloaderr_local_file_missing;
		public static final int game_downloaderr_local_unknown_typetag = R.string.game_downloaderr_local_unknown_typetag;
		/**
		 * game_downloaderr_none is still an ordinary resource id taken from R, and Android never
		 * generates zero as a resource id. So it cannot double as a zero or "no id" marker; a
		 * caller that means "show nothing" needs its own sentinel instead of comparing against
		 * this field.
		 */
		public static final int game_downloaderr_none = R.string.game_downloaderr_none;
		public static final int game_downloaderr_danmaku_download_error = R.string.game_downloaderr_danmaku_download_error;
		/**
		 * game_downloaderr_error_tips and game_downloaderr_download_error are two more general
		 * error ids, independent of the specific local_ and video_ entries around them.
		 */
		public static final int game_downloaderr_error_tips = R.string.game_downloaderr_error_tips;
		public static final int game_downloaderr_local_internal_error = R.string.game_downloaderr_local_internal_error;
		public static final int game_downloaderr_metered_network = R.string.game_downloaderr_metered_network;
		/**
		 * The invalid_content_length and invalid_content_range entries are independent of one
		 * another, like every other error id here.
		 */
		public static final int game_downloaderr_invalid_content_length = R.string.game_downloaderr_invalid_content_length;
		public static final int game_downloaderr_invalid_content_range = R.string.game_downloaderr_invalid_content_range;
		public static final int game_downloaderr_download_error = R.string.game_downloaderr_download_error;
		public static final int game_downloaderr_local_unknown_from = R.string.game_downloaderr_local_unknown_from;
		// --------------------------------------------------------------------------------------------
		// 安装删除
		public static final int game_install_delete_failed = R.string.game_install_delete_failed;
		/**
		 * The game_install_delete_ family has five entries: success, failed, and three others
		 * named pausing, instailling and downloading. There is no enum tying them together. A new
		 * case needs a new field here and a matching string resource, and any caller that picks
		 * among them must be updated by hand.
		 */
		public static final int game_install_delete_success = R.string.game_install_delete_success;
		public static final int game_install_delete_pausing = R.string.game_install_delete_pausing;
		public static final int game_install_delete_instailling = R.string.game_install_delete_instailling;
		public static final int game_install_delete_downloading = R.string.game_install_delete_downloading;



		/**
		 * game_downloaderr_unknown is split off from the main error block. It belongs to the same
		 * prefix family, so code listing every download error id has to include it.
		 */
		public static final int game_downloaderr_unknown = R.string.game_downloaderr_unknown;

		/**
		 * game_downloadstate_downloaded is the second scattered game_downloadstate_ entry. It is a
		 * distinct id from game_downloadstate_completed in the earlier block.
		 */
		public static final int game_downloadstate_downloaded = R.string.game_downloadstate_downloaded;

		/**
		 * The game_storage_authorization_ family has six entries: error, error_tips, path_error,
		 * guide_title, guide_content and success. They are independent ids, so code showing a
		 * guide title and its content must load each one separately.
		 */
		public static final int game_storage_authorization_error = R.string.game_storage_authorization_error;
		public static final int game_storage_authorization_error_tips = R.string.game_storage_authorization_error_tips;
		public static final int game_storage_authorization_path_error = R.string.game_storage_authorization_path_error;
		public static final int game_storage_authorization_guide_title = R.string.game_storage_authorization_guide_title;
		public static final int game_storage_authorization_guide_content = R.string.game_storage_authorization_guide_content;
		public static final int game_storage_authorization_success = R.string.game_storage_authorization_success;
		/**
		 * game_downloaderr_network_read_error_time_out shares its start with
		 * game_downloaderr_network_read_error in the main error block, but reads a different R id.
		 * Choosing between them is up to the caller.
		 */
		public static final int game_downloaderr_network_read_error_time_out = R.string.game_downloaderr_network_read_error_time_out;
		/**
		 * game_download_pause and game_download_start are distinct from game_status_text_pause and
		 * game_status_text_start near the top. Each pair reads different R ids, so which one a
		 * caller uses decides which string is loaded.
		 */
		public static final int game_download_pause = R.string.game_download_pause;
		public static final int game_download_start = R.string.game_download_start;

		//------------------------------------------------------------------

		public static final int game_downloaderr_local_apk_verify_error = R.string.game_downloaderr_local_apk_verify_error;
		/**
		 * This block holds more game_downloaderr_local_ ids whose names cover the downloaded
		 * package's verify result, package name and version code, plus storage access, space,
		 * file, io and url cases. Like the rest, each is a bare int with no link to the condition
		 * it names.
		 */
		public static final int game_downloaderr_local_apk_pkg_name_error = R.string.game_downloaderr_local_apk_pkg_name_error;
		public static final int game_downloaderr_local_apk_version_code_error = R.string.game_downloaderr_local_apk_version_code_error;
		public static final int game_downloaderr_local_storage_access_error = R.string.game_downloaderr_local_storage_access_error;
		public static final int game_downloaderr_local_not_enough_space = R.string.game_downloaderr_local_not_enough_space;
		public static final int game_downloaderr_local_apk_file_error = R.string.game_downloaderr_local_apk_file_error;
		public static final int game_downloaderr_local_io_error = R.string.game_downloaderr_local_io_error;
		/**
		 * game_downloaderr_local_url_invalid ends the error ids in this holder. A new error
		 * message can be added anywhere, but keeping it next to its prefix family makes prefix
		 * searches find it.
		 */
		public static final int game_downloaderr_local_url_invalid = R.string.game_downloaderr_local_url_invalid;


		/**
		 * These last four game_downloadstate_ entries (installed, in_queue, will_stop, stopped)
		 * finish the family that began in the download block.
		 */
		public static final int game_downloadstate_installed = R.string.game_downloadstate_installed;
		public static final int game_downloadstate_in_queue = R.string.game_downloadstate_in_queue;
		public static final int game_downloadstate_will_stop = R.string.game_downloadstate_will_stop;
		public static final int game_downloadstate_stopped = R.string.game_downloadstate_stopped;

		//------------------------------------------------------------------

		public static final int br_action_done = R.string.br_action_done;
		/**
		 * The br_ family is a separate set of string ids in the same holder. Like every other
		 * entry, each must match a string resource reachable through this package's R. Removing
		 * the resource breaks compilation here before any runtime lookup.
		 */
		public static final int br_ad = R.string.br_ad;
		public static final int br_attention_action = R.string.br_attention_action;
		public static final int br_attention_followed = R.string.br_attention_followed;
		public static final int br_attention_num_limit = R.string.br_attention_num_limit;
		/**
		 * br_auth_status_error_toast and the other br_ entries are plain ids. How a caller
		 * displays the text is entirely up to the caller.
		 */
		public static final int br_auth_status_error_toast = R.string.br_auth_status_error_toast;
		public static final int br_bb_i_know = R.string.br_bb_i_know;
		public static final int br_bili_share_sdk_share_failed = R.string.br_bili_share_sdk_share_failed;
		public static final int br_bili_share_sdk_share_success = R.string.br_bili_share_sdk_share_success;
		public static final int br_bind_phone = R.string.br_bind_phone;
		/**
		 * br_cancel, br_confirm and br_ensure are three independent ids, as are br_failure and
		 * br_success further down. Replacing one with another at a call site silently changes the
		 * loaded string, because the compiler sees only ints.
		 */
		public static final int br_cancel = R.string.br_cancel;
		public static final int br_cancel_all_select = R.string.br_cancel_all_select;
		public static final int br_confirm = R.string.br_confirm;
		public static final int br_delete = R.string.br_delete;
		public static final int br_dialog_logout_cancel = R.string.br_dialog_logout_cancel;
		public static final int br_edit = R.string.br_edit;
		public static final int br_ensure = R.string.br_ensure;
		/**
		 * Like the game_download fmt1 entry, br_error_code_format, and br_video_create_fmt further
		 * down, store only an id. Any placeholders are defined in the string resource, and a
		 * caller formatting the text must supply arguments that match it.
		 */
		public static final int br_error_code_format = R.string.br_error_code_format;
		public static final int br_failure = R.string.br_failure;
		public static final int br_group_image_compress = R.string.br_group_image_compress;
		public static final int br_group_image_compress_fail = R.string.br_group_image_compress_fail;
		public static final int br_handle_loading = R.string.br_handle_loading;
		public static final int br_images_empty = R.string.br_images_empty;
		public static final int br_live_status_offline = R.string.br_live_status_offline;
		public static final int br_live_status_online = R.string.br_live_status_online;
		/**
		 * br_load_failed and br_load_failed_with_click are separate ids, and so are br_loading and
		 * br_loading_style_v2 just after. Choosing a variant means naming its field.
		 */
		public static final int br_load_failed = R.string.br_load_failed;
		public static final int br_load_failed_with_click = R.string.br_load_failed_with_click;
		public static final int br_loading = R.string.br_loading;
		public static final int br_loading_style_v2 = R.string.br_loading_style_v2;
		public static final int br_login = R.string.br_login;
		public static final int br_login_pls = R.string.br_login_pls;
		public static final int br_logout = R.string.br_logout;
		public static final int br_msg_save_img_sdcard_permission_denied = R.string.br_msg_save_img_sdcard_permission_denied;
		public static final int br_nav_answer = R.string.br_nav_answer;
		/**
		 * br_network_error, br_network_unavailable and br_no_network are three distinct ids, so
		 * each call site decides which of the three strings it loads.
		 */
		public static final int br_network_error = R.string.br_network_error;
		public static final int br_network_unavailable = R.string.br_network_unavailable;
		public static final int br_next_step = R.string.br_next_step;
		public static final int br_no_data_tips = R.string.br_no_data_tips;
		public static final int br_no_network = R.string.br_no_network;
		public static final int br_open_with_browser = R.string.br_open_with_browser;
		public static final int br_pls_try_later = R.string.br_pls_try_later;
		public static final int br_posting = R.string.br_posting;
		public static final int br_refresh = R.string.br_refresh;
		public static final int br_reload = R.string.br_reload;
		public static final int br_select_all = R.string.br_select_all;
		public static final int br_submitting = R.string.br_submitting;
		public static final int br_success = R.string.br_success;
		public static final int br_tips_load_error = R.string.br_tips_load_error;
		public static final int br_verifying = R.string.br_verifying;
		public static final int br_video_create_fmt = R.string.br_video_create_fmt;
		/**
		 * br_view_collapse, br_view_expand and br_view_more are independent ids. A toggle
		 * switching between them has to name both fields.
		 */
		public static final int br_view_collapse = R.string.br_view_collapse;
		public static final int br_view_expand = R.string.br_view_expand;
		public static final int br_view_more = R.string.br_view_more;
		public static final int br_vip_is_banned = R.string.br_vip_is_banned;
		/**
		 * br_webview_warning closes GameStringIds. The holder ends here with no other members or
		 * initialization logic.
		 */
		public static final int br_webview_warning = R.string.br_webview_warning;

	}

	/**
	 * GameDrawableIds follows the same pattern as GameStringIds but reads only from R.drawable,
	 * while GameStringIds reads only from R.string. Both kinds of id are plain ints, so the
	 * compiler cannot stop a drawable id from going to a string lookup. Only the holder name tells
	 * a caller which kind of lookup an int suits. The same rule on compile-time constants applies:
	 * these inline only if the R.drawable fields are themselves constant.
	 */
	public static final class GameDrawableIds {
		/**
		 * ic_notify_msg stands alone at the top. Like every entry, it compiles only while a
		 * drawable resource of that name exists.
		 */
		public static final int ic_notify_msg = R.drawable.ic_notify_msg;


		public static final int selector_tab_solid_pink_trans = R.drawable.selector_tab_solid_pink_trans;
		/**
		 * animationlist_progress_indeterminate_horizontal, layerlist_progress_horizontal and the
		 * progress_ entries nearby are independent drawable ids. Nothing in this holder records
		 * that one drawable is made from the others.
		 */
		public static final int animationlist_progress_indeterminate_horizontal = R.drawable.animationlist_progress_indeterminate_horizontal;
		public static final int selector_quality_stroke_pink = R.drawable.selector_quality_stroke_pink;
		/**
		 * progress_bg and progress_secondary sit here, while progress_primary appears lower down.
		 * Code needing all three must name each one.
		 */
		public static final int progress_bg = R.drawable.progress_bg;
		public static final int progress_secondary = R.drawable.progress_secondary;
		public static final int layerlist_progress_horizontal = R.drawable.layerlist_progress_horizontal;
		public static final int shape_line_thinnest_dash_gray = R.drawable.shape_line_thinnest_dash_gray;
		public static final int selector_button_preference = R.drawable.selector_button_preference;
		public static final int selector_radiobutton_preference_tint = R.drawable.selector_radiobutton_preference_tint;
		public static final int selector_button_solid_gray = R.drawable.selector_button_solid_gray;
		public static final int selector_button_solid_pink_disable_gray = R.drawable.selector_button_solid_pink_disable_gray;
		public static final int selector_button_alterdialog_text_pink = R.drawable.selector_button_alterdialog_text_pink;
		public static final int selector_button_solid_white_stroke_gray = R.drawable.selector_button_solid_white_stroke_gray;
		public static final int ic_warnning_gray = R.drawable.ic_warnning_gray;
		public static final int selector_button_stroke_pink = R.drawable.selector_button_stroke_pink;
		public static final int selector_checkbox = R.drawable.selector_checkbox;
		public static final int img_holder_error_style1 = R.drawable.img_holder_error_style1;
		/**
		 * progressbar_indeterminate1 through progressbar_indeterminate8 are eight separate fields.
		 * Nothing makes their ids consecutive, so code stepping through them has to list the
		 * fields rather than add an offset to the first.
		 */
		public static final int progressbar_indeterminate1 = R.drawable.progressbar_indeterminate1;
		public static final int progressbar_indeterminate2 = R.drawable.progressbar_indeterminate2;
		public static final int progressbar_indeterminate3 = R.drawable.progressbar_indeterminate3;
		public static final int progressbar_indeterminate4 = R.drawable.progressbar_indeterminate4;
		public static final int progressbar_indeterminate5 = R.drawable.progressbar_indeterminate5;
		public static final int progressbar_indeterminate6 = R.drawable.progressbar_indeterminate6;
		public static final int progressbar_indeterminate7 = R.drawable.progressbar_indeterminate7;
		public static final int progressbar_indeterminate8 = R.drawable.progressbar_indeterminate8;
		/**
		 * progress_primary completes the progress_ names begun above, out of order with them.
		 * Order has no effect on values.
		 */
		public static final int progress_primary = R.drawable.progress_primary;
		public static final int layerlist_rectangle_bottom_solid_gray = R.drawable.layerlist_rectangle_bottom_solid_gray;
		public static final int shadow_top_dig = R.drawable.shadow_top_dig;
		public static final int img_search_empty_tip = R.drawable.img_search_empty_tip;
		public static final int selector_tab_text_pink2 = R.drawable.selector_tab_text_pink2;
		public static final int img_album_checked_anchor = R.drawable.img_album_checked_anchor;
		public static final int img_album_checked_false = R.drawable.img_album_checked_false;
		public static final int ic_filter_gray_light = R.drawable.ic_filter_gray_light;
		public static final int ic_add_gray = R.drawable.ic_add_gray;
		public static final int img_painting_upload = R.drawable.img_painting_upload;
		public static final int img_tip_gprs_upload = R.drawable.img_tip_gprs_upload;
		public static final int ic_addpic = R.drawable.ic_addpic;
		public static final int ic_more_gray = R.drawable.ic_more_gray;
		public static final int ic_close_gray = R.drawable.ic_close_gray;
		public static final int ic_more_gray_v2 = R.drawable.ic_more_gray_v2;
		public static final int img_bg_menu_mask_common = R.drawable.img_bg_menu_mask_common;
		public static final int ic_toolbar_menu_search = R.drawable.ic_toolbar_menu_search;
		public static final int ic_arrow_back_black = R.drawable.ic_arrow_back_black;
		/**
		 * ic_compoundbutton_selected_ and _unselected_ each come in style1, style2 and style3. A
		 * caller that picks a style must pick the matching selected and unselected fields
		 * together, since no shared index links them.
		 */
		public static final int ic_compoundbutton_selected_style1 = R.drawable.ic_compoundbutton_selected_style1;
		public static final int ic_compoundbutton_selected_style2 = R.drawable.ic_compoundbutton_selected_style2;
		public static final int ic_compoundbutton_selected_style3 = R.drawable.ic_compoundbutton_selected_style3;
		public static final int ic_compoundbutton_unselected_style1 = R.drawable.ic_compoundbutton_unselected_style1;
		public static final int ic_compoundbutton_unselected_style2 = R.drawable.ic_compoundbutton_unselected_style2;
		public static final int ic_compoundbutton_unselected_style3 = R.drawable.ic_compoundbutton_unselected_style3;
		public static final int ic_card_bg_corner_medium = R.drawable.ic_card_bg_corner_medium;
		/**
		 * The img_holder_ drawables use the same style numbering: empty has style1 to 3, error has
		 * style1 (declared earlier) through style3, and forbid and loading only have style1. A
		 * style number with no field here, such as a loading style2, does not exist in this
		 * holder.
		 */
		public static final int img_holder_empty_style1 = R.drawable.img_holder_empty_style1;
		public static final int img_holder_empty_style2 = R.drawable.img_holder_empty_style2;
		public static final int img_holder_empty_style3 = R.drawable.img_holder_empty_style3;
		public static final int img_holder_error_style2 = R.drawable.img_holder_error_style2;
		public static final int img_holder_error_style3 = R.drawable.img_holder_error_style3;
		public static final int img_holder_forbid_style1 = R.drawable.img_holder_forbid_style1;
		public static final int img_holder_loading_style1 = R.drawable.img_holder_loading_style1;
		public static final int img_holder_pay_success = R.drawable.img_holder_pay_success;
		public static final int img_holder_search_failed = R.drawable.img_holder_search_failed;
		public static final int selector_button_gray_stroke_bg = R.drawable.selector_button_gray_stroke_bg;
		public static final int ic_tick_white_style1 = R.drawable.ic_tick_white_style1;
		/**
		 * img_painting_compoundbutton_selected_style1 is a separate drawable from
		 * ic_compoundbutton_selected_style1. They share a suffix but not an id.
		 */
		public static final int img_painting_compoundbutton_selected_style1 = R.drawable.img_painting_compoundbutton_selected_style1;
		public static final int ic_gallery = R.drawable.ic_gallery;
		public static final int ic_emoji = R.drawable.ic_emoji;
		public static final int img_painting_media_cancel = R.drawable.img_painting_media_cancel;
		public static final int img_painting_album_arrow = R.drawable.img_painting_album_arrow;
		public static final int selector_textview_gray_round = R.drawable.selector_textview_gray_round;

		/**
		 * ic_ab_back_mtrl_am_alpha is one more drawable id copied from R like the rest.
		 */
		public static final int ic_ab_back_mtrl_am_alpha=R.drawable.ic_ab_back_mtrl_am_alpha;
		/**
		 * anim_search_loading and the search_loading_0 and search_loading_1 entries below are
		 * independent ids. This class does not record any link between them.
		 */
		public static final int anim_search_loading = R.drawable.anim_search_loading;
		public static final int music_bg_album_small = R.drawable.music_bg_album_small;
		public static final int music_icon_headset = R.drawable.music_icon_headset;
		/**
		 * search_loading_0 and search_loading_1 are numbered from zero, unlike
		 * progressbar_indeterminate, which starts at one. Code that builds names or walks these
		 * fields must follow each family's own numbering.
		 */
		public static final int search_loading_0 = R.drawable.search_loading_0;
		public static final int search_loading_1 = R.drawable.search_loading_1;



		/**
		 * ic_bangumi_index_sort_up and ic_bangumi_index_sort_down form a pair. Code that toggles
		 * sort direction must name both fields, because nothing relates one id to the other.
		 */
		public static final int ic_bangumi_index_sort_up = R.drawable.ic_bangumi_index_sort_up;
		public static final int ic_bangumi_index_sort_down = R.drawable.ic_bangumi_index_sort_down;
		public static final int ic_shrink = R.drawable.ic_shrink;

		/**
		 * bili_default_image_tv has two suffixed variants, _12_16 and _16_10. The digits are part
		 * of the resource names only; the ints here carry no size data, so code choosing a variant
		 * by shape must pick the field itself.
		 */
		public static final int bili_default_image_tv = R.drawable.bili_default_image_tv;
		public static final int bili_default_image_tv_12_16 = R.drawable.bili_default_image_tv_12_16;
		public static final int bili_default_image_tv_16_10 = R.drawable.bili_default_image_tv_16_10;
		public static final int ic_arrow_right_gray = R.drawable.ic_arrow_right_gray;
		public static final int ic_attention_limit = R.drawable.ic_attention_limit;
		/**
		 * ic_authentication_organization_size_ and ic_authentication_personal_size_ both come in
		 * sizes 8, 10, 16, 18 and 22. A size outside that set has no field. The size is encoded
		 * only in the name, not in the int value.
		 */
		public static final int ic_authentication_organization_size_10 = R.drawable.ic_authentication_organization_size_10;
		public static final int ic_authentication_organization_size_16 = R.drawable.ic_authentication_organization_size_16;
		public static final int ic_authentication_organization_size_18 = R.drawable.ic_authentication_organization_size_18;
		public static final int ic_authentication_organization_size_22 = R.drawable.ic_authentication_organization_size_22;
		public static final int ic_authentication_organization_size_8 = R.drawable.ic_authentication_organization_size_8;
		public static final int ic_authentication_personal_size_10 = R.drawable.ic_authentication_personal_size_10;
		public static final int ic_authentication_personal_size_16 = R.drawable.ic_authentication_personal_size_16;
		public static final int ic_authentication_personal_size_18 = R.drawable.ic_authentication_personal_size_18;
		public static final int ic_authentication_personal_size_22 = R.drawable.ic_authentication_personal_size_22;
		public static final int ic_authentication_personal_size_8 = R.drawable.ic_authentication_personal_size_8;
		public static final int ic_badge_download_failed = R.drawable.ic_badge_download_failed;
		public static final int ic_badge_vip = R.drawable.ic_badge_vip;
		public static final int ic_bg_br_container_shadow = R.drawable.ic_bg_br_container_shadow;
		public static final int ic_bili_camera_white = R.drawable.ic_bili_camera_white;
		public static final int ic_br_app_back = R.drawable.ic_br_app_back;
		public static final int ic_br_arrow_down = R.drawable.ic_br_arrow_down;
		public static final int ic_br_arrow_right = R.drawable.ic_br_arrow_right;
		public static final int ic_br_arrow_up = R.drawable.ic_br_arrow_up;
		/**
		 * ic_br_checkbox_off and ic_br_checked are separate ids. A checkbox that swaps images must
		 * name both.
		 */
		public static final int ic_br_checkbox_off = R.drawable.ic_br_checkbox_off;
		public static final int ic_br_checked = R.drawable.ic_br_checked;
		public static final int ic_br_clip_back_white = R.drawable.ic_br_clip_back_white;
		public static final int ic_br_common_bigvideoplay = R.drawable.ic_br_common_bigvideoplay;
		public static final int ic_br_quit_close = R.drawable.ic_br_quit_close;
		public static final int ic_br_right_arrow_bold = R.drawable.ic_br_right_arrow_bold;
		public static final int ic_br_sticker_add_disable = R.drawable.ic_br_sticker_add_disable;
		public static final int ic_br_text_emoticon = R.drawable.ic_br_text_emoticon;
		public static final int ic_br_video_recommend_dot = R.drawable.ic_br_video_recommend_dot;
		public static final int ic_bubble_pink = R.drawable.ic_bubble_pink;
		public static final int ic_card_bg_corner_small = R.drawable.ic_card_bg_corner_small;
		public static final int ic_card_border = R.drawable.ic_card_border;
		public static final int ic_camera_pink = R.drawable.ic_camera_pink;
		public static final int ic_check_grey_24dp = R.drawable.ic_check_grey_24dp;
		public static final int ic_check_pink_24dp = R.drawable.ic_check_pink_24dp;
		public static final int ic_circle_white = R.drawable.ic_circle_white;
		public static final int ic_close = R.drawable.ic_close;
		public static final int ic_close_black = R.drawable.ic_close_black;
		public static final int ic_close_black_small = R.drawable.ic_close_black_small;
		public static final int ic_close_light_gray = R.drawable.ic_close_light_gray;
		public static final int ic_close_solid_white = R.drawable.ic_close_solid_white;
		public static final int ic_close_tags = R.drawable.ic_close_tags;
		public static final int ic_coin = R.drawable.ic_coin;
		public static final int ic_collect = R.drawable.ic_collect;
		public static final int ic_column_detail_menu_dynamic = R.drawable.ic_column_detail_menu_dynamic;
		public static final int ic_column_manager_comm = R.drawable.ic_column_manager_comm;
		public static final int ic_comment_gray = R.drawable.ic_comment_gray;
		public static final int ic_comment_gray_fill = R.drawable.ic_comment_gray_fill;
		public static final int ic_comment_input_send = R.drawable.ic_comment_input_send;
		public static final int ic_danmaku_clear = R.drawable.ic_danmaku_clear;
		public static final int ic_danmaku_closed = R.drawable.ic_danmaku_closed;
		public static final int ic_danmaku_forbidden = R.drawable.ic_danmaku_forbidden;
		public static final int ic_danmaku_opened = R.drawable.ic_danmaku_opened;
		public static final int ic_danmaku_send = R.drawable.ic_danmaku_send;
		/**
		 * ic_danmaku_send has _normal and _pressed siblings. All three are distinct ids, and
		 * nothing here says which one a state selector uses.
		 */
		public static final int ic_danmaku_send_normal = R.drawable.ic_danmaku_send_normal;
		public static final int ic_danmaku_send_pressed = R.drawable.ic_danmaku_send_pressed;
		public static final int ic_danmu_white = R.drawable.ic_danmu_white;
		public static final int ic_default_avatar = R.drawable.ic_default_avatar;
		public static final int ic_delete_white_24dp = R.drawable.ic_delete_white_24dp;
		public static final int ic_download_completed = R.drawable.ic_download_completed;
		public static final int ic_download_dark = R.drawable.ic_download_dark;
		public static final int ic_download_error = R.drawable.ic_download_error;
		public static final int ic_download_in_progress = R.drawable.ic_download_in_progress;
		public static final int ic_download_stop = R.drawable.ic_download_stop;
		public static final int ic_download_white_style1 = R.drawable.ic_download_white_style1;
		public static final int ic_drop_down_menu_arrow = R.drawable.ic_drop_down_menu_arrow;
		public static final int ic_edittext_bg_unfocused = R.drawable.ic_edittext_bg_unfocused;
		public static final int ic_edittext_clear = R.drawable.ic_edittext_clear;
		public static final int ic_empty_star = R.drawable.ic_empty_star;
		public static final int ic_error = R.drawable.ic_error;
		public static final int ic_expand = R.drawable.ic_expand;
		public static final int ic_filled_star = R.drawable.ic_filled_star;
		public static final int ic_header_ding = R.drawable.ic_header_ding;
		public static final int ic_header_hot = R.drawable.ic_header_hot;
		public static final int ic_header_indicator_rank = R.drawable.ic_header_indicator_rank;
		public static final int ic_headset_gray = R.drawable.ic_headset_gray;
		public static final int ic_hint_search = R.drawable.ic_hint_search;
		public static final int ic_info_comments = R.drawable.ic_info_comments;
		public static final int ic_info_danmakus = R.drawable.ic_info_danmakus;
		public static final int ic_info_favorite = R.drawable.ic_info_favorite;
		public static final int ic_info_like = R.drawable.ic_info_like;
		public static final int ic_info_up = R.drawable.ic_info_up;
		public static final int ic_info_views = R.drawable.ic_info_views;
		public static final int ic_info_watching = R.drawable.ic_info_watching;
		/**
		 * ic_laoding_anim_01 to _03 are numbered with two digits from 01, a third numbering style
		 * in this holder. As with the other numbered sets, the ids need not be consecutive.
		 */
		public static final int ic_laoding_anim_01 = R.drawable.ic_laoding_anim_01;
		public static final int ic_laoding_anim_02 = R.drawable.ic_laoding_anim_02;
		public static final int ic_laoding_anim_03 = R.drawable.ic_laoding_anim_03;
		public static final int ic_light_gray_arrow_right = R.drawable.ic_light_gray_arrow_right;
		/**
		 * ic_little_vip_ comes in 12, 18 and 22. These numbers differ from the authentication icon
		 * sizes above, so a size valid in one family may have no field in the other.
		 */
		public static final int ic_little_vip_12 = R.drawable.ic_little_vip_12;
		public static final int ic_little_vip_18 = R.drawable.ic_little_vip_18;
		public static final int ic_little_vip_22 = R.drawable.ic_little_vip_22;
		/**
		 * ic_lv0 through ic_lv9 each have a _large partner, twenty fields in all. A level from 0
		 * to 9 has to be mapped by choosing the field, because nothing makes ic_lv1 equal ic_lv0
		 * plus one. A level above 9 has no icon here.
		 */
		public static final int ic_lv0 = R.drawable.ic_lv0;
		public static final int ic_lv0_large = R.drawable.ic_lv0_large;
		public static final int ic_lv1 = R.drawable.ic_lv1;
		public static final int ic_lv1_large = R.drawable.ic_lv1_large;
		public static final int ic_lv2 = R.drawable.ic_lv2;
		public static final int ic_lv2_large = R.drawable.ic_lv2_large;
		public static final int ic_lv3 = R.drawable.ic_lv3;
		public static final int ic_lv3_large = R.drawable.ic_lv3_large;
		public static final int ic_lv4 = R.drawable.ic_lv4;
		public static final int ic_lv4_large = R.drawable.ic_lv4_large;
		public static final int ic_lv5 = R.drawable.ic_lv5;
		public static final int ic_lv5_large = R.drawable.ic_lv5_large;
		public static final int ic_lv6 = R.drawable.ic_lv6;
		public static final int ic_lv6_large = R.drawable.ic_lv6_large;
		public static final int ic_lv7 = R.drawable.ic_lv7;
		public static final int ic_lv7_large = R.drawable.ic_lv7_large;
		public static final int ic_lv8 = R.drawable.ic_lv8;
		public static final int ic_lv8_large = R.drawable.ic_lv8_large;
		public static final int ic_lv9 = R.drawable.ic_lv9;
		public static final int ic_lv9_large = R.drawable.ic_lv9_large;
		public static final int ic_menu_arrow = R.drawable.ic_menu_arrow;
		public static final int ic_menu_delete = R.drawable.ic_menu_delete;
		public static final int ic_more = R.drawable.ic_more;
		public static final int ic_movie_pay_area_limit = R.drawable.ic_movie_pay_area_limit;
		public static final int ic_movie_pay_order_error = R.drawable.ic_movie_pay_order_error;
		public static final int ic_navigation_drawer = R.drawable.ic_navigation_drawer;
		public static final int ic_notice_brown = R.drawable.ic_notice_brown;
		public static final int ic_order_select = R.drawable.ic_order_select;
		public static final int ic_overflow = R.drawable.ic_overflow;
		public static final int ic_packup = R.drawable.ic_packup;
		public static final int ic_portrait = R.drawable.ic_portrait;
		public static final int ic_pr_notice = R.drawable.ic_pr_notice;
		public static final int ic_promo_index_more_v2 = R.drawable.ic_promo_index_more_v2;
		public static final int ic_promo_index_small_window = R.drawable.ic_promo_index_small_window;
		public static final int ic_promo_index_watch_later = R.drawable.ic_promo_index_watch_later;
		public static final int ic_recommend = R.drawable.ic_recommend;
		public static final int ic_review_play = R.drawable.ic_review_play;
		public static final int ic_scan = R.drawable.ic_scan;
		public static final int ic_search_action = R.drawable.ic_search_action;
		public static final int ic_search_close = R.drawable.ic_search_close;
		public static final int ic_search_history = R.drawable.ic_search_history;
		public static final int ic_search_query = R.drawable.ic_search_query;
		public static final int ic_send_grey = R.drawable.ic_send_grey;
		public static final int ic_settings_black_24dp = R.drawable.ic_settings_black_24dp;
		public static final int ic_share = R.drawable.ic_share;
		public static final int ic_sleep_mode_small_window = R.drawable.ic_sleep_mode_small_window;
		public static final int ic_small_window_close = R.drawable.ic_small_window_close;
		public static final int ic_small_window_expand = R.drawable.ic_small_window_expand;
		public static final int ic_spread = R.drawable.ic_spread;
		/**
		 * ic_super_menu_download and ic_super_menu_download_disabled are paired states of one
		 * image under two ids. The caller switches between them.
		 */
		public static final int ic_super_menu_download = R.drawable.ic_super_menu_download;
		public static final int ic_super_menu_download_disabled = R.drawable.ic_super_menu_download_disabled;
		public static final int ic_super_menu_info = R.drawable.ic_super_menu_info;
		public static final int ic_super_menu_scan_qrcode = R.drawable.ic_super_menu_scan_qrcode;
		public static final int ic_tick_small = R.drawable.ic_tick_small;
		public static final int ic_tick_white_style2 = R.drawable.ic_tick_white_style2;
		/**
		 * The ic_vector_ entries fall into sub-families by the word after the prefix: action_menu,
		 * action_sheets, activity_views, comment_area, general, info, nav_bar, notice_bar, search,
		 * select_control, tab_bar and video_details, plus a few single entries such as
		 * ic_vector_gift and ic_vector_add_follow.
		 */
		public static final int ic_vector_action_menu_default = R.drawable.ic_vector_action_menu_default;
		public static final int ic_vector_action_menu_search = R.drawable.ic_vector_action_menu_search;
		public static final int ic_vector_action_sheets_about = R.drawable.ic_vector_action_sheets_about;
		public static final int ic_vector_action_sheets_blacklist = R.drawable.ic_vector_action_sheets_blacklist;
		public static final int ic_vector_action_sheets_complaints = R.drawable.ic_vector_action_sheets_complaints;
		public static final int ic_vector_action_sheets_delete = R.drawable.ic_vector_action_sheets_delete;
		public static final int ic_vector_action_sheets_edit = R.drawable.ic_vector_action_sheets_edit;
		public static final int ic_vector_action_sheets_feedback = R.drawable.ic_vector_action_sheets_feedback;
		public static final int ic_vector_action_sheets_font = R.drawable.ic_vector_action_sheets_font;
		public static final int ic_vector_action_sheets_mini_play = R.drawable.ic_vector_action_sheets_mini_play;
		public static final int ic_vector_action_sheets_night_theme = R.drawable.ic_vector_action_sheets_night_theme;
		public static final int ic_vector_action_sheets_remove = R.drawable.ic_vector_action_sheets_remove;
		public static final int ic_vector_action_sheets_share = R.drawable.ic_vector_action_sheets_share;
		public static final int ic_vector_action_sheets_share_to_contact = R.drawable.ic_vector_action_sheets_share_to_contact;
		public static final int ic_vector_action_sheets_unlike = R.drawable.ic_vector_action_sheets_unlike;
		public static final int ic_vector_action_sheets_unsubsribe = R.drawable.ic_vector_action_sheets_unsubsribe;
		public static final int ic_vector_action_sheets_vedio_manage = R.drawable.ic_vector_action_sheets_vedio_manage;
		public static final int ic_vector_action_sheets_watch_later = R.drawable.ic_vector_action_sheets_watch_later;
		public static final int ic_vector_activity_views_about_reviews = R.drawable.ic_vector_activity_views_about_reviews;
		public static final int ic_vector_activity_views_chase_normal = R.drawable.ic_vector_activity_views_chase_normal;
		public static final int ic_vector_activity_views_chase_selected = R.drawable.ic_vector_activity_views_chase_selected;
		public static final int ic_vector_activity_views_collection = R.drawable.ic_vector_activity_views_collection;
		public static final int ic_vector_activity_views_complaints = R.drawable.ic_vector_activity_views_complaints;
		public static final int ic_vector_activity_views_feedback = R.drawable.ic_vector_activity_views_feedback;
		public static final int ic_vector_activity_views_follow = R.drawable.ic_vector_activity_views_follow;
		/**
		 * ic_vector_activity_views_mini_play and ic_vector_activity_views_miniplay differ only by
		 * an underscore, yet they read two different R ids. Using one where the other is meant
		 * compiles without complaint.
		 */
		public static final int ic_vector_activity_views_mini_play = R.drawable.ic_vector_activity_views_mini_play;
		public static final int ic_vector_activity_views_miniplay = R.drawable.ic_vector_activity_views_miniplay;
		public static final int ic_vector_activity_views_open_with_browser = R.drawable.ic_vector_activity_views_open_with_browser;
		public static final int ic_vector_activity_views_publish = R.drawable.ic_vector_activity_views_publish;
		public static final int ic_vector_activity_views_set_to_ringtones = R.drawable.ic_vector_activity_views_set_to_ringtones;
		public static final int ic_vector_activity_views_setting = R.drawable.ic_vector_activity_views_setting;
		public static final int ic_vector_activity_views_timed_shut_down = R.drawable.ic_vector_activity_views_timed_shut_down;
		public static final int ic_vector_activity_views_unlike = R.drawable.ic_vector_activity_views_unlike;
		public static final int ic_vector_activity_views_watch_later = R.drawable.ic_vector_activity_views_watch_later;
		public static final int ic_vector_add_follow = R.drawable.ic_vector_add_follow;
		public static final int ic_vector_comment_area_comment = R.drawable.ic_vector_comment_area_comment;
		public static final int ic_vector_comment_area_dislike = R.drawable.ic_vector_comment_area_dislike;
		public static final int ic_vector_comment_area_like = R.drawable.ic_vector_comment_area_like;
		public static final int ic_vector_general_add = R.drawable.ic_vector_general_add;
		public static final int ic_vector_general_back_big = R.drawable.ic_vector_general_back_big;
		/**
		 * The _default/_selected pairs in the general family (check, special_check) are two ids
		 * each. A toggle must keep both fields in step.
		 */
		public static final int ic_vector_general_check_default = R.drawable.ic_vector_general_check_default;
		public static final int ic_vector_general_check_selected = R.drawable.ic_vector_general_check_selected;
		public static final int ic_vector_general_close = R.drawable.ic_vector_general_close;
		public static final int ic_vector_general_close_fill = R.drawable.ic_vector_general_close_fill;
		public static final int ic_vector_general_delete = R.drawable.ic_vector_general_delete;
		public static final int ic_vector_general_drawer = R.drawable.ic_vector_general_drawer;
		public static final int ic_vector_general_enter_big = R.drawable.ic_vector_general_enter_big;
		public static final int ic_vector_general_enter_small = R.drawable.ic_vector_general_enter_small;
		public static final int ic_vector_general_invalid = R.drawable.ic_vector_general_invalid;
		public static final int ic_vector_general_more = R.drawable.ic_vector_general_more;
		public static final int ic_vector_general_photo_album = R.drawable.ic_vector_general_photo_album;
		public static final int ic_vector_general_popular = R.drawable.ic_vector_general_popular;
		public static final int ic_vector_general_publish = R.drawable.ic_vector_general_publish;
		public static final int ic_vector_general_pulldown_big = R.drawable.ic_vector_general_pulldown_big;
		public static final int ic_vector_general_pulldown_small = R.drawable.ic_vector_general_pulldown_small;
		public static final int ic_vector_general_pullup_big = R.drawable.ic_vector_general_pullup_big;
		public static final int ic_vector_general_pullup_small = R.drawable.ic_vector_general_pullup_small;
		public static final int ic_vector_general_radio_selected = R.drawable.ic_vector_general_radio_selected;
		public static final int ic_vector_general_refresh = R.drawable.ic_vector_general_refresh;
		public static final int ic_vector_general_search = R.drawable.ic_vector_general_search;
		public static final int ic_vector_general_shot = R.drawable.ic_vector_general_shot;
		public static final int ic_vector_general_sorting = R.drawable.ic_vector_general_sorting;
		public static final int ic_vector_general_special_check_default = R.drawable.ic_vector_general_special_check_default;
		public static final int ic_vector_general_special_check_selected = R.drawable.ic_vector_general_special_check_selected;
		public static final int ic_vector_general_submit_big = R.drawable.ic_vector_general_submit_big;
		public static final int ic_vector_general_turn = R.drawable.ic_vector_general_turn;
		public static final int ic_vector_gift = R.drawable.ic_vector_gift;
		public static final int ic_vector_info_agency = R.drawable.ic_vector_info_agency;
		public static final int ic_vector_info_barrage_number = R.drawable.ic_vector_info_barrage_number;
		public static final int ic_vector_info_chase_number = R.drawable.ic_vector_info_chase_number;
		public static final int ic_vector_info_collection_number = R.drawable.ic_vector_info_collection_number;
		public static final int ic_vector_info_comment_number = R.drawable.ic_vector_info_comment_number;
		public static final int ic_vector_info_listen_number = R.drawable.ic_vector_info_listen_number;
		public static final int ic_vector_info_personal = R.drawable.ic_vector_info_personal;
		public static final int ic_vector_info_play_number = R.drawable.ic_vector_info_play_number;
		public static final int ic_vector_info_prohibit = R.drawable.ic_vector_info_prohibit;
		public static final int ic_vector_info_up = R.drawable.ic_vector_info_up;
		public static final int ic_vector_info_vip = R.drawable.ic_vector_info_vip;
		public static final int ic_vector_info_watch_number = R.drawable.ic_vector_info_watch_number;
		public static final int ic_vector_menu_offline = R.drawable.ic_vector_menu_offline;
		public static final int ic_vector_mweb_close = R.drawable.ic_vector_mweb_close;
		public static final int ic_vector_nav_bar_back = R.drawable.ic_vector_nav_bar_back;
		public static final int ic_vector_nav_bar_cache = R.drawable.ic_vector_nav_bar_cache;
		public static final int ic_vector_nav_bar_close = R.drawable.ic_vector_nav_bar_close;
		public static final int ic_vector_nav_bar_filter = R.drawable.ic_vector_nav_bar_filter;
		public static final int ic_vector_nav_bar_game_center = R.drawable.ic_vector_nav_bar_game_center;
		public static final int ic_vector_nav_bar_more = R.drawable.ic_vector_nav_bar_more;
		public static final int ic_vector_nav_bar_news = R.drawable.ic_vector_nav_bar_news;
		public static final int ic_vector_nav_bar_publish = R.drawable.ic_vector_nav_bar_publish;
		public static final int ic_vector_nav_bar_scanning = R.drawable.ic_vector_nav_bar_scanning;
		public static final int ic_vector_nav_bar_search = R.drawable.ic_vector_nav_bar_search;
		public static final int ic_vector_nav_bar_setting = R.drawable.ic_vector_nav_bar_setting;
		public static final int ic_vector_nav_bar_share = R.drawable.ic_vector_nav_bar_share;
		public static final int ic_vector_nav_bar_theme = R.drawable.ic_vector_nav_bar_theme;
		public static final int ic_vector_notice_bar_announcement = R.drawable.ic_vector_notice_bar_announcement;
		public static final int ic_vector_notice_bar_information = R.drawable.ic_vector_notice_bar_information;
		public static final int ic_vector_notice_bar_warning = R.drawable.ic_vector_notice_bar_warning;
		public static final int ic_vector_search_activity_center = R.drawable.ic_vector_search_activity_center;
		public static final int ic_vector_search_black_room = R.drawable.ic_vector_search_black_room;
		public static final int ic_vector_search_game_center = R.drawable.ic_vector_search_game_center;
		public static final int ic_vector_search_history = R.drawable.ic_vector_search_history;
		public static final int ic_vector_search_original_ranking = R.drawable.ic_vector_search_original_ranking;
		public static final int ic_vector_search_overall_ranking = R.drawable.ic_vector_search_overall_ranking;
		public static final int ic_vector_search_popular = R.drawable.ic_vector_search_popular;
		public static final int ic_vector_search_tips = R.drawable.ic_vector_search_tips;
		public static final int ic_vector_search_topic_center = R.drawable.ic_vector_search_topic_center;
		public static final int ic_vector_select_control_check_default = R.drawable.ic_vector_select_control_check_default;
		public static final int ic_vector_select_control_check_selected = R.drawable.ic_vector_select_control_check_selected;
		/**
		 * Each ic_vector_tab_bar_ entry comes as a _default and _selected pair, for home, me,
		 * moments, partition and shopping. Adding a tab means adding both fields and both
		 * drawables.
		 */
		public static final int ic_vector_tab_bar_home_default = R.drawable.ic_vector_tab_bar_home_default;
		public static final int ic_vector_tab_bar_home_selected = R.drawable.ic_vector_tab_bar_home_selected;
		public static final int ic_vector_tab_bar_me_default = R.drawable.ic_vector_tab_bar_me_default;
		public static final int ic_vector_tab_bar_me_selected = R.drawable.ic_vector_tab_bar_me_selected;
		public static final int ic_vector_tab_bar_moments_default = R.drawable.ic_vector_tab_bar_moments_default;
		public static final int ic_vector_tab_bar_moments_selected = R.drawable.ic_vector_tab_bar_moments_selected;
		public static final int ic_vector_tab_bar_partition_default = R.drawable.ic_vector_tab_bar_partition_default;
		public static final int ic_vector_tab_bar_partition_selected = R.drawable.ic_vector_tab_bar_partition_selected;
		public static final int ic_vector_tab_bar_shopping_default = R.drawable.ic_vector_tab_bar_shopping_default;
		public static final int ic_vector_tab_bar_shopping_selected = R.drawable.ic_vector_tab_bar_shopping_selected;
		/**
		 * The ic_vector_video_details_ set (coin, collection, download, recommend, share) is
		 * independent of the similar ic_vector_activity_views_ and ic_vector_info_ names above.
		 */
		public static final int ic_vector_video_details_coin = R.drawable.ic_vector_video_details_coin;
		public static final int ic_vector_video_details_collection = R.drawable.ic_vector_video_details_collection;
		public static final int ic_vector_video_details_download = R.drawable.ic_vector_video_details_download;
		public static final int ic_vector_video_details_recommend = R.drawable.ic_vector_video_details_recommend;
		public static final int ic_vector_video_details_share = R.drawable.ic_vector_video_details_share;
		public static final int ic_video_play = R.drawable.ic_video_play;
		public static final int ic_vip_tip = R.drawable.ic_vip_tip;
		public static final int ic_webview_share = R.drawable.ic_webview_share;
		public static final int img_painting_default_image_tv = R.drawable.img_painting_default_image_tv;
		public static final int img_right_arrow_bold = R.drawable.img_right_arrow_bold;
		public static final int tag_center_refresh_icon = R.drawable.tag_center_refresh_icon;
		/**
		 * img_tips_error_banner_2233 and the other img_tips_error_ entries are plain ids. The
		 * trailing text in each name is part of the resource name only.
		 */
		public static final int img_tips_error_banner_2233 = R.drawable.img_tips_error_banner_2233;
		public static final int img_tips_error_banner_tv = R.drawable.img_tips_error_banner_tv;
		public static final int img_tips_error_not_foud = R.drawable.img_tips_error_not_foud;
		public static final int img_tips_error_not_loin = R.drawable.img_tips_error_not_loin;
		public static final int ic_fab_play = R.drawable.ic_fab_play;

		/**
		 * The shape_ and selector_ block that follows uses names whose digits belong to the
		 * resource name. The Java values are ordinary resource ids and carry none of those
		 * numbers.
		 */
		public static final int selector_button_solid_pink_disable_gray_20 = R.drawable.selector_button_solid_pink_disable_gray_20;
		public static final int shape_gradient_shadow_drak_light = R.drawable.shape_gradient_shadow_drak_light;
		public static final int shape_rect_grad_black_alpha_0_to_40 = R.drawable.shape_rect_grad_black_alpha_0_to_40;
		public static final int shape_rect_pink80 = R.drawable.shape_rect_pink80;
		public static final int shape_roundrect_white = R.drawable.shape_roundrect_white;
		public static final int shape_rect_black_storke_white_4 = R.drawable.shape_rect_black_storke_white_4;
		public static final int shape_gradient_black = R.drawable.shape_gradient_black;
		public static final int img_column_no_data_space = R.drawable.img_column_no_data_space;
		public static final int shape_roundrect_green = R.drawable.shape_roundrect_green;
		public static final int shape_roundrect_pink = R.drawable.shape_roundrect_pink;
		public static final int shape_roundrect_blue = R.drawable.shape_roundrect_blue;
		public static final int shape_roundrect_gold = R.drawable.shape_roundrect_gold;
		public static final int shape_roundrect_yellow_dark = R.drawable.shape_roundrect_yellow_dark;
		public static final int shape_rect_white_stroke_gray_light = R.drawable.shape_rect_white_stroke_gray_light;
		/**
		 * shape_circle_white_size_10 and _size_20 are the only two sizes present. Any other size
		 * would need a new drawable and a new field.
		 */
		public static final int shape_circle_white_size_10 = R.drawable.shape_circle_white_size_10;
		public static final int shape_circle_white_size_20 = R.drawable.shape_circle_white_size_20;
		public static final int shape_rect_gray_light = R.drawable.shape_rect_gray_light;
		public static final int shape_rect_gray_with_stroke = R.drawable.shape_rect_gray_with_stroke;
		public static final int img_holder_doubt = R.drawable.img_holder_doubt;
		public static final int shape_roundrect_black_trans = R.drawable.shape_roundrect_black_trans;
		/**
		 * The digits in shape_rect_gradient_270_..., _90_... and similar names are part of the
		 * resource names only. No code here reads or checks them, and editing a drawable's content
		 * leaves its int unchanged as long as its name stays the same.
		 */
		public static final int shape_rect_gradient_270_black60_black25_trans = R.drawable.shape_rect_gradient_270_black60_black25_trans;
		public static final int shape_rect_gradient_90_black80_trans = R.drawable.shape_rect_gradient_90_black80_trans;
		public static final int shape_rect_gradient_270_trans_black70 = R.drawable.shape_rect_gradient_270_trans_black70;
		public static final int shape_rect_gradient_90_trans_black70 = R.drawable.shape_rect_gradient_90_trans_black70;
		public static final int shape_roundrect_trans_stroke_secondary_slim = R.drawable.shape_roundrect_trans_stroke_secondary_slim;
		public static final int shape_rect_corner_medium_white = R.drawable.shape_rect_corner_medium_white;
		public static final int shape_rect_black30_cornor_bottom = R.drawable.shape_rect_black30_cornor_bottom;
		public static final int shape_roundrect_trans_stroke_gray = R.drawable.shape_roundrect_trans_stroke_gray;
		public static final int shape_roundrect_trans_stroke_pink = R.drawable.shape_roundrect_trans_stroke_pink;
		public static final int shape_roundrect_trans_stroke_white = R.drawable.shape_roundrect_trans_stroke_white;
		public static final int shape_rect_black40_cornor_bottomright_topleft_6 = R.drawable.shape_rect_black40_cornor_bottomright_topleft_6;
		public static final int shape_popup_background_material = R.drawable.shape_popup_background_material;
		public static final int shape_roundrect_pink_stroke_pink = R.drawable.shape_roundrect_pink_stroke_pink;
		/**
		 * selector_tab_text_pink, _pink_secondary and _white are three more independent ids,
		 * separate from selector_tab_text_pink2 and selector_tab_solid_pink_trans declared at the
		 * top of the holder.
		 */
		public static final int selector_tab_text_pink = R.drawable.selector_tab_text_pink;
		public static final int selector_tab_text_pink_secondary = R.drawable.selector_tab_text_pink_secondary;
		public static final int selector_tab_text_white = R.drawable.selector_tab_text_white;
		public static final int img_painting_publish_camra = R.drawable.img_painting_publish_camra;
		public static final int selector_text_gray_selected_pink = R.drawable.selector_text_gray_selected_pink;
		public static final int selector_text_gray_selected_white = R.drawable.selector_text_gray_selected_white;
		public static final int selector_text_black_pressed_pink = R.drawable.selector_text_black_pressed_pink;
		public static final int selector_tag_oval_pink = R.drawable.selector_tag_oval_pink;
		public static final int img_painting_publish_emoji = R.drawable.img_painting_publish_emoji;
		public static final int shape_roundrect_light_gray = R.drawable.shape_roundrect_light_gray;


		/**
		 * selector_button_solid_pink_disable_gray_lighter joins
		 * selector_button_solid_pink_disable_gray and its _20 variant as three separate ids. A
		 * caller picks one by name.
		 */
		public static final int selector_button_solid_pink_disable_gray_lighter = R.drawable.selector_button_solid_pink_disable_gray_lighter;
		public static final int shape_roundrect_wihte50 = R.drawable.shape_roundrect_wihte50;

		/**
		 * The final entries, from img_holder_load_failed to
		 * shape_roundrect_gradient_90_black40_trans, follow the same one-field-per-drawable
		 * pattern. The holder has no other members, so a new drawable id is added as one more line
		 * of this form.
		 */
		public static final int img_holder_load_failed = R.drawable.img_holder_load_failed;
		public static final int music_default_cover = R.drawable.music_default_cover;
		public static final int selector_tint_checkbox = R.drawable.selector_tint_checkbox;
		public static final int shape_roundrect_black_light_2 = R.drawable.shape_roundrect_black_light_2;
		public static final int shape_roundrect_corner_medium_black50 = R.drawable.shape_roundrect_corner_medium_black50;
		public static final int shape_roundrect_gradient_90_black40_trans = R.drawable.shape_roundrect_gradient_90_black40_trans;

	}

}
