/*
 * Shows a live-room dialog with an optional top image, a content text and up to two buttons.
 * Settings travel as a Parcelable BuilderParameter stored in the fragment arguments under one key.
 * Button listeners are not part of that parcel. They are copied straight onto the instance by
 * Builder.create. When the layout is bound, bindView looks up the views, tints their backgrounds
 * and then applies the stored parameters. A click on either button layout runs its listener, or
 * dismisses the dialog when no listener was set.
 */
package com.bilibili.norraria.dialog

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ImageLoaderFacade
import app.player.LogReporter
import app.player.ResourceIds5
import app.player.ThemeManager
import app.player.TintHelper
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ScalableImageView

/**
 * Default dialog in live room.
 *
 * It can be built with [Builder] or with a [BuilderParameter].
 *
 * @see Builder
 */
class NorrariaDialog : BaseDialogFragment(), View.OnClickListener {

    override fun getLayoutRes() = ResourceIds5.LayoutIds.bili_live_layou_dialog

    /**
     * This dialog doesn't support custom view.
     * @return null
     */
    protected override fun getCustomView(): View? = null

    /**
     * The root layout.
     */
    private var rootView: ViewGroup? = null
    /**
     * This dialog may not have upper area. When you call [hideImage],
     * this ImageView will be removed from its parent.
     */
    private var imageView: ImageView? = null
    /**
     * The content area. You should define text for it.
     */
    private var textView: TextView? = null
    /**
     * The area where can place buttons.
     */
    private var buttonLayout: View? = null
    /**
     * The left button.
     */
    private var leftButton: TextView? = null
    /**
     * The divider between two buttons.
     */
    private var divider: View? = null
    /**
     * The layout of the right button.
     */
    private var rightButtonLayout: View? = null
    /**
     * The right button.
     */
    private var rightButton: TextView? = null

    /**
     * Clickable container of the left button; the click listener is set on this layout, not on
     * leftButton, so onClick matches layout ids.
     */
    private var leftButtonLayout: View? = null
    /**
     * 点击左按钮的回调
     */
    private var leftListener: ButtonClickListener? = null
    /**
     * 点击右按钮的回调
     */
    private var rightListener: ButtonClickListener? = null
    /**
     * Is this dialog cancelable when touch outside.
     */
    private var cancelable = true

    /**
     * Finds every child by id before anything else; the later steps use these nullable fields with
     * safe calls, so a missing id silently skips its step.
     */
    protected override fun bindView(view: View) {
        rootView = view.findViewById(ResourceIds5.IdIds.root)
        imageView = view.findViewById(ResourceIds5.IdIds.image)
        textView = view.findViewById(ResourceIds5.IdIds.text)
        buttonLayout = view.findViewById(ResourceIds5.IdIds.button_layout)
        leftButton = view.findViewById(ResourceIds5.IdIds.left_button)
        divider = view.findViewById(ResourceIds5.IdIds.line)
        rightButtonLayout = view.findViewById(ResourceIds5.IdIds.right_button_layout)
        rightButton = view.findViewById(ResourceIds5.IdIds.right_button)
        leftButtonLayout = view.findViewById(ResourceIds5.IdIds.left_button_layout)

        // Only the two button layouts are registered; onClick dispatches on their ids, so a new
        // clickable view also needs a branch there.
        rightButtonLayout?.setOnClickListener(this)
        leftButtonLayout?.setOnClickListener(this)

        // Tinting runs before the parameters are applied, so the themed backgrounds are in place
        // whether or not arguments exist.
        initBuilder()
        applyLayoutParams()
    }

    /**
     * Sets a fixed width, dim and outside-touch behaviour on the base builder; the cancel flag is
     * read from the cancelable field at the moment this runs.
     */
    protected override fun configureBuilder(initialBuilder: BaseDialogFragment.DialogBuilder): DialogBuilder {
        return initialBuilder.apply {
            // 310 dp is converted to pixels with the application context, e.g. 930 px at density
            // 3.0.
            withWidth(DensityUtils2.dpToPx(BiliContext.getApplication(), 310f))
            withCancelableOnTouchOutside(cancelable)
            withDimAmount(0.6f)
        }
    }

    private fun initBuilder() {
        // One style id from ThemeManager is used for all three backgrounds, so they always share
        // the current theme.
        val b = ThemeManager.getStyleId()
        TintHelper.tintBackground(buttonLayout, b)
        TintHelper.tintBackground(leftButtonLayout, b)
        TintHelper.tintBackground(rightButtonLayout, b)
    }

