/*
 * Runs the publish screen for a post made of text, local or online images, or one edited video.
 * handleIntent reads the launching intent and fills either the image grid or the video panel.
 * getInputFilterLimit then sorts the current content into -1 (nothing to publish), 0 (text), 1
 * (images) or 2 (video). submitByType uses that code to pick the presenter call. The video panel
 * follows callbacks from the export started in startVideoCreate; those callbacks set videoReady
 * and switch between the loading, ready and error layouts. Location state is shared by
 * LocationView, the picker fragment, onActivityResult and a per-account preference flag.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import android.widget.Toast
import app.player.BottomSheetHelper
import app.player.ClipActionReporter
import app.player.DensityUtils
import app.player.KeyboardUtils
import app.player.Pair2
import app.player.PermissionResults
import app.player.PublishContract
import app.player.PublishPresenter
import app.player.R
import app.player.ThemeUtils
import app.player.ToastHelper

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan
import com.bilibili.bplus.baseplus.widget.span.TouchableSpanMovementMethod
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager
import com.bilibili.bplus.clipvideo.ui.draft.DraftStorage
import com.bilibili.bplus.clipvideo.ui.draft.VideoClipEditSession
import com.bilibili.bplus.following.help.FollowingPermissionHelper
import com.bilibili.bplus.following.publish.adapter.PublishImageAdapter
import com.bilibili.bplus.following.publish.behavior.PublishActionListener
import com.bilibili.bplus.following.publish.draft.PublishSaveHelper
import com.bilibili.bplus.following.publish.model.FollowingImageMedia
import com.bilibili.bplus.following.publish.upload.DurationFormatter
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher
import com.bilibili.bplus.following.publish.view.PickerViewCallback
import com.bilibili.bplus.following.publish.view.web.FollowingWebActivity
import com.bilibili.bplus.following.widget.GragRecyclerView
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.bplus.followingcard.api.entity.FollowingContent
import com.bilibili.bplus.followingcard.api.entity.PoiInfo
import com.bilibili.bplus.followingcard.api.entity.RecommendPoi
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItems
import com.bilibili.bplus.followingcard.helper.BfsUrlMatcher
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper
import com.bilibili.bplus.followingcard.helper.PageTraceHelper
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.FollowingMallViewV2
import com.bilibili.bplus.followingcard.widget.OnBottomSheetItemSelectedListener
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.router.Router

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

import rx.Subscriber

import tv.danmaku.android.log.BLog

class PublishFragment : BasePublishFragment(), PublishContract.PublishView {

    /**
     * Working image selection, where null means none chosen. Intent handling, the picker callback
     * and activity results replace it, and setMedias pushes it into the grid adapter.
     */
    internal var selectedMedia: ArrayList<BaseMedia>? = null

    /**
     * Comes from the "origin_image" extra or the picker checkbox. It is passed to publishImages
     * and reported as "1" or "0" in the finish event.
     */
    private var originImage = false

    /**
     * A non-null session puts the screen in video mode: adding images is refused and
     * getInputFilterLimit can only answer 2 or -1.
     */
    internal var videoSession: VideoClipEditSession? = null

    private lateinit var mVideoLayout: RelativeLayout

    private lateinit var mVideoThumb: StaticImageView

    private lateinit var mVideoTextEdit: TextView

    private lateinit var mVideoEditCover: TextView

    private lateinit var mVideoSave: TextView

    private lateinit var mVideoDuration: TextView

    private lateinit var mVideoLoadingLayout: LinearLayout

    private lateinit var mVideoDel: ImageView

    private lateinit var mVideoRetry: TextView

    private lateinit var mVideoLoadingCover: View

    private lateinit var mVideoLoadingProgress: TextView

    /**
     * Last coordinates from onLocationUpdated, both 0.0 until then. They are handed to each new
     * location picker.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    private lateinit var mRecyclerView: GragRecyclerView

    lateinit var mImageAdapter: PublishImageAdapter
        private set

    private lateinit var mVideoEditLayout: ViewGroup

    private lateinit var mVideoPlayIcon: ImageView

    private lateinit var presenter: PublishContract.PublishPresenterApi

    /**
     * Set false when an export starts and true only in the export onSuccess callback.
     * getInputFilterLimit reports video as publishable only while this is true.
     */
    internal var videoReady = false

    /**
     * Records whether the last export ended in onError; onSuccess resets it.
     */
    internal var videoCreateFailed = false

    /**
     * Assigned in initViewsAbstract; startVideoCreate skips the export when the referent is gone,
     * and onDestroy clears it.
     */
    private lateinit var activityWeak: WeakReference<Activity>

    /**
     * Holds the per-account location flag. It is assigned in onActivityCreated, so the flag
     * helpers below must not run before then.
     */
    private lateinit var helper: PreferenceStore

    /**
     * Becomes true when the user picks a POI whose poi differs from the one already shown.
     * onPublish uses it to choose between the "publish_lbs_change" and "publish_lbs_auto" events.
     */
    private var locationChanged = false

    /**
     * True only after onPoiSelected filled the location view itself. Clearing, restoring or
     * cancelling the location resets it to false.
     */
    private var locationAutoFilled = false

    private lateinit var mLottieAnimationView: LottieAnimationView

    /**
     * Built in onActivityCreated, then shown in onStart and hidden in onStop, so it stays null if
     * the fragment stops before its activity is created.
     */
    private var durationTracker: PageTraceHelper.PageTrace? = null

    /**
     * Value of the "video_edit_from" extra; it is reported as args2 only when greater than zero.
     */
    private var videoEditFrom = 0

    private var locationPicker: LocationListFragmentV2? = null

    /**
     * Read from the "share_publish" extra in onAttachExtra. It switches where images and
     * description come from and makes finishPublishActivity set a share result.
     */
    private var sharePublish: Boolean = false

    /**
     * Written as a side effect of getInputFilterLimit ("ywh", "text" or "vc") and sent as origType
     * in the trace events.
     */
    private var publishType: String? = null

    var mediaPicker: MediaPickerFragment? = null
        private set

    /**
     * Read from "key_last_editor" in onCreate. It enables the save-or-discard dialog on exit, and
     * with images present it turns off allowTextOnly.
     */
    private var lastEditor: Boolean = false

    /**
     * Starts true; becomes false when last-editor images or a FollowingContent arrive with the
     * intent.
     */
    var allowTextOnly = true
        private set

    /**
     * While true, a finished export saves the draft instead of showing the ready layout. A failed
     * export clears it and dismisses the loading dialog.
     */
    var dialogPending = false

    /**
     * Created once by the draft subscriber's onStart and reused on later saves.
     */
    var loadingDialog: Dialog? = null

    /**
     * Key of the stored edit session. loadEditSession, startVideoCreate and saveDraftInternal all
     * need it.
     */
    internal var sessionKey: String? = null

    /**
     * Controller returned by startVideoMux. The retry span, cover editing, draft saving and the
     * cancel/release calls on teardown go through it.
     */
    internal var draftManager: ClipEditorManager.ExportController? = null

    /**
     * Intent extra name. When it is false or absent on a later intent while a session is already
     * shown, handleIntent only redisplays that session.
     */
    private val regenerateKey = "extra_regenerate"

    /**
     * Default source value passed to publishVideo, replaced by a non-empty "jumpFrom" extra.
     */
    private var fromJumpSource = "110"

    /**
     * Cleared by onPublishSuccess so that onDestroy leaves draftManager without cancel and
     * release.
     */
    private var saveDraftOnDestroy = true

    /**
     * Cleared by onPublishSuccess so that onDestroy keeps the edited image files of a published
     * post.
     */
    internal var clearImagesOnDestroy = true

    /**
     * Inflated from the activity on first access. onDestroy reads isShowing, which creates the
     * window there if it was never shown.
     */
    private val locationWindow: PopupWindow by lazy {
        PopupWindow(
            LayoutInflater.from(activity).inflate(R.layout.view_following_location_guide, null, false),
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun getTitle(): String = getString(R.string.publish_following)

    /**
     * Called with the base decision. When the base answers false, the exit is handled here: with
     * publishable content or a video session the cancel dialog opens, otherwise the backup is
     * cleared and the activity finishes. The result is true in every case.
     */
    override fun needsToolbar(): Boolean {
        if (!super.needsToolbar()) {
            if (getInputFilterLimit() != -1 || videoSession != null) {
                showCancelUploadDialog()
            } else {
                PublishSaveHelper.getInstance(context!!).clearBackup()
                finishPublishActivity()
            }
        }
        return true
    }

    /**
     * The last-editor flag is read here. The "need_init_app" extra triggers the launch-init route
     * before the screen is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAutoShowKeyboard(true)
        activity?.let {
            lastEditor = it.intent.getBooleanExtra("key_last_editor", false)
            if (it.intent.extras != null) {
                if (it.intent.extras.getBoolean("need_init_app")) {
                    Router.getGlobal().withContext(context).open("action://main/launch-init/")
                }
            }
        }
    }

    /**
     * Resolves what the screen shows, in priority order: a video edit session, then an image list,
     * then shared or URI images. After that the text description is filled.
     */
    override fun handleIntent(intent: Intent) {
        // A redelivered intent with an existing session and no regenerate request only shows the
        // current session again, without reloading it or exporting again.
        if (videoSession != null && intent.extras != null && !intent.extras.getBoolean(regenerateKey)) {
            videoSession?.let {
                showVideoSession(it)
            }
            return
        }
        // A session is loaded only when the key is non-empty and the stored session passes
        // DraftStorage.isSessionValid; otherwise control falls through to the image branch.
        var session: VideoClipEditSession? = null
        if (intent.extras != null) {
            sessionKey = intent.extras.getString("extra_session_key")
            if (!TextUtils.isEmpty(sessionKey)) {
                session = loadEditSession()
            }
            videoEditFrom = intent.extras.getInt("video_edit_from")
        }
        // Cleared so images from an earlier intent do not remain in video mode or mix with the new
        // selection.
        selectedMedia = null

        val poiInfo = intent.getParcelableExtra<PoiInfo>("key_following_location")
        if (poiInfo != null) {
            view?.findViewById<LocationView>(R.id.locationView)?.showLocation(poiInfo)
        }

        if (session != null) {
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_publish_vc")
                    .build()
            )
            if (!TextUtils.isEmpty(intent.getStringExtra("jumpFrom"))) {
                fromJumpSource = intent.getStringExtra("jumpFrom")
            }
            // If the image button's panel was pending, the keyboard and bottom sheet are hidden
            // because the video panel takes that space.
            if (pendingView == picButton) {
                KeyboardUtils.hideKeyboard(pendingView)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
            showVideoSession(session)
            // Session topics are inserted into the text only when the regenerate flag is absent or
            // false.
            if (intent.extras != null && !intent.extras.getBoolean(regenerateKey)) {
                videoSession?.topics?.forEach {
                    insertTopic(it.toString())
                }
            }
            // The non-null assertion holds, because a session is loaded only after sessionKey was
            // found non-empty.
            startVideoCreate(sessionKey!!)
        } else {
            // Images come from "key_images" when present. A share with no list reads the share
            // extras, and anything else falls back to URI query parameters.
            val picList: ArrayList<BaseMedia>? = intent.getParcelableArrayListExtra<BaseMedia>("key_images")
            if (sharePublish && picList == null) {
                handleShareImages(intent)
            } else if (picList != null && picList.isNotEmpty()) {
                // Keeps online items that carry a pictureItem and local items whose file still
                // exists. For example, three local paths with one file deleted leave two media.
                selectedMedia = picList.filterTo(ArrayList()) {
                    if (it is FollowingImageMedia) {
                        it.pictureItem != null || (!TextUtils.isEmpty(it.path) && File(it.path).exists())
                    } else {
                        !TextUtils.isEmpty(it.path) && File(it.path).exists()
                    }
                }
                if (this.lastEditor && selectedMedia?.isNotEmpty() == true)
                    allowTextOnly = false
            } else {
                handleImageData(intent)
            }
            // Without storage permission, permission is requested with code 104. Granting redraws
            // the grid; refusing shows a tip and closes the screen.
            if (selectedMedia?.isNotEmpty() == true && !FollowingPermissionHelper.hasStoregePermission(context!!)) {
                FollowingPermissionHelper.grantStoregePermission(this, 104,
                    {
                        showImageList()
                    }, {
                        showPermissionTip(getString(R.string.dialog_msg_request_storage_permissions_for_pictures))
                        finishPublishActivity()
                    })
            }

            originImage = intent.getBooleanExtra("origin_image", false)

            // The grid is filled at once, even while the permission request is still open.
            showImageList()

            //加载当前地址
            view?.findViewById<LocationView>(R.id.locationView)?.post {
                if (view?.findViewById<LocationView>(R.id.locationView)?.locationInfo != null) {
                    presenter.checkContent(selectedMedia, object : PublishPresenter.MediaValidListener {
                        override fun onAccepted() {
                            view?.findViewById<LocationView>(R.id.locationView)?.setState(1)
                        }
                    })
                } else if (selectedMedia != null && selectedMedia!!.isNotEmpty()) {
                    presenter.checkContent(selectedMedia, object : PublishPresenter.MediaValidListener {
                        override fun onAccepted() {
                            view?.findViewById<LocationView>(R.id.locationView)?.showCapturing()
                        }
                    })
                } else {
                    view?.findViewById<LocationView>(R.id.locationView)?.showHint()
                }
            }
        }
        super.handleIntent(intent)
        if (sharePublish) {
            // The share type defaults to -1 when the extra is missing. The presenter maps it to
            // shareFlags, which it also receives.
            val type = intent.getIntExtra("share_content_type", -1)
            shareFlags = getPresenter().getTypeInfo(type).type
            presenter.setAttentionFragment(shareFlags)
            handleShareDescription(intent)
        } else {
            // A FollowingContent extra wins over the "infoDescription" URI parameter and turns off
            // text-only publishing.
            val desc = intent
                .getParcelableExtra<FollowingContent>("key_following_content")
            if (desc != null) {
                editText?.insertFollowingContent(desc, null)
                editText?.requestFocus()
                allowTextOnly = false
            } else {
                handleInfoDescription(intent)
            }
        }
    }

    /**
     * Refused while a video is attached. The selection is capped at nine, so with nine images only
     * the toast appears. A new file is added unselected, and then the adapter and picker are
     * resynchronised.
     */
    override fun onFileSelected(file: File?) {
        if (videoSession != null) {
            ToastHelper.showShort(context, R.string.has_video_toast)
        } else {
            if (selectedMedia == null) selectedMedia = ArrayList()
            if (selectedMedia?.size == 9) {
                ToastHelper.showShort(context, R.string.max_publish_image_count)
                return
            }
            file?.run {
                val imageMedia = ImageMedia(name, path)
                imageMedia.setSelected(false)
                selectedMedia?.add(FollowingImageMedia(imageMedia, ""))
                mImageAdapter.setMedias(selectedMedia)
                mediaPicker?.onMediaChanged(mImageAdapter.getMedias())
            }
        }
    }

    override fun onStop() {
        super.onStop()
        durationTracker?.hide()
    }

    override fun onStart() {
        super.onStart()
        durationTracker?.show()
    }

    /**
     * Returns null when no session is stored under sessionKey or the stored one is no longer
     * valid.
     */
    private fun loadEditSession(): VideoClipEditSession? {
        val session = DraftStorage.getSession(context, sessionKey)
        return if (session != null && DraftStorage.isSessionValid(session)) {
            session
        } else {
            null
        }
    }

    /**
     * Switches from the video panel to the grid and pushes selectedMedia to both the adapter and
     * the picker, so all three agree.
     */
    private fun showImageList() {
        mVideoLayout.visibility = View.GONE
        mRecyclerView.visibility = View.VISIBLE
        mImageAdapter.setMedias(selectedMedia)
        mediaPicker?.onMediaChanged(mImageAdapter.getMedias())
        refreshMediaState()
    }

    /**
     * Location is requested only when permission is held and the account's published flag is set.
     * About 300 ms later the guide popup drops below LocationView if no location is shown and the
     * fragment is still added.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        helper = PreferenceStore.getInstance(context)

        durationTracker = PageTraceHelper.newBuilder("dt_duration")
            .setPageTab("publish")
            .build()

        if (shouldShowLocationGuide()) {
            presenter.requestLocation()
        }
        picButton?.postDelayed({
            val locationView = view?.findViewById<LocationView>(R.id.locationView)
            if (isAdded && locationView != null && locationView.locationInfo == null) {
                locationWindow.showAsDropDown(locationView)
            }
        }, 300)
    }

    /**
     * Fails with a NullPointerException when no activity is attached. Clearing the location resets
     * both the stored published flag and locationAutoFilled.
     */
    override fun initViewsAbstract(view: View) {
        initImageList(view)
        initVideoViews(view)
        activityWeak = WeakReference(activity ?: throw NullPointerException())
        this.view?.findViewById<FollowingMallViewV2>(R.id.following_mall_layout)!!.editable = true
        this.view?.findViewById<LocationView>(R.id.locationView)!!.visibility = View.VISIBLE
        this.view?.findViewById<LocationView>(R.id.locationView)!!.setLocationClickListener(LocationSelectLambda(this, view))
        this.view?.findViewById<LocationView>(R.id.locationView)!!.setClearClickListener {
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("publish_lbs_close")
                    .build()
            )
            clearLocationPublishedFlag()
            locationAutoFilled = false
        }
    }

    /**
     * The presenter is created here and every presenter call later depends on it, so this must run
     * before handleIntent or any click.
     */
    override fun onAttachExtra() {
        activity?.intent?.extras?.apply {
            sharePublish = getBoolean("share_publish")
        }

        presenter = PublishPresenter(this, sharePublish, lastEditor)
    }

    /**
     * An existing picker whose state is not saved is reused, with its arguments refreshed from the
     * current selection. Otherwise a new picker is built whose callback copies changes back into
     * the adapter and selectedMedia.
     */
    fun createMediaPicker(): MediaPickerFragment? {
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("publish_add_media_click")
                .build()
        )

        publishMode = BasePublishFragment.MODE_MEDIA
        if (mediaPicker != null && !mediaPicker!!.isStateSaved) {
            val args = Bundle()
            args.putParcelableArrayList("com.bilibili.boxing.Boxing.selected_media", selectedMedia)
            mediaPicker?.arguments = args
            return mediaPicker
        }
        mediaPicker = MediaPickerFragment.newInstance(selectedMedia)
        mediaPicker?.run {
            setCallback(object : PickerViewCallback {
                override fun onMediaChanged(mSelectBaseMedias: List<BaseMedia>) {
                    mImageAdapter.setMedias(mSelectBaseMedias as ArrayList<BaseMedia>)
                    selectedMedia = mImageAdapter.getMedias() as ArrayList<BaseMedia>
                    refreshMediaState()
                }

                override fun onOriginImageChecked(original: Boolean) {
                    originImage = original
                }
            })
        }
        return mediaPicker
    }


    /**
     * Routes clicks from the add button and the video panel. Each video action also sends its
     * ClipActionReporter event.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Adding images is allowed only without a video. Missing storage permission is
            // requested first with code 104, and the same click action runs after grant.
            R.id.add_publish_pic -> if (videoSession == null) {
                if (FollowingPermissionHelper.hasStoregePermission(context!!)) {
                    ViewClickLambda(this, v).invoke()
                } else {
                    FollowingPermissionHelper.grantStoregePermission(this, 104, ViewClickLambda(this, v), {
                        showPermissionTip(getString(R.string.dialog_msg_request_storage_permissions_for_pictures))
                    })
                }
            } else {
                ToastHelper.show(context, R.string.choose_before_delvideo, Toast.LENGTH_SHORT)
            }

            // Deletion needs confirmation; only the positive button releases the video and reports
            // the confirm event.
            R.id.publish_video_del -> {
                activity?.let {
                    AlertDialog.Builder(it)
                        .setMessage(R.string.video_clip_delete)
                        .setPositiveButton(R.string.sure) { dialog, _ ->
                            releaseVideo()
                            dialog.dismiss()
                            ClipActionReporter.reportAction("vc_publish_delete_comfirm_click", "2")
                        }
                        .setNegativeButton(R.string.cancel, DeleteConfirmListener.instance)
                        .create()
                        .show()
                }
                ClipActionReporter.reportAction("vc_publish_delete_click", "")
            }

            R.id.publish_video_edit -> {
                ClipEditorManager.openSession(activity, null, videoSession)
                ClipActionReporter.reportAction("vc_publish_edit_click", "")
            }

            R.id.publish_video_edit_cover -> {
                draftManager?.openCover()
                ClipActionReporter.reportAction("vc_publish_set_click", "")
                KeyboardUtils.hideKeyboardInActivity(activity)
            }

            R.id.publish_video_save -> {
                ClipActionReporter.reportAction("vc_publish_draft_click", "")
                draftManager?.run {
                    saveDraft(object : ClipEditorManager.MuxReadyCallback {
                        override fun onReady() {
                            ToastHelper.show(context, R.string.save_draft_success, Toast.LENGTH_SHORT)
                        }
                    })
                }
            }

            // The play click stores the video path through ClipEditorManager; any exception from
            // that call is shown as the no-default-player toast.
            R.id.video_play_icon -> {
                ClipActionReporter.reportAction("vc_publish_play_click", "")
                if (!videoSession?.videoPath!!.isNullOrEmpty()) {
                    try {
                        ClipEditorManager.storeString(context, videoSession?.videoPath)
                    } catch (exception: Exception) {
                        ToastHelper.show(context, R.string.no_default_player, Toast.LENGTH_SHORT)
                    }
                }
            }

            // With a mission already chosen, a sheet offers to change or drop it; otherwise the
            // tag page opens.
            R.id.video_acitivity_bt -> {
                ClipActionReporter.reportAction("vc_publish_activity_click", "")
                videoSession?.run {
                    if (isMissionInfoExist) {
                        showVideoActivityChoices()
                    } else {
                        openTagChoosing()
                    }
                }
            }
        }
    }

    /**
     * The chosen tag returns to onActivityResult under REQUEST_CODE_TAG_CHOOSING as the "tagInfo"
     * extra.
     */
    fun openTagChoosing() {
        startActivityForResult(
            FollowingWebActivity.newIntent(activity,
                Uri.parse("https://dynamic.example/h5/dynamic/tag-choosing")),
            BasePublishFragment.REQUEST_CODE_TAG_CHOOSING
        )
    }

    /**
     * Drops the mission from the session and restores the default button label; without a session
     * nothing changes.
     */
    fun clearActivityChoice() {
        videoSession?.apply {
            clearMissionInfo()
            view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.text = getText(R.string.video_choose_activity)
        }
    }


    /**
     * Collects trace data for the finish click: location, topic spans and the span description.
     * For example, an auto-filled location of type 1 or 2 is tagged "base" and any other type
     * "surrounding". The post itself is submitted later from onProtocolAgreed.
     */
    override fun onPublish() {
        var publishTypeTag = ""

        if (view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo != null) {
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_publish_with_LBS_finish_click")
                    .build()
            )
            if (locationAutoFilled) {
                val testTag = when {
                    view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo!!.type == 2 -> {
                        "base"
                    }
                    view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo!!.type == 1 -> {
                        "base"
                    }
                    else -> {
                        "surrounding"
                    }
                }
                if (locationChanged) {
                    FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("publish_lbs_change")
                            .msg(testTag)
                            .build()
                    )
                } else {
                    FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("publish_lbs_auto")
                            .msg(testTag)
                            .build()
                    )
                }
            }
            // publishTypeTag then starts with "location_on;" and the span description is appended
            // to it.
            publishTypeTag += "location_on;"
        }

        if (FollowingSpanHelper.hasTouchableSpans(editText?.text)) {
            FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_publish_with_topic_finish_click")
                    .build()
            )
        }

        publishTypeTag += FollowingSpanHelper.describeSpans(editText?.text)


        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("dt_publish_finish_click")
                .origType(publishType)
                .status()
                .pageTab()
                .msg(if (originImage) "1" else "0")
                .args(publishTypeTag)
                .args2(if (videoEditFrom > 0) "" + videoEditFrom else "")
                .args3(shareFromSource)
                .build()
        )

        // The bind-phone step is skipped once the activity is gone.
        if (!isActivityGone()) openBindPhone()
    }

    override fun onProtocolAgreed() {
        submitByType()
    }

    /**
     * A limit of -1 matches no branch, so nothing is published when there is no content or the
     * video export is unfinished.
     */
    private fun submitByType() {
        when (getInputFilterLimit()) {
            0 -> {
                presenter.publishText(buildFollowingContent())
            }
            1 -> {
                presenter.publishImages(mImageAdapter.getMedias(), buildFollowingContent(), originImage)
            }
            2 -> {
                presenter.publishVideo(videoSession, buildFollowingContent(), fromJumpSource)
            }
        }
    }

    /**
     * Dismisses the guide popup and releases the export unless a publish succeeded. Edited image
     * files are cleared only when the content is images.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (locationWindow.isShowing) {
            locationWindow.dismiss()
        }
        if (activityWeak.get() != null) {
            activityWeak.clear()
        }
        if (saveDraftOnDestroy) {
            draftManager?.run {
                cancel()
                release()
            }
        }
        if (getInputFilterLimit() == 1 && clearImagesOnDestroy) {
            mImageAdapter.getMedias()?.let { ImageEditorLauncher.clearEditedImages(it) }
        }
    }

    /**
     * The stub must be inflated before the lookups below, because the video views belong to its
     * layout.
     */
    private fun initVideoViews(view: View) {
        view.findViewById<ViewStub>(R.id.following_viewstub_video).inflate()
        mVideoLayout = view.findViewById(R.id.publish_video_layout)
        mVideoThumb = view.findViewById(R.id.publish_video_thumb)
        mVideoTextEdit = view.findViewById(R.id.publish_video_edit)
        mVideoEditCover = view.findViewById(R.id.publish_video_edit_cover)
        mVideoSave = view.findViewById(R.id.publish_video_save)
        mVideoDuration = view.findViewById(R.id.publish_video_duration)
        mVideoLoadingLayout = view.findViewById(R.id.publish_video_loading_layout)
        mVideoDel = view.findViewById(R.id.publish_video_del)
        mVideoRetry = view.findViewById(R.id.video_create_retry)
        mVideoLoadingCover = view.findViewById(R.id.publish_video_loading_cover)
        mVideoLoadingProgress = view.findViewById(R.id.publish_video_loading_text)
        mVideoEditLayout = view.findViewById(R.id.publish_video_edit_layout)
        mVideoPlayIcon = view.findViewById(R.id.video_play_icon)
        mLottieAnimationView = view.findViewById(R.id.publish_video_lav)
        this.view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.setOnClickListener(this)
        mVideoTextEdit.setOnClickListener(this)
        mVideoEditCover.setOnClickListener(this)
        mVideoSave.setOnClickListener(this)
        mVideoDel.setOnClickListener(this)
        mVideoThumb.setOnClickListener(this)
        mVideoPlayIcon.setOnClickListener(this)
        // Sized after layout so the margins are known. Width is the screen width minus the side
        // margins and height is width / 1.7; for example, a 1080 px screen with 24 px margins
        // gives 1032 by 607.
        mVideoLayout.post {
            (mVideoLayout.layoutParams as RelativeLayout.LayoutParams).apply {
                mVideoLayout.layoutParams.width =
                        (DensityUtils.getScreenWidth(BiliContext.application()) - (leftMargin + rightMargin))
                mVideoLayout.layoutParams.height = (mVideoLayout.layoutParams.width / 1.7f).toInt()
            }
        }
        setupRetryText()
    }

    /**
     * Makes the last four characters of the retry string clickable to restart the export, so the
     * string must be at least four characters long. The transparent highlight hides the press
     * tint.
     */
    private fun setupRetryText() {
        mVideoRetry.setHighlightColor(ContextCompat.getColor(context!!, android.R.color.transparent))
        mVideoRetry.movementMethod = TouchableSpanMovementMethod()
        val sb = SpannableString(context!!.getString(R.string.video_create_retry))
        sb.setSpan(
            TouchableSpan(context, object : TouchableSpan.SpanClickListener<Any> {
                override fun onSpanClick(data: Any?) {
                    draftManager?.start()
                }
            }, ThemeUtils.getThemedColor(context, R.color.theme_color_secondary)),
            sb.length - 4,
            sb.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mVideoRetry.text = sb
    }

    /**
     * Error layout: the panel stays visible with only the retry text, and the loading animation
     * stops.
     */
    private fun showVideoErrorState() {
        mVideoEditLayout.visibility = View.GONE
        mVideoLoadingLayout.visibility = View.GONE
        mVideoRetry.visibility = View.VISIBLE
        mVideoLayout.visibility = View.VISIBLE
        mVideoSave.visibility = View.GONE
        mVideoPlayIcon.visibility = View.GONE
        mLottieAnimationView.cancelAnimation()
    }

    /**
     * Loading layout: actions are hidden, the cover and progress show, and the animation loops.
     */
    private fun showVideoLoadingState() {
        mVideoEditLayout.visibility = View.GONE
        mVideoPlayIcon.visibility = View.GONE
        mVideoSave.visibility = View.GONE
        mVideoRetry.visibility = View.GONE
        mVideoLoadingCover.visibility = View.VISIBLE
        mVideoLoadingLayout.visibility = View.VISIBLE
        mLottieAnimationView.playAnimation()
        mLottieAnimationView.repeatCount = ValueAnimator.INFINITE
    }

    /**
     * Ready layout: the edit, save and play controls show and the loading views are hidden.
     */
    private fun showVideoReadyState() {
        mVideoEditLayout.visibility = View.VISIBLE
        mVideoSave.visibility = View.VISIBLE
        mVideoRetry.visibility = View.GONE
        mVideoPlayIcon.visibility = View.VISIBLE
        mVideoLoadingCover.visibility = View.GONE
        mVideoLoadingLayout.visibility = View.GONE
        view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.isSelected = true
        // An idle handler that returns false runs once when the main queue goes idle, so focus
        // moves to the activity button after layout.
        Looper.myQueue().addIdleHandler {
            view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.requestFocus()
            view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.isFocusable = true
            false
        }

        mLottieAnimationView.cancelAnimation()
    }

    /**
     * Deletes the stored draft when the session's from value is 1, then cancels the export and
     * returns to the image grid.
     */
    private fun releaseVideo() {
        if (videoSession?.from == 1) {
            videoSession?.deleteFromDraft(context)
        }
        videoSession = null
        if (mLottieAnimationView.isAnimating) mLottieAnimationView.cancelAnimation()
        draftManager?.run {
            cancel()
            release()
        }
        showImageList()
    }

    /**
     * Three-column grid that does not scroll on its own; change animations are turned off so item
     * updates are not animated.
     */
    private fun initImageList(view: View) {
        mRecyclerView = view.findViewById(R.id.publish_image_list)
        mRecyclerView.addItemDecoration(ImageSpacingDecoration())
        mRecyclerView.isNestedScrollingEnabled = false
        (mRecyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        mRecyclerView.layoutManager =
                object : GridLayoutManager(context, 3) {
                    override fun canScrollVertically(): Boolean = false
                }
        mImageAdapter = PublishImageAdapter()
        mImageAdapter.setActionListener(PublishPicListener(this))
        mRecyclerView.adapter = mImageAdapter
    }

    /**
     * Classifies the content, checking images before text. A session with an unfinished export
     * yields "vc" and -1; for example, one image plus typed text yields "ywh" and 1.
     */
    override fun getInputFilterLimit(): Int {
        if (videoSession == null) {
            if (mImageAdapter.getMedias() != null && !mImageAdapter.getMedias().isNullOrEmpty()) {
                publishType = "ywh"
                return 1
            }
            if (!TextUtils.isEmpty(editText?.text.toString().trim())) {
                publishType = "text"
                return 0
            }
            return -1
        } else {
            publishType = "vc"
        }

        return if (videoReady) {
            2
        } else {
            -1
        }
    }

    /**
     * Removes the item from the adapter and animates only that row.
     */
    fun removeImageAt(position: Int) {
        mImageAdapter.run {
            deleteMedia(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * For last-editor screens, empty content with no visible video panel is discarded at once;
     * otherwise the save-or-discard dialog opens. Other screens use the base dialog.
     */
    override fun showCancelUploadDialog() {
        if (lastEditor) {
            if (getInputFilterLimit() == -1 && !mVideoLayout.isShown) {
                discardDraftInternal()
                return
            }
            val activity = this.activity ?: return
            PublishSaveHelper
                .getInstance(context!!)
                .showSaveDialog(
                    activity,
                    PublishActionLambda(activity, this),
                    {
                        discardDraftInternal()
                    }
                )
            return
        }
        super.showCancelUploadDialog()
    }

    /**
     * Returns without saving unless a video session, an export controller and a session key all
     * exist. The subscriber finishes the activity when the save completes.
     */
    internal fun saveDraftInternal() {
        if (videoSession == null || draftManager == null) return
        sessionKey ?: return
        PublishSaveHelper.getInstance(context!!)
            .saveVideo(
                BiliAccount.get(context).getMid(),
                buildFollowingContent(),
                view?.findViewById<LocationView>(R.id.locationView)?.locationInfo,
                sessionKey!!,
                draftManager!!,
                getDraftSubscriberInternal()
            )
    }

    private fun discardDraftInternal() {
        PublishSaveHelper.getInstance(context!!)
            .clearBackup()
        onCancelUpload()
        finishPublishActivity()
    }

    /**
     * The loading dialog is built on first use and reshown later only while the activity is
     * neither finishing nor destroyed; isDestroyed is checked only from API 17 on. Completion
     * dismisses the dialog and finishes; an error dismisses it and shows a toast.
     */
    internal fun getDraftSubscriberInternal(): Subscriber<Boolean> {
        return object : Subscriber<Boolean>() {
            override fun onStart() {
                super.onStart()
                activity?.let {
                    if (loadingDialog == null) {
                        loadingDialog = PublishSaveHelper.getInstance(context!!.applicationContext).showLoadingDialog(it)
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!(it.isFinishing || it.isDestroyed)) {
                                loadingDialog?.show()
                            }
                        } else {
                            if (!(it.isFinishing)) {
                                loadingDialog?.show()
                            }
                        }
                    }
                }
            }

            override fun onCompleted() {
                loadingDialog?.dismiss()
                finishPublishActivity()
            }

            override fun onNext(b: Boolean?) {

            }

            override fun onError(e: Throwable?) {
                loadingDialog?.dismiss()
                showToastRes(R.string.publish_save_failed)
            }
        }
    }


    /**
     * In the share flow, shareExt and shareResult are returned to the caller before the base
     * finish runs.
     */
    override fun finishPublishActivity() {
        if (sharePublish) {
            val intent = Intent()
            intent.putExtra("share_message", shareExt)
            activity?.setResult(shareResult, intent)
            onShareResult(shareResult)
        }
        super.finishPublishActivity()
    }

    /**
     * Only reports the quit event with the current content type.
     */
    override fun onCancelUpload() {
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("dt_publish_quit")
                .origType(publishType)
                .status("on")
                .build()
        )
    }

    override fun getPublishTextLimitLayout(): Int = R.layout.layout_following_publish_content

    override fun hideVoteLayout() {
        voteLayout?.visibility = View.GONE
    }

    override fun showLotteryButton() {
        lotteryButton?.visibility = View.VISIBLE
    }

    override fun initToolbarState() {
        stickerEnabled = true
    }

    /**
     * Online picture items from JSON are tried first; the plain string array is used only when
     * those give no list.
     */
    private fun handleShareImages(intent: Intent) {
        val extras = intent.extras ?: return
        val itemPictureItems = extras.getString("share_images_support_online")
        if (!applyPictureItems(itemPictureItems)) {
            setImagesFromArray(extras.getStringArray("share_images"))
        }
    }

    /**
     * Inserts the shared description with linked topics at the cursor. Missing extras or a null
     * editor throw.
     */
    private fun handleShareDescription(intent: Intent) {
        val bundle = intent.extras ?: throw NullPointerException()
        val desc = bundle.getString("share_description")
        if (!TextUtils.isEmpty(desc)) {
            editText?.text!!.insert(editText?.selectionStart ?: throw NullPointerException(),
                FollowingSpanHelper.linkTopics(context, desc, null))
        }
    }


    /**
     * The URI parameter is decoded before topic linking and inserted at the cursor; with no data
     * URI nothing happens.
     */
    private fun handleInfoDescription(intent: Intent) {

        intent.data?.let {
            val desc: String? = it.getQueryParameter("infoDescription")
            if (!TextUtils.isEmpty(desc)) {
                editText?.text?.insert(editText?.selectionStart ?: throw NullPointerException(),
                    FollowingSpanHelper.linkTopics(context, Uri.decode(desc), null))
            }
        }


    }

    /**
     * The online JSON parameter wins over "imageData". The latter is decoded and split on commas,
     * so "a.jpg,b.jpg" gives two media.
     */
    private fun handleImageData(intent: Intent) {
        intent.data?.also {
            val supportOnline = it.getQueryParameter("imageData_support_online")
            if (!supportOnline.isNullOrEmpty()) {
                applyPictureItems(supportOnline)
            } else {
                val images = it.getQueryParameter("imageData")
                if (!images.isNullOrEmpty()) {
                    val urls = Uri.decode(images).split(",").toTypedArray()
                    setImagesFromArray(urls)
                }
            }
        }
    }

    /**
     * Returns false when the JSON yields no picture list. An item with an empty imgPath is kept
     * only when imgSrc matches the online image pattern and both sizes are positive. A matching
     * item without a size closes the screen and returns false. Items with a local path are added
     * directly.
     */
    fun applyPictureItems(jsonText: String?): Boolean {
        val list = JSON.parseObject(jsonText, PictureItems::class.java)?.getPictureList()
        if (list != null) {
            var media: FollowingImageMedia
            selectedMedia = ArrayList()
            for (picture in list) {
                if (picture == null) continue
                if (TextUtils.isEmpty(picture.imgPath)) {
                    if (!TextUtils.isEmpty(picture.imgSrc) && BfsUrlMatcher
                            .matchesBfsUrl(picture.imgSrc!!)
                    ) {
                        if (picture.getImgHeight() > 0 && picture.getImgWidth() > 0) {
                            media = FollowingImageMedia(
                                ImageMedia.Builder(System.currentTimeMillis().toString(), picture.imgSrc),
                                picture)
                            selectedMedia?.add(media)
                        } else {
                            finishPublishActivity()
                            return false
                        }
                    }
                } else {
                    media = FollowingImageMedia(
                        ImageMedia.Builder(System.currentTimeMillis().toString(), picture.imgPath))
                    selectedMedia?.add(media)
                }
            }
            return true
        }
        return false
    }

    /**
     * Null or empty input leaves selectedMedia untouched; otherwise each URL becomes one media
     * whose extra value is the URL.
     */
    private fun setImagesFromArray(value: Array<String>?) {
        if (value.isNullOrEmpty()) return
        selectedMedia = ArrayList()
        for (url in value) {
            val imageMedia = ImageMedia.Builder(System.currentTimeMillis().toString(), url)
            selectedMedia?.add(FollowingImageMedia(imageMedia, url))
        }
    }

    override fun getPresenter(): PublishContract.PublishPresenterApi {
        return presenter
    }

    override fun resetQuery() {
        presenter.setQuery("")
    }


    /**
     * Request codes 100, 101 and 103 are matched by number here. 100 replaces the selection, 101
     * reruns handleIntent, 103 restores or applies a location, the tag code applies a mission, and
     * 105 applies edited images.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            selectedMedia = data?.getParcelableArrayListExtra("EXTRA_SELECT_IMAGE")
            selectedMedia?.let {
                mImageAdapter.setMedias(it)
            }
            refreshMediaState()
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            data?.run {
                handleIntent(data)
            }
        } else if (requestCode == 103) {
            // Result code 100 means the location was dropped, so the view and flags reset. Result
            // code 101 carries the chosen POI, and a POI that differs from the shown one marks the
            // location as changed.
            if (resultCode == 100) {
                view?.findViewById<LocationView>(R.id.locationView)!!.restoreState()
                clearLocationPublishedFlag()
                locationAutoFilled = false
            } else if (resultCode == 101 && data != null) {
                val poiInfo = data.getParcelableExtra<PoiInfo>("poi_info")
                if (view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo != null) {
                    if (view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo!!.poi != poiInfo.poi) {
                        locationChanged = true
                    }
                }
                view?.findViewById<LocationView>(R.id.locationView)!!
                    .showLocation(data.getParcelableExtra("poi_info"))
            }
        } else if (requestCode == BasePublishFragment.REQUEST_CODE_TAG_CHOOSING) {
            data?.run {
                val tagInfo = getStringExtra("tagInfo")
                if (!TextUtils.isEmpty(tagInfo)) {
                    ClipActionReporter.reportAction("vc_publish_activities_activity_click", "")
                    applyMissionInfo(tagInfo)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            val inputList = data?.getParcelableArrayListExtra<Uri>("bili_image_editor_input_uri_list")
            val outputList = data?.getParcelableArrayListExtra<Uri>("bili_image_editor_output_uri_list")
            if (inputList != null && outputList != null) {
                // Edited output URIs are written into the adapter's media, and the whole grid is
                // redrawn.
                ImageEditorLauncher.applyEditedUris(mImageAdapter.getMedias(), outputList)
                mImageAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads mission_name, mission_id and tid from the JSON. The name becomes the button label and
     * a topic at the cursor, so "Summer" is inserted as "#Summer#".
     */
    private fun applyMissionInfo(materialMsg: String?) {
        val jsonObject = JSONObject.parseObject(materialMsg)
        val sName = jsonObject.getString("mission_name")
        view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.text = sName
        editText?.editableText?.apply {
            this.insert(editText?.selectionStart ?: throw NullPointerException(),
                FollowingSpanHelper.linkWholeText(context, "#" + sName + "#", null))
        }
        videoSession?.run {
            setMissionInfo(jsonObject.getString("mission_id"), jsonObject.getString("mission_name"), jsonObject.getString("tid"))
        }
    }

    /**
     * videoReady is cleared first so the content counts as unpublishable while exporting. The
     * export starts only while the activity reference is still alive.
     */
    private fun startVideoCreate(key: String) {
        videoReady = false
        refreshMediaState()
        if (activityWeak.get() != null) {
            mVideoLoadingProgress.text = context!!.getString(R.string.video_creating)
            showVideoLoadingState()
            draftManager = ClipEditorManager.startVideoMux(activityWeak.get(), key, object : ClipEditorManager.ExportCallback {
                override fun onStart() {
                    mVideoLoadingProgress.text = context?.getString(R.string.video_creating)
                    showVideoLoadingState()
                }

                // Negative percentages are ignored. A value of 42 shows the creating text followed
                // by "42%".
                override fun onProgress(percent: Int) {
                    if (percent < 0) return
                    mVideoLoadingProgress.text = context?.getString(R.string.video_creating) +
                            percent + "%"
                }

                // The failure is logged and the error layout shown. A pending save is abandoned
                // and its loading dialog dismissed.
                override fun onError(errorMsg: String) {
                    BLog.e("onGenerateError: $errorMsg")
                    showVideoErrorState()
                    videoCreateFailed = true
                    if (dialogPending) {
                        dialogPending = false
                        if (loadingDialog != null && loadingDialog!!.isShowing) {
                            loadingDialog?.dismiss()
                        }
                    }
                }

                // Skipped once the fragment has no context. A pending save runs now; otherwise the
                // ready layout appears and the content state refreshes.
                override fun onSuccess(file: File?) {
                    if (context != null) {
                        videoReady = true
                        videoCreateFailed = false
                        if (dialogPending) {
                            saveDraftInternal()
                            dialogPending = false
                        } else {
                            showVideoReadyState()
                            refreshMediaState()
                        }
                    }
                }

                override fun onComplete() {
                    BLog.d("onGenerateThumbnailError")
                    showVideoErrorState()
                }

                override fun onThumbnailReady(thumbnail: File) {
                    BLog.d("onGenerateThumbnailFinish $thumbnail")
                    ImageLoader.getInstance().displayImage("file://" + thumbnail.path, mVideoThumb)
                }

                override fun onCancel() {
                    BLog.d("onGenerateCancel")
                    showVideoErrorState()
                }
            })

        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): PublishFragment {
            return PublishFragment()
        }
    }

    /**
     * The session is stored at once, but the panel is updated in a post on mVideoLayout so its
     * views are laid out first. The activity label comes from the session's mission when one
     * exists.
     */
    private fun showVideoSession(session: VideoClipEditSession) {
        videoSession = session
        mVideoLayout.post {
            mVideoLayout.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
            mVideoDuration.text = DurationFormatter.formatDuration(videoSession?.videoDuration!!)
            if (session.isMissionInfoExist) {
                val view = view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)
                view?.isSelected = true
                view?.isFocusableInTouchMode = true
                view?.text = session.editVideoInfo.missionInfo.missionName
                view?.isFocusable = true
            } else {
                view?.findViewById<AppCompatTextView>(R.id.video_acitivity_bt)?.text = getText(R.string.video_choose_activity)
            }
            ImageLoader.getInstance().displayImage("file://" + videoSession?.thumbPath, mVideoThumb)
        }
    }

    /**
     * A published location sets the per-account flag. The two destroy flags are cleared so the
     * export and edited images are kept.
     */
    override fun onPublishSuccess() {
        if (view?.findViewById<LocationView>(R.id.locationView)?.locationInfo != null) {
            markLocationPublished()
        }

        saveDraftOnDestroy = false
        clearImagesOnDestroy = false
        finishPublishActivity()
    }

    internal fun requestLocationPermissionInternal() {
        // Request code 102 is handled in onRequestPermissionsResult; granting triggers a location
        // request.
        FollowingPermissionHelper.grantLocationPermission(this, 102) { presenter.requestLocation() }
    }

    override fun onLocationUpdated(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    /**
     * An automatic suggestion fills the view only when it is empty, preferring the parent POI over
     * the POI itself, and marks the location as auto-filled.
     */
    override fun onPoiSelected(poi: RecommendPoi?) {
        if (view?.findViewById<LocationView>(R.id.locationView) == null || view?.findViewById<LocationView>(R.id.locationView)?.locationInfo != null) return
        if (poi != null) {
            if (poi.poiParent != null) {
                view?.findViewById<LocationView>(R.id.locationView)!!.showLocation(
                    poi.poiParent ?: throw java.lang.NullPointerException())
                locationAutoFilled = true
            } else {
                if (poi.poiInfo != null) {
                    view?.findViewById<LocationView>(R.id.locationView)!!.showLocation(
                        poi.poiInfo ?: throw java.lang.NullPointerException())
                    locationAutoFilled = true
                }
            }
        }
    }


    /**
     * Only codes 102 and 104 are forwarded, which are the two codes this screen requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (102 == requestCode || 104 == requestCode) {
            PermissionResults.handlePermissionResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The flag key is the fixed prefix plus the account mid, so each account has its own flag. It
     * is written only when it is currently true or missing.
     */
    private fun clearLocationPublishedFlag() {
        helper.apply {
            if (getBoolean("following_key_location_published" + BiliAccount.get(context).getMid(), true))
                putBoolean("following_key_location_published" + BiliAccount.get(context).getMid(), false)
        }
    }

    /**
     * Written only when the flag is currently false or missing.
     */
    private fun markLocationPublished() {
        helper.apply {
            if (!getBoolean("following_key_location_published" + BiliAccount.get(context).getMid(), false))
                putBoolean("following_key_location_published" + BiliAccount.get(context).getMid(), true)
        }
    }

    /**
     * True only when location permission is held and this account has published with a location
     * before.
     */
    private fun shouldShowLocationGuide(): Boolean {
        return FollowingPermissionHelper.hasLocationPermission(context!!)
                && helper.getBoolean("following_key_location_published" + BiliAccount.get(context).getMid(), false)
    }

    /**
     * The two options are handled as ids 0 (choose again) and 1 (leave the activity), and the
     * sheet is dismissed after either.
     */
    private fun showVideoActivityChoices() {
        val items = ArrayList<Pair2<Int, String>>()
        items.add(Pair2.of(-1, context!!.getString(R.string.reselect_video_acitvity)))
        items.add(Pair2.of(-1, context!!.getString(R.string.exit_video_activity)))
        BottomSheetHelper.showOptionsSheet(activity, items, object : OnBottomSheetItemSelectedListener {
            override fun onItemSelected(dialog: BottomSheetDialog?, id: Int) {
                when (id) {
                    0 -> {
                        openTagChoosing()
                    }
                    1 -> {
                        clearActivityChoice()
                    }
                }
                dialog?.dismiss()
            }
        })
    }

    override fun showMallButton() {
        view?.findViewById<ImageView>(R.id.add_publish_mall)?.visibility = View.VISIBLE
    }

    /**
     * A new picker is built on every call with the last known coordinates. Hiding it resets the
     * location view and flags, and selecting an item applies the POI with the same change check as
     * onActivityResult.
     */
    fun getLocationPicker(): LocationListFragmentV2? {
        publishMode = BasePublishFragment.MODE_LOCATION
        locationPicker = LocationListFragmentV2.newInstance(latitude, longitude, object : PublishActionListener<PoiInfo> {
            override fun onCancel() {
                KeyboardUtils.hideKeyboard(editText)
            }

            override fun onHide() {
                view?.findViewById<LocationView>(R.id.locationView)!!.restoreState()
                clearLocationPublishedFlag()
                locationAutoFilled = false
                setEditFocus(editText)
            }

            override fun onShow() {
                showKeyboardPanel()
            }

            override fun onReset() {
                hideKeyboardAndPanel()
            }

            override fun onItemSelected(poiInfo: PoiInfo) {
                if (view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo != null) {
                    if (view?.findViewById<LocationView>(R.id.locationView)!!.locationInfo!!.poi != poiInfo.poi) {
                        locationChanged = true
                    }
                }
                view?.findViewById<LocationView>(R.id.locationView)!!.showLocation(poiInfo)
                setEditFocus(editText)
            }
        })
        return locationPicker
    }

    /**
     * Adds 3dp on every side of each cell, so neighbouring images end up 6dp apart.
     */
    inner class ImageSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // 将3dp转换为px
            val gap = DensityUtils.dp2px(context, 3)
            outRect.set(gap, gap, gap, gap)
        }
    }
}
