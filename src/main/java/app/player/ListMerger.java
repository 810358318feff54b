/*
 * Pairs each left item with at most one right item, returns the kept left items in their original
 * order, and reports leftovers on both sides through the callback once the scan ends.
 */
package app.player;

import java.util.LinkedList;
import java.util.List;

public class ListMerger {
    public interface MergeCallback<T, M> {
        boolean matchesAlone(T left);//单个匹配

        boolean matches(T left, M right);//是否匹配

        void onUnmatchedRight(List<M> right);//左边不匹配

        void onUnmatchedLeft(List<T> left);//右边不匹配
    }

    public static <T, M> List<T> merge(List<T> leftList, List<M> rightList, MergeCallback<T, M> callback) {
        List<T> result = new LinkedList<>();
        List<T> unmatchedRight = new LinkedList();
        // For example, with left [a, b, c] and right [B, X], where a is accepted alone, b matches
        // B and c matches nothing, the result is [a, b]. onUnmatchedRight gets [X] and
        // onUnmatchedLeft gets [c].
        for (T left : leftList) {
            if (callback.matchesAlone(left)) {
                result.add(left);
                continue;
            }
            int matchIndex = -1;
            for (int i = 0; i < rightList.size(); i++) {
                if (callback.matches(left, rightList.get(i))) {
                    matchIndex = i;
                    break;
                }
            }
            if (matchIndex == -1) {
                unmatchedRight.add(left);
            } else {
                // Consumes the first matching right item, so each right item pairs only once. The
                // caller's rightList is modified and must support removal.
                rightList.remove(matchIndex);
                result.add(left);
            }
        }
        if (rightList.size() > 0) {//左边不匹配
            callback.onUnmatchedRight(rightList);
        }
        if (unmatchedRight.size() > 0) {//右边不匹配
            callback.onUnmatchedLeft(unmatchedRight);
        }
        return result;
    }
}