    /**
     * Applies the parceled settings in a fixed order: image resource, image URL, image removal,
     * text resource, text string, cancel flag, buttons.
     */
    private fun applyLayoutParams() {
        val param = arguments?.getParcelable<BuilderParameter>(KEY_NAME)
        // Without arguments, for example when the instance was not made through create, the layout
        // keeps its default contents.
        param ?: return
        setImageRes(param.imageRes)
        // A URL load runs after the resource, so when both are given the loaded image replaces the
        // resource; ic_noface is the fallback drawable.
        setImageUrl(param.imageUrl)
        // Runs after both image setters, so with noImage true any image set above is on a view
        // that is no longer attached to rootView.
        hideImage(param.noImage)
        setTextRes(param.textRes)
        // The string is applied after the resource, so it wins when both are set; e.g. textRes set
        // and textStrRes "hi" shows "hi".
        setText(param.textStrRes)
        setDialogCancelable(param.cancelable)
        // A value of 0 means no button text was given, so the button keeps its layout text; the
        // listener passed is the one already stored by Builder.create, so this call leaves it
        // unchanged.
        if (param.leftBtnText > 0) setLeftButton(param.leftBtnText, leftListener)
        if (param.rightBtnText > 0) setRightButton(param.rightBtnText, rightListener)
    }

    private fun setImageRes(imageRes: Int) {
        if (imageRes != 0) {
            imageView?.setImageResource(imageRes)
        }
    }

    private fun setImageUrl(url: String?) {
        if (imageView != null && url != null) {
            ImageLoaderFacade.display(LogReporter.appContext,
                    imageView,
                    Uri.parse(url),
                    ResourceIds5.DrawableIds.ic_noface)
        }
    }

    private fun hideImage(noImage: Boolean) {
        // Removes the view from rootView rather than hiding it, so it no longer takes space in the
        // layout.
        if (noImage) rootView?.removeView(imageView)
    }

    private fun setTextRes(textRes: Int) {
        if (textRes != 0) textView?.setText(textRes)
    }

    private fun setText(text: String?) {
        if (text != null) textView?.text = text
    }

    private fun setLeftButton(textRes: Int, listener: ButtonClickListener?) {
        leftButton?.setText(textRes)
        leftListener = listener
    }

    /**
     * Unlike the left button, this also makes the right layout and the divider visible, so the
     * right button appears only when its text id is above 0.
     */
    private fun setRightButton(textRes: Int, listener: ButtonClickListener?) {
        rightButton?.setText(textRes)
        rightListener = listener
        rightButtonLayout?.visibility = View.VISIBLE
        divider?.visibility = View.VISIBLE
    }

    /**
     * Only updates the field; whether the window uses it depends on when configureBuilder reads
     * it.
     */
    private fun setDialogCancelable(value: Boolean) {
        cancelable = value
    }

    override fun onClick(v: View) {
        when (v.id) {
            ResourceIds5.IdIds.left_button_layout -> onLeftClick()
            ResourceIds5.IdIds.right_button_layout -> onRightClick()
        }
    }

    private fun onLeftClick() {
        // The listener returns Unit, never null, so the elvis branch runs only when no listener is
        // set: no listener means the click dismisses, and a listener must dismiss by itself if
        // needed.
        leftListener?.onClick(this) ?: this.dismissSafely()
    }

    private fun onRightClick() {
        rightListener?.onClick(this) ?: this.dismissSafely()
    }

    /**
     * Builder for [NorrariaDialog].
     */
    class Builder {
        /**
         * Defaults: image shown, cancelable, and 0 for each resource id, which the dialog treats
         * as not set.
         */
        private var noImage = false
        private var cancelable = true
        private var imageRes = 0
        private var textRes = 0
        private var textStr: String? = null
        private var imageUrl: String? = null
        private var leftBtnText = 0
        private var leftListener: ButtonClickListener? = null
        private var rightBtnText = 0
        private var rightListener: ButtonClickListener? = null

        fun setImageUrl(imgUrl: String): Builder {
            imageUrl = imgUrl
            return this
        }
        /**
         * Set that this dialog doesn't have top image.
         * @return this
         */
        fun withoutImage(): Builder {
            this.noImage = true
            return this
        }
        /**
         * Set the text res of content area.
         * @param textRes res id
         * @return this
         */
        fun setTextRes(textRes: Int): Builder {
            this.textRes = textRes
            return this
        }

