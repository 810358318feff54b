/*
 * Shows a non-cancelable recharge prompt built from a NorraRiaRechargeTips and a gold/silver flag,
 * both passed in fragment arguments by newInstance. onCreate reads the arguments, and
 * onViewCreated fills the title, tip text and buttons for the chosen mode and wires the checkbox,
 * cancel and confirm handlers. onStart then styles the dialog window. Button clicks pass the mode
 * and checkbox state to an optional RechargeCallback set by the host and send a report event.
 * showSafely and dismissSafely wrap adding and removing the dialog in state-loss-tolerant calls
 * and catch exceptions.
 */
package app.player

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRechargeTips
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.magicasakura.widgets.TintCheckBox
import com.bilibili.magicasakura.widgets.TintTextView
import java.math.BigDecimal
import tv.danmaku.android.log.BLog

class RechargeDialogFragment : LiveRoomDialogFragment() {

    /**
     * Read from the arguments in onCreate; while null, onViewCreated leaves the inflated layout
     * unfilled and wires no buttons.
     */
    private var rechargeTips: NorraRiaRechargeTips? = null
    /**
     * Set by the host and may stay null, in which case clicks only report events.
     */
    private var callback: RechargeCallback? = null
    /**
     * Chooses between the gold layout and the silver layout; it defaults to gold until the
     * arguments are read.
     */
    private var isGold = true
    /**
     * Mirrors the checkbox so the cancel and confirm handlers can read its state at click time.
     */
    private var checked = false

    fun setCallback(callback: RechargeCallback?) {
        this.callback = callback
    }

    fun getCallback(): RechargeCallback? {
        return callback
    }

