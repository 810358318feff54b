/*
 * Shows one verified ticket in a card that slides up from the bottom, and finishes its host
 * activity when the card is dismissed. onCreate reads the ticket bean from the "bundle" extra of
 * the activity's intent. onViewCreated then binds the views, starts the entrance animation and
 * fills in name, session times, category and price, so the bean must be in place before the view
 * is created. A tap on the root or a back press plays a collapse animation and finishes the
 * activity when it ends, and the close button also sets RESULT_OK.
 */
package com.mall.ui.qrcode.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import app.player.ResourceIds10

import com.mall.domain.qrcode.bean.QRCodeVerifyDataBean
import com.mall.ui.base.MallCustomFragment

class VerifyTicketDetailFragment : MallCustomFragment() {

    /**
     * Stays null until onCreate finds the "ticket_info" entry, and every read in fillTicketInfo is
     * null-safe.
     */
    private var ticketData: QRCodeVerifyDataBean? = null
    private var rootView: View? = null
    private var ticketContainer: View? = null
    private var nameView: TextView? = null
    private var timeView: TextView? = null
    private var categoryView: TextView? = null
    private var priceView: TextView? = null
    private var closeButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            val intent = activity!!.intent
            if (intent != null) {
                val bundle = intent.getBundleExtra("bundle")
                if (bundle != null) {
                    // The bean is only stored here, and the views are filled later from
                    // onViewCreated.
                    ticketData = bundle.getSerializable("ticket_info") as QRCodeVerifyDataBean
                }
            }
        }
    }


    override fun getTitle(): String {
        return getString(ResourceIds10.StringRes2.mall_statistics_qr_code_capture_ticket_detail)
    }

    fun getSubtitle(): String? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceIds10.LayoutRes2.mall_ticket_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        fillTicketInfo()
    }

    /**
     * Back uses the same animated dismissal as a tap on the root, sets no result, and returns
     * true.
     */
    override fun onBackPressed(): Boolean {
        finishWithAnimation()
        return true
    }

    private fun bindViews(view: View) {
        rootView = view.findViewById(ResourceIds10.IdRes2.rl_root)
        ticketContainer = view.findViewById(ResourceIds10.IdRes2.rl_ticket_container)
        nameView = view.findViewById(ResourceIds10.IdRes2.tv_ticket_detail_name)
        timeView = view.findViewById(ResourceIds10.IdRes2.tv_ticket_detail_time)
        categoryView = view.findViewById(ResourceIds10.IdRes2.tv_ticket_detail_category)
        priceView = view.findViewById(ResourceIds10.IdRes2.tv_ticket_detail_price)
        closeButton = view.findViewById(ResourceIds10.IdRes2.iv_close_fragment)
        val animation = AnimationUtils.loadAnimation(
            context,
            ResourceIds10.AnimRes.mall_common_popup_from_bottom
        ) as AnimationSet
        rootView?.startAnimation(animation)
        // A tap that reaches the root dismisses without a result, while the close button below
        // sets RESULT_OK.
        rootView?.setOnClickListener { finishWithAnimation() }
        closeButton?.setOnClickListener { finishWithResultAnimation() }
        // swallow clicks on the ticket card so they don't reach the root view
        ticketContainer?.setOnClickListener(NoOpClickListener)
    }

    private fun fillTicketInfo() {
        val data = ticketData?.qrCodeVerifyVoBean
        nameView?.text = data?.project?.name
        val screen = data?.screen
        // When the bean has no screen list, the time view keeps whatever text it already had.
        if (screen != null) {
            val timeStringBuilder = StringBuilder()
            var i = 0
            val size = screen.size
            while (i < size) {
                // The "/" is skipped after the last entry, so screens A, B and C give "A/B/C", a
                // single screen gives just its name, and an empty list gives an empty string.
                if (i != screen.size - 1) {
                    timeStringBuilder.append(screen[i].name).append("/")
                } else {
                    timeStringBuilder.append(screen[i].name)
                }
                i++
            }
            timeView?.text = timeStringBuilder
        }
        val categoryStringBuilder = StringBuilder()
        // TextUtils.isEmpty treats null as empty, so a missing part is left out: seat "A12" with
        // SKU "VIP" gives "A12 VIP", and no seat gives "VIP".
        if (!TextUtils.isEmpty(data?.seat)) {
            categoryStringBuilder.append(data?.seat).append(" ")
        }
        if (!TextUtils.isEmpty(data?.sku?.name)) {
            categoryStringBuilder.append(data?.sku?.name)
        }
        categoryView?.text = categoryStringBuilder
        priceView?.text = data?.sku?.price
    }

    /**
     * The activity is finished only when the collapse ends, so the card is seen leaving before the
     * activity closes.
     */
    private fun finishWithAnimation() {
        val animation = AnimationUtils.loadAnimation(
            context,
            ResourceIds10.AnimRes.mall_common_packup_to_bottom
        ) as AnimationSet
        rootView?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // overridePendingTransition follows finish directly, so the activity has no enter
                // animation and uses the fade-down exit animation.
                activity?.finish()
                activity?.overridePendingTransition(
                    0,
                    ResourceIds10.AnimRes.mall_activity_alpha_down
                )
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
    }

    private fun finishWithResultAnimation() {
        val animation = AnimationUtils.loadAnimation(
            context,
            ResourceIds10.AnimRes.mall_common_packup_to_bottom
        ) as AnimationSet
        rootView?.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                activity?.finish()
                activity?.overridePendingTransition(
                    0,
                    ResourceIds10.AnimRes.mall_activity_alpha_down
                )
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        // setResult runs at once while finish waits for the animation, so the result is already
        // set when the activity closes.
        activity?.setResult(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Setting any click listener makes the card clickable, so taps inside it are consumed here.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
