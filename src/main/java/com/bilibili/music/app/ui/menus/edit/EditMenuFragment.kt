/*
 * Provides the screen for creating a new favorite folder when `folder` is null, or editing
 * `folder` when it is set, with a name, a description, a public switch and a cover image. Tapping
 * the done action checks the name, shows a blocking progress dialog and hands the values to
 * `EditMenuPresenter`. The presenter answers through the View2 callbacks, which dismiss the dialog
 * and either close the page or show an error toast. A picked image flows from `onActivityResult`
 * through `applyPickedImage` into an upload, and the uploaded URL is kept in `coverUrl` for the
 * next create or edit request. `folder` and `returnResult` must be assigned before the view is
 * created, because `onViewCreated` chooses create or edit mode from them.
 */
package com.bilibili.music.app.ui.menus.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.player.BoxingCropManager
import app.player.BoxingPicker
import com.facebook.drawee.backends.pipeline.Fresco
import app.player.KeyboardUtils2
import app.player.PageAnnotation
import app.player.PageOpener
import common.R
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintProgressDialog
import com.bilibili.magicasakura.widgets.TintSwitchCompat
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import app.player.ToastUtils
import com.bilibili.music.app.domain.favorite.FavoriteFolder
import com.bilibili.music.app.ui.menus.detail.MenuDetailPager
import com.bilibili.api.BiliApiException
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import rx.subscriptions.CompositeSubscription
import java.io.File

@PageAnnotation(name = "EditMenu")
class EditMenuFragment : KFCToolbarFragment(), EditMenuContract.View2 {

    /**
     * The folder being edited; null selects create mode, and edit mode dereferences it with `!!`
     * throughout.
     */
    @JvmField
    var folder: FavoriteFolder? = null

    /**
     * When true, a newly created folder is sent back to the calling activity as the "folder" extra
     * instead of opening its detail page.
     */
    @JvmField
    var returnResult = false
    /**
     * Records which callback produced the picked image, so that `applyPickedImage` knows how to
     * read the result intent.
     */
    private var imageSource: MenuCoverHelper.ImageSource? =  null
    /**
     * Holds the URL returned by a successful cover upload and is sent with create and edit
     * requests; it stays null until `onCoverUploaded` runs.
     */
    private var coverUrl: String? = null

