/*
 * Groups named integer constants by kind, one nested class per kind, so callers can refer to
 * entries by name instead of by value. Styleable pairs each int array with index constants that
 * give positions within that array. Several array entries repeat values declared in Attr, so the
 * two classes must be changed together. Across Attr, Dimen, Drawable2, Id and the two Integer
 * classes, no two names share a value.
 */
package app.player;

public final class Resources2 {
	/**
	 * Every value here reappears in a Styleable array: alpha in ColorStateListItem, the six
	 * fontProvider values in FontFamily, and font, fontStyle, fontVariationSettings, fontWeight
	 * and ttcIndex in FontFamilyFont.
	 */
	public static final class Attr {
		public static final int alpha = 2130968663;
		public static final int font = 2130969045;
		public static final int fontProviderAuthority = 2130969047;
		public static final int fontProviderCerts = 2130969048;
		public static final int fontProviderFetchStrategy = 2130969049;
		public static final int fontProviderFetchTimeout = 2130969050;
		public static final int fontProviderPackage = 2130969051;
		public static final int fontProviderQuery = 2130969052;
		public static final int fontStyle = 2130969053;
		public static final int fontVariationSettings = 2130969054;
		public static final int fontWeight = 2130969055;
		public static final int ttcIndex = 2130969920;

}

	/**
	 * None of these dimension values is used anywhere else in this class, so they can change
	 * without touching Styleable.
	 */
	public static final class Dimen {
		public static final int compat_button_inset_horizontal_material = 2131165408;
		public static final int compat_button_inset_vertical_material = 2131165409;
		public static final int compat_button_padding_horizontal_material = 2131165410;
		public static final int compat_button_padding_vertical_material = 2131165411;
		public static final int compat_control_corner_material = 2131165412;
		public static final int compat_notification_large_icon_max_height = 2131165413;
		public static final int compat_notification_large_icon_max_width = 2131165414;
		public static final int notification_action_icon_size = 2131166054;
		public static final int notification_action_text_size = 2131166056;
		public static final int notification_big_circle_margin = 2131166059;
		public static final int notification_content_margin_start = 2131166062;
		public static final int notification_large_icon_height = 2131166071;
		public static final int notification_large_icon_width = 2131166072;
		public static final int notification_main_column_padding_top = 2131166073;
		public static final int notification_media_narrow_margin = 2131166074;
		public static final int notification_right_icon_size = 2131166075;
		public static final int notification_right_side_padding_top = 2131166076;
		public static final int notification_small_icon_background_padding = 2131166077;
		public static final int notification_small_icon_size_as_large = 2131166078;
		public static final int notification_subtext_size = 2131166079;
		public static final int notification_top_pad = 2131166080;
		public static final int notification_top_pad_large_text = 2131166081;

}

	/**
	 * As with Dimen, these values appear in no Styleable array.
	 */
	public static final class Drawable2 {
		public static final int notification_action_background = 2131234925;
		public static final int notification_bg = 2131234926;
		public static final int notification_bg_low = 2131234927;
		public static final int notification_bg_low_normal = 2131234928;
		public static final int notification_bg_low_pressed = 2131234929;
		public static final int notification_bg_normal = 2131234930;
		public static final int notification_bg_normal_pressed = 2131234931;
		public static final int notification_icon_background = 2131234932;
		public static final int notification_template_icon_bg = 2131234933;
		public static final int notification_template_icon_low_bg = 2131234934;
		public static final int notification_tile_bg = 2131234935;
		public static final int notify_panel_notification_icon_bg = 2131234936;

}

	/**
	 * Id values also stand alone: none appears in Attr or in any Styleable array.
	 */
	public static final class Id {
		public static final int action_container = 2131296303;
		public static final int action_divider = 2131296306;
		public static final int action_image = 2131296314;
		public static final int action_text = 2131296330;
		public static final int actions = 2131296335;
		public static final int async = 2131296598;
		public static final int blocking = 2131296994;
		public static final int chronometer = 2131297572;
		public static final int forever = 2131298789;
		public static final int icon = 2131299241;
		public static final int icon_group = 2131299261;
		public static final int info = 2131299442;
		public static final int italic = 2131299543;
		public static final int line1 = 2131299975;
		public static final int line3 = 2131299977;
		public static final int normal = 2131300971;
		public static final int notification_background = 2131301000;
		public static final int notification_main_column = 2131301004;
		public static final int notification_main_column_container = 2131301005;
		public static final int right_icon = 2131302141;
		public static final int right_side = 2131302145;
		public static final int tag_transition_group = 2131303229;
		public static final int tag_unhandled_key_event_manager = 2131303230;
		public static final int tag_unhandled_key_listeners = 2131303231;
		public static final int text = 2131303267;
		public static final int text2 = 2131303271;
		public static final int time = 2131303370;
		public static final int title = 2131303441;

}

	/**
	 * This class and the next each hold a single constant, and neither value appears elsewhere in
	 * this class.
	 */
	public static final class IntegerStatusMaxNum {
		public static final int status_bar_notification_info_maxnum = 2131361825;

}

	public static final class IntegerStatusOverflow {
		public static final int status_bar_notification_info_overflow = 2131763519;

}

	/**
	 * Each constant named X_y is an index into array X. For example, ColorStateListItem_alpha is
	 * 2, which selects 2130968663, the same value as Attr.alpha. Reordering an array means
	 * renumbering all of its index constants, or lookups will return the wrong entry.
	 */
	public static final class Styleable {
		public static final int ColorStateListItem_android_color = 0;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_alpha = 2;
		/**
		 * Three entries: the two android_ prefixed indices 0 and 1 select the first two values,
		 * and index 2 selects the Attr.alpha value.
		 */
		public static final int[] ColorStateListItem = { 16843173, 16843551, 2130968663 };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		/**
		 * Ten entries, indexed 0 to 9. The first five back the android_ prefixed indices, and the
		 * last five match Attr.font, fontStyle, fontVariationSettings, fontWeight and ttcIndex in
		 * that order, so FontFamilyFont_ttcIndex at 9 yields Attr.ttcIndex.
		 */
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969045, 2130969053, 2130969054, 2130969055, 2130969920 };
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_type = 2;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		/**
		 * Twelve entries, with indices 0 to 11 following the declared order.
		 * GradientColor_android_endY at 11 selects the last value.
		 */
		public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		/**
		 * Its first entry, 16843173, is the same value as the first entry of ColorStateListItem,
		 * and both arrays name that index android_color.
		 */
		public static final int[] GradientColorItem = { 16843173, 16844052 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		/**
		 * The six entries equal the Attr fontProvider values in the same order, so
		 * FontFamily_fontProviderQuery at index 5 yields Attr.fontProviderQuery.
		 */
		public static final int[] FontFamily = { 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052 };

}

}
