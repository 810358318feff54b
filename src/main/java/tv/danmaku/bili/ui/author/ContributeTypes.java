/*
 * Holds the fixed set of tab keys that count as contribute tabs, filled once in the static
 * initializer, and answers membership checks against it.
 */
package tv.danmaku.bili.ui.author;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public final class ContributeTypes {

    public static final Set<String> CONTRIBUTE_TYPES = new HashSet<>();

    static {
        CONTRIBUTE_TYPES.add("contribute");
        CONTRIBUTE_TYPES.add("contribute_all");
        CONTRIBUTE_TYPES.add("contribute_av");
        CONTRIBUTE_TYPES.add("contribute_article");
        CONTRIBUTE_TYPES.add("contribute_audio");
        CONTRIBUTE_TYPES.add("contribute_clip");
        CONTRIBUTE_TYPES.add("contribute_album");
        CONTRIBUTE_TYPES.add("contribute_ugc_season");
        CONTRIBUTE_TYPES.add("contribute_comic");
    }

    /**
     * Exact, case-sensitive match. A null tab returns false, because the set holds no null
     * element.
     */
    public static boolean isContributeType(String tab) {
        return CONTRIBUTE_TYPES.contains(tab);
    }

}
