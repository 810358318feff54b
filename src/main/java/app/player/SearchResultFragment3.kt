package app.player

import android.os.Bundle
import com.bilibili.lib.ui.BaseRetainFragment
import com.bilibili.search.api.SearchResultAll

/**
 * Fragment that holds search state (keyword, source tag, page, result and config) in its fields.
 */
class SearchResultFragment3 : BaseRetainFragment() {
    var keyword: String? = ""
    var sourceTag: String? = ""
    var page: Int = 0
    var searchResult: SearchResultAll? = null
    var config: SearchConfigData? = null
    private var cache: HashMap<Int, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps these fields when the activity is recreated. onDestroy clears
        // them once the fragment itself ends.
        setRetainInstance(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyword = null
        sourceTag = null
        searchResult = null
        config = null
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied each time the view is torn down, while the other fields last until
        // onDestroy.
        clearCache()
    }


}