    /**
     * Each view lookup is lazy and uses `view!!`, so it must not be touched before
     * `onCreateContentView` has returned or after the view is destroyed.
     */
    private val descLayout: View by lazy { view!!.findViewById<View>(R.id.layout_desc) }
    private val nameLayout: View by lazy { view!!.findViewById<View>(R.id.layout_name) }
    private val nameTextView: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_name) }
    private val nameInputView: EditText by lazy { view!!.findViewById<EditText>(R.id.name_input) }
    private val descInputView: EditText by lazy { view!!.findViewById<EditText>(R.id.desc_input) }
    private val nameCountView: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_name_count) }
    private val descCountView: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_desc_count) }
    private val publicSwitchView: TintSwitchCompat by lazy { view!!.findViewById<TintSwitchCompat>(R.id.public_switch) }
    private val publicWarningView: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_warning) }
    private val publicStatusView: TextView by lazy { view!!.findViewById<TextView>(R.id.public_status) }
    private val coverLayout: View by lazy { view!!.findViewById<View>(R.id.layout_cover) }
    private val coverView: StaticImageView by lazy { view!!.findViewById<StaticImageView>(R.id.iv_cover) }
    private val arrowView: View by lazy { view!!.findViewById<View>(R.id.iv_arrow) }
    private val mPresenter: EditMenuPresenter by lazy { EditMenuPresenter(this) }
    /**
     * The dialog cannot be cancelled, so the only way it closes is through a success or error
     * callback or `onDestroy`.
     */
    private val mDialog: TintProgressDialog by lazy { TintProgressDialog(context).apply {
        setMessage(resources.getString(R.string.music_attention_dialog_wait))
        setIndeterminate(true)
        setCancelable(false)
    }
    }
    private val subscriptions: CompositeSubscription by lazy { CompositeSubscription() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowToolbarShadow(false)
        setupToolbar()
        setHasOptionsMenu(true)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        return inflater.inflate(R.layout.music_fragment_edit_menu, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        menu.add(getString(R.string.music_action_done)).apply {
            setOnMenuItemClickListener {
                val name = nameInputView.text.toString()
                val desc = descInputView.text.toString()
                val isPublic = publicSwitchView.isChecked

                // `TextUtils.isEmpty` only rejects a zero-length name, so a name made only of
                // spaces is still submitted.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(context, getString(R.string.music_menu_edit_name_empty))
                } else {
                    DataStatistics.getInstance().reportEvent("click_save_menu")
                    KeyboardUtils2.hideKeyboard(activity!!)
                    // The same done action serves both modes, and the null check on `folder`
                    // decides which presenter call is made.
                    if (folder == null) {
                        requestCreate(name, desc, isPublic)
                    } else {
                        requestEdit(name, desc, isPublic)
                    }
                }

                true
            }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (folder == null) {
            setupCreateMode()
        } else {
            setupEditMode()
        }
        // The checked-change listener is attached only further down, so this assignment does not
        // run `updatePublicWarning`; edit mode calls that method itself.
        publicSwitchView.isChecked = if (folder == null) true else folder!!.isPublic

        coverLayout.visibility = View.GONE
        if (coverLayout.visibility == View.VISIBLE) {
            coverLayout.setOnClickListener {
                CoverPicker.showImageSourceMenu(this)
            }
        }

        // These watchers are added after the mode setup, so the `setText` calls in `setupEditMode`
        // do not fire them; that is why edit mode fills in the counts by hand.
        nameInputView.addTextChangedListener(TextChangedWatcher{
            nameCountView.text = getString(R.string.music_menu_name_count, it?.length)
        })
        descInputView.addTextChangedListener(TextChangedWatcher{
            descCountView.text = getString(R.string.music_menu_desc_count, it?.length)
        })

        publicSwitchView.setOnCheckedChangeListener { _, isChecked ->
            updatePublicWarning(isChecked)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled picker, are ignored, and
        // `imageSource` keeps its old value.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                // Request code 3 does not apply an image; it starts a crop whose output goes to
                // the file path from `MenuCoverHelper.getCoverPath`.
                3 -> {
                    val destPath = File(MenuCoverHelper.getCoverPath(context!!)).absolutePath
                    CoverPicker.cropImage(this, destPath)
                }
                4 -> {
                    imageSource = MenuCoverHelper.ImageSource.CHOOSE
                    applyPickedImage(data)
                }

                5 -> {
                    imageSource = MenuCoverHelper.ImageSource.TAKE
                    applyPickedImage(data)
                }
            }
        }
    }

    /**
     * Turns the result intent into a URI according to `imageSource`, starts the upload, and shows
     * a 200×200 preview of the local image before the upload has finished.
     */
    private fun applyPickedImage(intent: Intent?) {
        var uri: Uri? = null
        when (imageSource) {
            MenuCoverHelper.ImageSource.CHOOSE -> {
                if (intent == null || BoxingPicker.getResult(intent) == null) {
                    uri = null
                } else {
                    // Only the first picked item is used, and it is cast to `ImageMedia` to read
                    // its URI.
                    uri = BoxingPicker.getResult(intent)?.let { (it[0] as ImageMedia).imageUri }
                }
            }
            MenuCoverHelper.ImageSource.TAKE -> {
                // The crop result is read with request code 5, the same code that set
                // `imageSource` to TAKE.
                uri = BoxingCropManager.getInstance().getCropResult(5, intent)
            }
            null -> {
            }
        }

        // If no URI could be read, nothing is uploaded and the preview is left unchanged.
        uri?.let {
            // The upload is asynchronous, so if done is tapped before `onCoverUploaded` arrives,
            // the request carries the earlier `coverUrl`.
            mPresenter.uploadCover(context!!, it)
            val request = ImageRequestBuilder.newBuilderWithSource(it).setResizeOptions(ResizeOptions(200,200)).build()
            val pipeline = Fresco.getImagePipeline()
            // Evicting this URI and clearing the caches makes Fresco load the file again instead
            // of showing an earlier cached image for the same URI.
            pipeline.evictFromCache(it)
            pipeline.clearCaches()
            coverView.controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(coverView.controller).setImageRequest(request).build()
        }
    }

    /**
     * The public text differs for the default folder; any private state shows a single shared
     * warning.
     */
    private fun updatePublicWarning(isPublic: Boolean) {
        if (isPublic) {
            publicWarningView.text = getString(if (isDefaultFolder())
                R.string.music_default_menu_public_warning
            else
                R.string.music_menu_public_warning)
        } else {
            publicWarningView.text = getString(R.string.music_menu_private_warning)
        }
    }

    private fun setupCreateMode() {
        setTitle(getString(R.string.music_create_menu_title))
        // The span from 3 to 4 covers only the final character of this four-character label, so
        // only the asterisk is drawn in red.
        val builder = SpannableStringBuilder("名称 *")
        val color = ContextCompat.getColor(context!!, R.color.music_daynight_color_red)
        val styledText = ForegroundColorSpan(color)
        builder.setSpan(styledText, 3, 4, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        nameTextView.text = builder
        publicSwitchView.isChecked = true
    }

    private fun setupEditMode() {
        setTitle(getString(R.string.music_edit_menu_title))
        nameTextView.text = "名称"
        // The counts format the folder's current text lengths; for example, a six-character name
        // gives the name count string with the value 6.
        nameCountView.text = getString(R.string.music_menu_name_count, folder?.name?.length)
        descCountView.text = getString(R.string.music_menu_desc_count, folder?.desc?.length)

        // This local variable shadows the `coverUrl` field, so the existing cover only feeds the
        // preview, and the field stays null unless a new upload succeeds.
        var coverUrl = folder?.coverUrl?: ""
        coverUrl = ImageUrlUtils.toAvatarUrl(context, coverUrl)
        ImageLoader.load(coverUrl, coverView)
        nameInputView.setText(folder!!.name)
        descInputView.setText(folder!!.desc)
        publicSwitchView.isChecked = folder!!.isPublic
        updatePublicWarning(publicSwitchView.isChecked)

        // For the default folder the description section is hidden and the name cannot be changed,
        // but the switch stays usable.
        if (folder!!.isDefault()) {
            descLayout.visibility = View.GONE
            nameCountView.visibility = View.GONE
            nameInputView.isEnabled = false
        }
    }

    override fun setPresenter(presenter: EditMenuContract.Presenter?) {
    }

    private fun requestCreate(name: String, desc: String, isPublic: Boolean) {
        // While the dialog is showing, a second tap on done sends nothing, which stops the same
        // request from being sent twice.
        if (!mDialog.isShowing) {
            mDialog.show()
            mPresenter.createFolder(name, desc, coverUrl, isPublic)
        }
    }

    override fun onFolderCreated(folder: FavoriteFolder) {
        mDialog.dismiss()
        ToastUtils.showShort(context, R.string.music_user_create_menu_success)

        // With `returnResult`, the caller gets RESULT_OK and the created folder; otherwise the
        // detail page of the new folder's id is opened before this page finishes.
        if (returnResult) {
            val intent = Intent()
            intent.putExtra("folder", folder as Parcelable)
            activity!!.setResult(Activity.RESULT_OK, intent)
        } else {
            PageOpener.open(context,
                    MenuDetailPager(0L, folder.id, "other"),
                    -1)
        }
        finishPage()
    }

    override fun onCreateFolderError(error: Throwable) {
        showError(error)
        mDialog.dismiss()
    }

    private fun requestEdit(name: String, desc: String, isPublic: Boolean) {
        if (!mDialog.isShowing) {
            mDialog.show()
            mPresenter.editFolder(folder!!.id, name, desc, coverUrl, isPublic)
        }
    }

    override fun onEditFolderError(error: Throwable) {
        mDialog.dismiss()
        showError(error)
    }

    override fun onEditSuccess() {
        mDialog.dismiss()
        ToastUtils.showShort(context, resources.getString(R.string.music_toast_message_edit_success))
        val intent = Intent()
        // This returns the same `folder` object that was passed in, because the edited name,
        // description and switch state are not copied into it here.
        intent.putExtra("folder", folder as Parcelable?)
        activity!!.setResult(Activity.RESULT_OK, intent)
        finishPage()
    }

    override fun onCoverUploaded(url: String) {
        coverUrl = url
        ToastUtils.showShort(context, getString(R.string.music_menu_cover_upload_success))
    }

    override fun onCoverUploadError() {
        ToastUtils.showShort(context, getString(R.string.music_menu_cover_upload_failed))
    }

    /**
     * Null-safe, so create mode counts as not default.
     */
    private fun isDefaultFolder(): Boolean {
        return folder?.isDefault()?: false
    }

    /**
     * Dismissing here keeps the dialog from outliving the fragment if it is destroyed while a
     * request is still pending.
     */
    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
        mDialog.dismiss()
    }

    private fun showError(error: Throwable) {
        // Only `BiliApiException` errors get a specific message; any other `Throwable` shows the
        // network-unavailable toast.
        if (error is BiliApiException) {
            val msg = error.message
            // A non-empty server message is shown as it is; only when it is empty is the numeric
            // code mapped to a local string.
            if (TextUtils.isEmpty(msg)) {
                val code = error.mCode
                when (code) {
                    11001 -> ToastUtils.showShort(context, R.string.music_error_fav_box_name_too_long)
                    11002 -> ToastUtils.showShort(context, R.string.music_error_fav_box_too_much)
                    11006 -> ToastUtils.showShort(context, R.string.music_error_fav_box_exist)
                    // This code shows two toasts, the illegal-character string followed by the raw
                    // code; codes not listed here show only "[error:code]".
                    7201006 -> {
                        ToastUtils.showShort(context, R.string.music_illegal_char)
                        ToastUtils.showShort(context, "[error:$code]")
                    }
                    else -> ToastUtils.showShort(context, "[error:$code]")
                }
            } else {
                ToastUtils.showShort(context, msg)
            }
        } else {
            ToastUtils.showShort(context, R.string.music_network_unavailable)
        }
    }
}
