/*
 * Dialog at a 0.85 width scale whose hint text depends on guideType: 1 selects the download-video
 * hint, and any other value selects the HD-quality hint. The right button calls
 * BangumiRouter.openVipBuyForResult with the season-episode key and then calls onConfirm. The left
 * button and the close icon both call onClose.
 */
package app.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.danmaku.bili.widget.BaseDialog

class HdQualityVipGuideDialog(
    private val guideType: Int,
    seasonType: String,
    epId: String,
    context: Context,
    listener: GuideListener
) : BaseDialog<HdQualityVipGuideDialog>(context), View.OnClickListener {
    private var btnLeft: TextView? = null
    private var btnRight: TextView? = null
    private var cancelBtn: ImageView? = null
    /**
     * The combined key passed to the router. Example: seasonType "1" and epId "100" give "1-100".
     */
    private var seasonEpId: String = "$seasonType-$epId"
    private var listener: GuideListener? = listener
    
    init {
        widthScale(0.85f)
    }
    
    override fun onDismiss() {
    }
    
    override fun createView(): View {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(
            R.layout.bangumi_dialog_hd_quality_vip_guide, 
            null
        )
        
        val hintView = contentView.findViewById<TextView>(R.id.hint_TV)
        btnLeft = contentView.findViewById(R.id.btn_left)
        btnRight = contentView.findViewById(R.id.btn_right)
        cancelBtn = contentView.findViewById(R.id.cancel)
        
        if (guideType == 1) {
            hintView.setText(R.string.bangumi_download_guide_video_hint)
        } else {
            hintView.setText(R.string.bangumi_download_guide_hd_quality_hint)
        }
        
        btnLeft!!.setOnClickListener(this)
        btnRight!!.setOnClickListener(this)
        cancelBtn!!.setOnClickListener(this)
        
        return contentView
    }
    
    override fun onClick(v: View?) {
        val activity = ThemeUtils.getActivity(context)
        // No button reacts when the context has no activity, so in that case onClose is not called
        // either.
        if (activity == null) {
            return
        }
        
        val viewId = v?.id
        when (viewId) {
            R.id.btn_left -> {
                listener?.onClose()
            }
            R.id.btn_right -> {
                // Both branches use request code 22000, and only the source string differs by
                // guideType.
                if (guideType == 1) {
                    BangumiRouter.openVipBuyForResult(
                        activity,
                        22000,
                        "24",
                        seasonEpId
                    )
                } else {
                    BangumiRouter.openVipBuyForResult(
                        activity,
                        22000,
                        "7",
                        seasonEpId
                    )
                }
                // onConfirm runs right after the router call starts, not when a result comes back.
                listener?.onConfirm()
            }
            R.id.cancel -> {
                listener?.onClose()
            }
        }
    }
    
    interface GuideListener {
        fun onConfirm()
        fun onClose()
    }
    
    companion object
}
