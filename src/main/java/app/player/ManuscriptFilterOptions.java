/*
 * Parallel lookup tables for the manuscript filter. Each status array has four entries and each
 * sort array has six, and the same index picks the label resource, the request parameter and the
 * tag string for one choice. The popup's selected positions are indices into these arrays, so an
 * entry must be added or reordered in every array of its group together.
 */
package app.player;

/**
 * Index 0 of the status parameters joins the other three status values with commas and stands for
 * the all-status choice.
 */
public class ManuscriptFilterOptions {
    /**
     * status选项
     */
    public static final int[] statusTextIds = new int[]{
            R.string.upper_filter_status_all,
            R.string.upper_filter_status_pubing,
            R.string.upper_filter_status_pubed,
            R.string.upper_filter_status_not_pub,
    };

    /**
     * sort选项
     */
    public static final int[] sortTextIds = new int[]{
            R.string.upper_sort_default,
            R.string.upper_sort_play_num,
            R.string.upper_sort_danmu_num,
            R.string.upper_sort_comment_num,
            R.string.upper_sort_like_num,
            R.string.upper_sort_share_num,
    };

    /**
     * status选项对应的参数
     */
    public static final String statusValues[] = new String[]{
            "is_pubing,pubed,not_pubed",
            "is_pubing",
            "pubed",
            "not_pubed",
    };

    /**
     * sort选项对应的参数
     */
    public static final String sortValues[] = new String[]{
            "senddate",
            "click",
            "dm_count",
            "scores",
            "likes",
            "share",
    };

    /**
     * status选项标签
     */
    public static final String statusCodes[] = new String[]{
            "all",
            "in",
            "done",
            "fail",
    };

    /**
     * sort选项标签
     */
    public static final String sortTypes[] = new String[]{
            "all",
            "play",
            "danmu",
            "reply",
            "likes",
            "share",
    };
}
