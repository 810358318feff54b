package com.bilibili.lib.bilipay;

/** The payment module's resources under the names its code reads them by, taken from R. */
public final class BilipayResources {
    private BilipayResources() {
    }

    public static final class Anim {
        public static final int bilipay_slide_in_from_bottom = R.anim.bilipay_slide_in_from_bottom;

        private Anim() {
        }
    }

    public static final class BilipayStringResources {
        public static final int pay_fail_and_retry = R.string.pay_fail_and_retry;
        public static final int pay_init_payment_info_error = R.string.pay_init_payment_info_error;
        public static final int pay_tips_get_assets_recharge_param_empty = R.string.pay_tips_get_assets_recharge_param_empty;
        public static final int pay_tips_get_assets_recharge_param_failed = R.string.pay_tips_get_assets_recharge_param_failed;
        public static final int pay_tips_get_assets_recharge_param_reentrant = R.string.pay_tips_get_assets_recharge_param_reentrant;
        public static final int teenagers_mode_tip = R.string.teenagers_mode_tip;

        private BilipayStringResources() {
        }
    }

    public static final class layout {
        public static final int bilipay_pay_term_item_view_land = R.layout.bilipay_pay_term_item_view_land;
        public static final int bilipay_pay_term_item_view_port = R.layout.bilipay_pay_term_item_view_port;

        private layout() {
        }
    }

    public static final class id {
        public static final int stage_item_container = R.id.stage_item_container;
        public static final int stage_title = R.id.stage_title;
        public static final int stage_desc = R.id.stage_desc;

        private id() {
        }
    }
}