    fun isGold(): Boolean {
        return isGold
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun isChecked(): Boolean {
        return checked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        if (arguments != null) {
            // These keys must match the ones written in newInstance.
            rechargeTips = arguments.getParcelable("key_of_recharge")
            // Bundle.getBoolean returns false when the key is absent, so an arguments bundle
            // without this key selects silver mode.
            isGold = arguments.getBoolean("key_of_gold_or_silver")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bili_live_gold_recharge_dialog, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = getContext()
        // Back presses and outside taps do not dismiss the dialog, so only the buttons close it.
        setCancelable(false)
        // Copied to a local val so it smart-casts to non-null for the whole block, which a mutable
        // property would not allow.
        val recharge = rechargeTips
        if (recharge != null) {
            if (isGold) {
                val walletRes = R.string.live_gold_recharge_account_wallet_bp
                // A null balance is shown as "-". Otherwise formatMoney drops trailing zeros.
                val bpText = if (recharge.bp == null) "-" else formatMoney(recharge.bp)
                val string = getString(walletRes, bpText)
                var spannable = SpannableStringBuilder(string)
                val titleColor = ThemeUtils.getColor(context, R.color.theme_color_secondary)
                // Colours the title from a fixed offset of 7 characters through to its end.
                spannable.setSpan(ForegroundColorSpan(titleColor), 7, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val title = view.findViewById<TextView>(R.id.title)
                title.setText(spannable)
                val rechargeGoldCount = recharge.rechargeGold
                // Integer division truncates before formatting: rechargeGold 12500 becomes 12500 /
                // 1000 = 12, which is shown as "12".
                val goldText = if (rechargeGoldCount == null)
                    "-"
                else
                    formatMoney(BigDecimal.valueOf((rechargeGoldCount / 1000).toLong()))
                // This concatenated string is searched for in the formatted tip below, so the same
                // instance must be passed to getString.
                val bpContent = goldText + getString(R.string.live_gold_recharge_account_wallet_bp_tips)
                val needGoldText = LiveTextFormatter.formatCount(recharge.getNeedGold().toLong())
                val rechargeCountText = if (rechargeGoldCount == null)
                    "-"
                else
                    LiveTextFormatter.formatCount(rechargeGoldCount.toLong()) ?: "-"
                val resId = R.string.live_gold_recharge_account_wallet_bp_recharge_gold_tips
                val tipText = getString(resId, needGoldText, bpContent, rechargeCountText)
                spannable = SpannableStringBuilder(tipText)
                // Finds where the balance fragment landed in the formatted tip so that only that
                // part is coloured.
                val start = tipText.indexOf(bpContent, 0, false)
                val contentColor = ThemeUtils.getColor(context, R.color.theme_color_secondary)
                spannable.setSpan(ForegroundColorSpan(contentColor), start, start + bpContent.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val content = view.findViewById<TextView>(R.id.content)
                content.setText(spannable)
                val checkView = view.findViewById<LinearLayout>(R.id.check_view)
                // The checkbox row is hidden in gold mode, so checked stays as
                // last set, false by default.
                checkView.setVisibility(View.GONE)
                val confirmButton = view.findViewById<TintTextView>(R.id.btn_confirm_right)
                val buttonRes = R.string.live_gold_recharge_account_recharge_gold
                // Computed in the same way as goldText, so the button shows the same truncated
                // amount as the tip.
                val buttonCount = if (rechargeGoldCount == null)
                    "-"
                else
                    formatMoney(BigDecimal.valueOf((rechargeGoldCount / 1000).toLong()))
                confirmButton.setText(getString(buttonRes, buttonCount))
                // A show event is reported each time the view is created, with a separate event
                // for each mode.
                LiveEventReporter.reportCommonEvent("goldbox_show")
            } else {
                val walletRes2 = R.string.live_gold_recharge_account_wallet_bp
                // The silver title shows the coupon balance instead of the bp balance, with the
                // same "-" fallback for null.
                val couponText = if (recharge.bpCoupon == null) "-" else formatMoney(recharge.bpCoupon)
                val string2 = getString(walletRes2, couponText)
                val builder = SpannableStringBuilder(string2)
                builder.append(getString(R.string.live_quan))
                val titleColor2 = ThemeUtils.getColor(context, R.color.theme_color_secondary)
                // The span runs to the end of the builder, so it also covers the text appended
                // just above.
                builder.setSpan(ForegroundColorSpan(titleColor2), 7, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                val title2 = view.findViewById<TextView>(R.id.title)
                title2.setText(builder)
                val content2 = view.findViewById<TextView>(R.id.content)
                content2.setText(getString(R.string.live_gold_recharge_account_wallet_bp_recharge_silver_tips))
                val confirm2 = view.findViewById<TintTextView>(R.id.btn_confirm_right)
                confirm2.setText(getString(R.string.live_gold_recharge_account_recharge))
                LiveEventReporter.reportCommonEvent("silverbox_show")
            }
            val checkBox = view.findViewById<TintCheckBox>(R.id.check)
            // Only stores the new state; the cancel and confirm handlers read it at click time
            // through isChecked().
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                setChecked(isChecked)
            }
            val cancelButton = view.findViewById<TintTextView>(R.id.btn_cancel)
            // The callback is notified before the dismiss and the event report, and it is skipped
            // when no callback is set.
            cancelButton.setOnClickListener {
                val cb = getCallback()
                if (cb != null) {
                    cb.onCancel(isGold(), isChecked())
                }
                dismissSafely()
                if (isGold()) {
                    LiveEventReporter.reportCommonEvent("goldbox_cancel")
                } else {
                    // The checkBox parameter is 1 when checked and 2 when unchecked.
                    LiveEventReporter.reportCommonEvent("silverbox_cancel",
                            ReporterMap().addParams("checkBox", if (isChecked()) 1 else 2))
                }
            }
            val confirmButton2 = view.findViewById<TintTextView>(R.id.btn_confirm_right)
            // The listener receives the non-null local tips and this fragment, and reads the mode
            // and checkbox state from the fragment when clicked.
            confirmButton2.setOnClickListener(RechargeConfirmListener(recharge, this))
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    /**
     * Window attributes are set here because the dialog and its window exist by the time the
     * fragment starts.
     */
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        val window = dialog.getWindow()
        if (window != null) {
            // Dims the content behind the dialog to half strength.
            window.setDimAmount(0.5f)
            val context = window.getContext()
            if (context != null) {
                // MATCH_PARENT for both width and height, so the dimmed window fills the
                // screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // A transparent window background lets the dialog layout supply its own shape on the
            // full-screen window.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setGravity(Gravity.CENTER)
        }
    }

    /**
     * Returns early when the dialog is already showing. When the fragment is not yet added, it is
     * added under tag through a transaction committed with state loss allowed. Any exception is
     * caught and logged.
     */
    fun showSafely(manager: FragmentManager?, tag: String) {
        try {
            val dialog = getDialog()
            if (dialog != null && dialog.isShowing()) {
                return
            }
            if (isAdded()) {
                dismissAllowingStateLoss()
            } else {
                val ft = manager?.beginTransaction()
                ft?.add(this, tag)
                ft?.commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            BLog.e("BibiBaseDialogFragment", e.message)
        }

    }

    /**
     * Does nothing once the host activity is gone. Otherwise it dismisses only a dialog that is
     * showing, and it allows state loss so the dismiss still works after the state has been saved.
     * Exceptions are logged to both loggers.
     */
    fun dismissSafely() {
        if (!isActivityGone()) {
            try {
                val dialog = getDialog()
                if (dialog != null && dialog.isShowing()) {
                    dismissAllowingStateLoss()
                }
            } catch (e: Exception) {
                ErrorLogger2.log(e)
                BLog.e("BibiBaseDialogFragment", e.message)
            }

        }
    }

    /**
     * stripTrailingZeros then toPlainString: 10.50 gives "10.5", and 100 gives "100" instead of
     * the "1E+2" that toString would return after stripping.
     */
    fun formatMoney(money: BigDecimal): String {
        val plainString = money.stripTrailingZeros().toPlainString()
        return plainString
    }

    /** True when the host activity is missing, finishing or (API 17+) destroyed. */
    protected fun isActivityGone(): Boolean {
        var gone = true
        // Activity.isDestroyed exists only from API 17, so older devices can check only
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val activity = getActivity()
            if (activity != null && !activity.isFinishing()) {
                val activity1 = getActivity()
                if (activity1 != null && !activity1.isDestroyed()) {
                    gone = false
                }
            }
        } else {
            val activity = getActivity()
            if (activity != null) {
                gone = activity.isFinishing()
            }
        }
        return gone
    }

    /**
     * onConfirm receives the raw rechargeGold, or 0 when it is null, not the value divided by 1000
     * that is shown on the button.
     */
    interface RechargeCallback {
        fun onCancel(isGold: Boolean, checked: Boolean)

        fun onConfirm(isGold: Boolean, rechargeGold: Int, checked: Boolean)
    }

    /**
     * A nested class with an explicit fragment reference; it reads the mode and checkbox state
     * from the fragment on each click.
     */
    private class RechargeConfirmListener(private val tips: NorraRiaRechargeTips, private val fragment: RechargeDialogFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val cb = fragment.getCallback()
            if (cb != null) {
                val isGold = fragment.isGold()
                val rechargeValue = tips.rechargeGold
                cb.onConfirm(isGold, rechargeValue ?: 0, fragment.isChecked())
            }
            if (fragment.isGold()) {
                // b_num matches the amount shown on the button: rechargeGold 12500 reports 12, and
                // a null value reports 0.
                val params = ReporterMap().addParams("b_num", (if (tips.rechargeGold == null) 0 else tips.rechargeGold / 1000))
                LiveEventReporter.reportCommonEvent("goldbox_charge_sumit", params)
            } else {
                val params2 = ReporterMap().addParams("checkBox", if (fragment.isChecked()) 1 else 2)
                LiveEventReporter.reportCommonEvent("silverbox_gocharge", params2)
            }
        }
    }

    companion object {

        /**
         * Packs the tips and mode into fragment arguments, which the framework restores when it
         * recreates the fragment, so onCreate can read them again.
         */
        fun newInstance(norraRiaRechargeTips: NorraRiaRechargeTips, isGold: Boolean): RechargeDialogFragment {
            val fragment = RechargeDialogFragment()
            val args = Bundle()
            args.putParcelable("key_of_recharge", norraRiaRechargeTips)
            args.putBoolean("key_of_gold_or_silver", isGold)
            fragment.setArguments(args)
            return fragment
        }
    }
}