        /**
         * Set the text of content area.
         * @param textRes the text
         * @return this
         */
        fun setTextStr(textRes: String): Builder {
            this.textStr = textRes
            return this
        }

        /**
         * Set the left button.
         * @param textRes the res of string, which will be shown on button
         * @param lis the listener when button is clicked.
         * @return this
         */
        fun setLeftButton(textRes: Int, lis: ButtonClickListener?): Builder {
            this.leftBtnText = textRes
            this.leftListener = lis
            return this
        }
        /**
         * Set the right button
         * @param textRes similar to [setLeftButton]
         * @param lis similar to [setLeftButton]
         * @return this
         */
        fun setRightButton(textRes: Int, lis: ButtonClickListener?): Builder {
            this.rightBtnText = textRes
            this.rightListener = lis
            return this
        }
        /**
         * set whether the dialog is cancel able on touch.
         */
        fun setCancelable(b: Boolean): Builder {
            this.cancelable = b
            return this
        }
        /**
         * Create the dialog.
         * @return a dialog instance
         */
        fun create(): NorrariaDialog {
            // Listeners cannot go into the Parcelable, so they are assigned to the new instance
            // after create; they exist only on this object, not in its arguments.
            return NorrariaDialog.create(BuilderParameter(noImage, cancelable, imageRes, textRes,
                    textStr, imageUrl, leftBtnText, rightBtnText)).apply {
                leftListener = this@Builder.leftListener
                rightListener = this@Builder.rightListener
            }
        }
    }

    /**
     * A listener for interact with button click.
     */
    fun interface ButtonClickListener {
        fun onClick(dialog: NorrariaDialog)
    }

    /**
     * A data class that saves parameters of [NorrariaDialog].
     */
    data class BuilderParameter(val noImage: Boolean,
                                val cancelable: Boolean,
                                val imageRes: Int,
                                val textRes: Int,
                                val textStrRes: String?,
                                val imageUrl: String?,
                                val leftBtnText: Int,
                                val rightBtnText: Int) : Parcelable {

        /**
         * Reads fields in exactly the order writeToParcel writes them; booleans come back from one
         * byte each, any nonzero value meaning true.
         */
        constructor(parcel: Parcel) : this(
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt())

        /**
         * The order here must stay in step with the Parcel constructor; adding or reordering a
         * field requires changing both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByte(if (noImage) 1 else 0)
            parcel.writeByte(if (cancelable) 1 else 0)
            parcel.writeInt(imageRes)
            parcel.writeInt(textRes)
            parcel.writeString(textStrRes)
            parcel.writeString(imageUrl)
            parcel.writeInt(leftBtnText)
            parcel.writeInt(rightBtnText)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR so the platform finds it when unparceling this class from the arguments
         * Bundle.
         */
        companion object CREATOR : Parcelable.Creator<BuilderParameter> {
            override fun createFromParcel(parcel: Parcel): BuilderParameter = BuilderParameter(parcel)

            override fun newArray(size: Int): Array<BuilderParameter?> = arrayOfNulls(size)
        }
    }

    companion object DialogFactory {
        private const val KEY_NAME = "key_name"

        /**
         * Stores the parameter under KEY_NAME, the same key applyLayoutParams reads, so the
         * settings stay in the arguments Bundle.
         */
        fun create(builderParameter: BuilderParameter): NorrariaDialog {
            val dialog = NorrariaDialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_NAME, builderParameter)
            dialog.arguments = bundle
            return dialog
        }
    }
    /**
     * An image view that is only visible in portrait orientation.
     */
    class PortraitImageView : ScalableImageView {

        /**
         * Last seen orientation; compared on configuration changes so visibility is only
         * recomputed when it actually changes.
         */
        private var orientation: Int = 0

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
            initOrientation()
        }

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            initOrientation()
        }

        /**
         * Reads the current orientation at construction, so the view starts hidden when inflated
         * in landscape.
         */
        private fun initOrientation() {
            val resources = context.resources
            orientation = resources.configuration.orientation
            updateVisibility()
        }

        /**
         * Only an orientation change updates visibility; other configuration changes leave it as
         * is.
         */
        override fun onConfigurationChanged(newConfig: Configuration) {
            if (this.orientation != newConfig.orientation) {
                this.orientation = newConfig.orientation
                updateVisibility()
            }
        }

        private fun updateVisibility() {
            // Any value other than portrait, including landscape or undefined, makes the view
            // GONE.
            visibility = when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> View.VISIBLE
                else -> View.GONE
            }
        }
    }
}
