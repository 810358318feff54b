package com.bilibili.bilienv;

/** The debug tools' list's resources, under the names its fragment reads. */
final class EnvResources {
    private EnvResources() {
    }

    static final class Layout2 {
        static final int bili_env_fragment = R.layout.bili_env_fragment;
        static final int bili_env_item_custom = R.layout.bili_env_item_custom;
        static final int bili_env_item_switch = R.layout.bili_env_item_switch;
    }

    static final class Id {
        static final int recycler_view = R.id.recycler_view;
        static final int config_desc = R.id.config_desc;
        static final int env_switch_desc = R.id.env_switch_desc;
        static final int env_switcher = R.id.env_switcher;
    }

    static final class Color2 {
        static final int br_gray_light = R.color.br_gray_light;
    }
}
