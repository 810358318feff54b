package app.player

abstract class GridPageCounter : android.support.v4.view.PagerAdapter() {

    /** Number of pages needed to show [dataCount] items, eight per page. */
    fun pageCount(dataCount: Int): Int {
        // For example, 16 items give 2 pages, 17 give 3 and 0 give 0.
        return dataCount / 8 + if (dataCount % 8 == 0) 0 else 1
    }
}
