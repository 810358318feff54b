/*
 * Shows one row, built by ActionBarHolder, as a list section whose only item is the stored video
 * detail. Callers create it through the factory and feed it with setVideoDetail. The holder made
 * in createViewHolder is kept so that clear and the two preference methods can reach it later.
 * Before a holder exists, those calls only clear the stored detail or do nothing.
 */
package tv.danmaku.bili.ui.video.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.base.PreferenceStore
import app.player.HandlerFactory
import app.player.RenderableSection
import app.player.RecyclerAdapterBase.ViewHolderBase
import app.player.VideoDetailView
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

class StaffScrollerAdapter private constructor(private val callback: VideoDetailView) :
    RenderableSection() {
    /**
     * Last holder made by createViewHolder; it stays null until the list asks for a view of type
     * 5.
     */
    private var staffSection: StaffHolder? = null

    private var videoDetail: BiliVideoDetail? = null

    override fun getItem2(position: Int): Any? {
        return videoDetail
    }

    override fun getCount5(): Int {
        return 1
    }

    /**
     * The only position reports type 5, which is the only type createViewHolder builds; any other
     * type gets null.
     */
    override fun getItemViewType(position: Int): Int {
        return 5
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase? {
        if (viewType == 5) {
            staffSection = StaffHolder.create(parent, callback)
            return staffSection
        }
        return null
    }

    fun setVideoDetail(videoDetail: BiliVideoDetail?) {
        this.videoDetail = videoDetail
    }

    fun clear() {
        videoDetail = null
        if (staffSection != null) {
            staffSection!!.clear()
        }
    }

    /**
     * Runs on the handler from HandlerFactory.getHandler(0) 500 ms later and checks for the holder
     * only then, so a holder created within that delay still gets the share prompt.
     */
    fun bindPreferencesDelayed(preferencesHelper: PreferenceStore) {
        HandlerFactory.getHandler(0)
            .postDelayed(
                Runnable { if (staffSection != null) staffSection!!.bindPreferences(preferencesHelper) },
                500
            )
    }

    /**
     * Calls the holder at once, with no delay, and shows the triple-like hint rather than the
     * share prompt.
     */
    fun bindPreferences(preferencesHelper: PreferenceStore) {
        if (staffSection != null) staffSection!!.refreshPreferences(preferencesHelper)
    }

    class StaffHolder(itemView: View, callback: VideoDetailView?) :
        ViewHolderBase(itemView) {
        private var content: ActionBarHolder

        /**
         * bindViews runs here, before any bindData call can reach content.
         */
        init {
            content = ActionBarHolder(itemView, callback)
            content.bindViews()
        }

        override fun bindData(o: Any?) {
            content.bindData(o)
        }

        fun clear() {
            content.release()
        }

        fun bindPreferences(preferencesHelper: PreferenceStore?) {
            content.showSharePrompt(preferencesHelper)
        }

        fun refreshPreferences(preferencesHelper: PreferenceStore?) {
            content.showTripleLikeHint(preferencesHelper)
        }

        companion object {
            fun create(parent: ViewGroup, callback: VideoDetailView): StaffHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(
                            ActionBarHolder.getLayoutRes(),
                            parent,
                            false
                        )
                return StaffHolder(view, callback)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(callback: VideoDetailView): StaffScrollerAdapter {
            return StaffScrollerAdapter(callback)
        }
    }
}
