/*
 * Groups int constants for category icon drawables in one nested holder class, with one constant
 * per icon name and no behaviour of its own.
 */
package tv.danmaku.bili.category;

/**
 * The outer class declares no fields or methods; every value is reached through the nested
 * Drawables class, for example CategoryIcons.Drawables.ic_category_live.
 */
public final class CategoryIcons {

    /**
     * Every field is a compile-time constant int, so the Java compiler copies each value into the
     * code that reads it. Changing a value here has no effect on already compiled callers until
     * they are rebuilt too.
     */
    public static final class Drawables {
        /**
         * Values rise by exactly one from each constant to the next, and no two constants share a
         * value. The block starts at this entry and ends at ic_category_unknown.
         */
        public final static int ic_category_album = 2131623936;
        public final static int ic_category_audio = 2131623937;
        public final static int ic_category_cinema = 2131623938;
        public final static int ic_category_clip_video = 2131623939;
        public final static int ic_category_column = 2131623940;
        public final static int ic_category_game_center = 2131623941;
        /**
         * This entry is a separate constant from ic_category_game_center, one higher, so the two
         * names are never interchangeable.
         */
        public final static int ic_category_game_center2 = 2131623942;
        public final static int ic_category_live = 2131623943;
        public final static int ic_category_mall = 2131623944;
        public final static int ic_category_promo = 2131623945;
        /**
         * The t entries are ordered as their names sort as text, not by the number after the t. So
         * t1 is followed by t11 and t119, and t13 comes only after t129.
         */
        public final static int ic_category_t1 = 2131623946;
        public final static int ic_category_t11 = 2131623947;
        public final static int ic_category_t119 = 2131623948;
        public final static int ic_category_t121 = 2131623949;
        public final static int ic_category_t122 = 2131623950;
        public final static int ic_category_t124 = 2131623951;
        public final static int ic_category_t126 = 2131623952;
        public final static int ic_category_t127 = 2131623953;
        public final static int ic_category_t128 = 2131623954;
        public final static int ic_category_t129 = 2131623955;
        /**
         * Text ordering places t13 here, one above t129 and one below t130, even though 13 is
         * numerically smaller than 119.
         */
        public final static int ic_category_t13 = 2131623956;
        public final static int ic_category_t130 = 2131623957;
        public final static int ic_category_t131 = 2131623958;
        public final static int ic_category_t136 = 2131623959;
        public final static int ic_category_t137 = 2131623960;
        public final static int ic_category_t138 = 2131623961;
        public final static int ic_category_t145 = 2131623962;
        public final static int ic_category_t146 = 2131623963;
        public final static int ic_category_t147 = 2131623964;
        public final static int ic_category_t15 = 2131623965;
        public final static int ic_category_t152 = 2131623966;
        public final static int ic_category_t153 = 2131623967;
        public final static int ic_category_t154 = 2131623968;
        public final static int ic_category_t155 = 2131623969;
        public final static int ic_category_t156 = 2131623970;
        public final static int ic_category_t157 = 2131623971;
        public final static int ic_category_t158 = 2131623972;
        public final static int ic_category_t159 = 2131623973;
        public final static int ic_category_t160 = 2131623974;
        public final static int ic_category_t161 = 2131623975;
        public final static int ic_category_t162 = 2131623976;
        public final static int ic_category_t163 = 2131623977;
        public final static int ic_category_t164 = 2131623978;
        public final static int ic_category_t165 = 2131623979;
        public final static int ic_category_t167 = 2131623980;
        /**
         * t17 sits after t167 and before t181 for the same text ordering, and t19 follows t181.
         */
        public final static int ic_category_t17 = 2131623981;
        public final static int ic_category_t181 = 2131623982;
        public final static int ic_category_t19 = 2131623983;
        public final static int ic_category_t20 = 2131623984;
        public final static int ic_category_t21 = 2131623985;
        public final static int ic_category_t22 = 2131623986;
        public final static int ic_category_t23 = 2131623987;
        public final static int ic_category_t24 = 2131623988;
        public final static int ic_category_t25 = 2131623989;
        public final static int ic_category_t26 = 2131623990;
        public final static int ic_category_t27 = 2131623991;
        public final static int ic_category_t28 = 2131623992;
        public final static int ic_category_t29 = 2131623993;
        /**
         * t3 comes after the whole t2 group, one above t29, and is followed by t30 through t39
         * before t4.
         */
        public final static int ic_category_t3 = 2131623994;
        public final static int ic_category_t30 = 2131623995;
        public final static int ic_category_t31 = 2131623996;
        public final static int ic_category_t32 = 2131623997;
        public final static int ic_category_t33 = 2131623998;
        public final static int ic_category_t34 = 2131623999;
        public final static int ic_category_t36 = 2131624000;
        public final static int ic_category_t37 = 2131624001;
        public final static int ic_category_t39 = 2131624002;
        /**
         * t4 follows t39, and the only other t4 name, t47, comes right after it and before t5.
         */
        public final static int ic_category_t4 = 2131624003;
        public final static int ic_category_t47 = 2131624004;
        public final static int ic_category_t5 = 2131624005;
        public final static int ic_category_t51 = 2131624006;
        public final static int ic_category_t54 = 2131624007;
        public final static int ic_category_t59 = 2131624008;
        public final static int ic_category_t60 = 2131624009;
        public final static int ic_category_t65 = 2131624010;
        public final static int ic_category_t71 = 2131624011;
        public final static int ic_category_t75 = 2131624012;
        public final static int ic_category_t76 = 2131624013;
        public final static int ic_category_t82 = 2131624014;
        public final static int ic_category_t83 = 2131624015;
        public final static int ic_category_t85 = 2131624016;
        public final static int ic_category_t86 = 2131624017;
        /**
         * t95 and the following t96 and t98 are the last t entries, because 9 is the highest
         * leading digit among the t names.
         */
        public final static int ic_category_t95 = 2131624018;
        public final static int ic_category_t96 = 2131624019;
        public final static int ic_category_t98 = 2131624020;
        /**
         * This is the highest value in the block, one above the t98 entry. It sorts after every t
         * name because u follows t.
         */
        public final static int ic_category_unknown = 2131624021;
    }
}
