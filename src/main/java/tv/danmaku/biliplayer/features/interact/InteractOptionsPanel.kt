/*
 * Shows the interactive-video choice overlay: createView inflates the layout and adds a SceneView
 * into the choice_root container, and the base class's show and dismiss drive onPanelShown and
 * onPanelHidden, which reset visibility, stamp the show time and post the showing state through
 * the event dispatcher. configSceneView sizes the scene view to the danmaku layout rect, installs
 * a message listener and presents the current node's edges. Scene messages toggle the top bar,
 * jump to a plot, or drive the countdown progress. Every method here uses the lateinit views, so
 * createView must run first; verticalThumb is shared between configSceneView and the listener.
 */
package tv.danmaku.biliplayer.features.interact

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.player.AppResources14
import com.bilibili.dim.SceneView
import java.security.AccessController
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.screenshot.ScreenshotUtils

class InteractOptionsPanel(private val mInteractVideoHandler: InteractVideoHandler) : InteractPanel2(), View.OnClickListener {
    /**
     * Last margins applied by updateMargins, so repeated calls with the same values skip relayout.
     */
    private var currentLeftMargin: Int = 0
    private var currentRightMargin: Int = 0

    /**
     * Whether the top controls are currently in the hidden, vertical-thumb state; set per mode in
     * configSceneView and flipped by TOGGLE_TOP_BAR.
     */
    private var verticalThumb: Boolean = false
    /**
     * Time the panel was last shown; a JUMP message reports the elapsed time since then as click
     * cost.
     */
    private var showStartTime: Long = 0

    /**
     * views
     */
    private lateinit var mControl: View
    private lateinit var mBack: View
    private lateinit var mReplay: View
    private lateinit var mProgress: View
    private lateinit var mTopBg: View
    private lateinit var mSceneView: SceneView
    private lateinit var mSceneViewContainer: FrameLayout

    public override fun createView(screenMode: PlayerScreenMode): View {
        val root = LayoutInflater.from(mInteractVideoHandler.context).inflate(
                AppResources14.Layouts.bili_app_player_endpage_interact_horizontal, null, false)
        root.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

        mControl = root.findViewById(AppResources14.Ids.control)
        mBack = root.findViewById(AppResources14.Ids.back)
        mReplay = root.findViewById(AppResources14.Ids.replay)
        mProgress = root.findViewById(AppResources14.Ids.progress)
        mTopBg = root.findViewById(AppResources14.Ids.top_view_bg)
        mSceneView = SceneView(mInteractVideoHandler.context)
        mSceneViewContainer = root.findViewById(AppResources14.Ids.choice_root) as FrameLayout
        mBack.setOnClickListener(this)
        mReplay.setOnClickListener(this)

        // Avoid event passing to parent views
        root.isClickable = true

        mSceneViewContainer.addView(mSceneView)

        return root
    }

    public override fun onPanelShown() {
        super.onPanelShown()

        // The scene view stays invisible until configSceneView presents a scene, and the progress
        // bar until a countdown value makes it visible.
        mSceneView.visibility = View.INVISIBLE
        mProgress.visibility = View.GONE

        if (mInteractVideoHandler.screenMode == PlayerScreenMode.VERTICAL_THUMB) {
            mBack.visibility = View.GONE
            mReplay.visibility = View.GONE
            mTopBg.visibility = View.GONE
        } else {
            mBack.visibility = View.VISIBLE
            mReplay.visibility = View.VISIBLE
            mTopBg.visibility = View.VISIBLE
        }

        showStartTime = System.currentTimeMillis()

        mInteractVideoHandler.eventDispatcher.postEvent("DemandPlayerEventOnInteractOptionsPanelIsShowing", true)
        mInteractVideoHandler.eventDispatcher.feedExtraEvent(80003, true)
    }

    override fun onPanelHidden() {
        super.onPanelHidden()

        mInteractVideoHandler.eventDispatcher.postEvent("DemandPlayerEventOnInteractOptionsPanelIsShowing", false)
        mInteractVideoHandler.eventDispatcher.feedExtraEvent(80003, false)
    }

    override fun onClick(v: View) {
        // Two independent checks; a view matches at most one of them.
        if (v == mBack) {
            mInteractVideoHandler.goBack()
        }
        if (v == mReplay) {
            mInteractVideoHandler.replay()
        }
    }

    fun updateMargins(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        // Nothing to do when neither tracked margin changed; each margin is then updated and
        // cached only if it differs.
        if (currentLeftMargin == leftMargin && currentRightMargin == rightMargin) return

        if (currentLeftMargin != leftMargin) {
            val lp = mBack.layoutParams as RelativeLayout.LayoutParams
            lp.leftMargin = leftMargin
            mBack.layoutParams = lp
            currentLeftMargin = leftMargin
        }

        if (currentRightMargin != rightMargin) {
            val rlp = mReplay.layoutParams as RelativeLayout.LayoutParams
            rlp.rightMargin = rightMargin
            mReplay.layoutParams = rlp
            currentRightMargin = rightMargin
        }
    }

    fun setSceneViewBounds(rect: Rect) {
        // createView sets mSceneView; calling this before it would otherwise throw on the
        // uninitialized property.
        if (!this::mSceneView.isInitialized) {
            BLog.i("InteractOptionsPanel", "unknow reason, thread = " + Thread.currentThread().name)
            return
        }
        val lp = (mSceneView.layoutParams as FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The rect's size becomes the view size and its top-left the margins, e.g. Rect(0, 100,
        // 1080, 700) gives a 1080x600 view 100px from the top.
        lp.width = rect.width()
        lp.height = rect.height()
        lp.leftMargin = rect.left
        lp.topMargin = rect.top
        mSceneView.layoutParams = lp
    }

    override fun onScreenModeChanged(oldScreenMode: PlayerScreenMode?, newScreenMode: PlayerScreenMode?) {
        super.onScreenModeChanged(oldScreenMode, newScreenMode)
        if (newScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
            mBack.visibility = View.GONE
            mReplay.visibility = View.GONE
            mTopBg.visibility = View.GONE
        } else {
            mBack.visibility = View.VISIBLE
            mReplay.visibility = View.VISIBLE
            mTopBg.visibility = View.VISIBLE
        }
    }

    private fun setProgressScale(value: Float) {
        // In landscape the progress bar is driven locally: values in 0..100 set scaleX, 0 hides
        // it, 1 or -1 shows it, and any nonzero value stops here. For example 0.5 only rescales,
        // while -1 keeps the scale and shows the bar. Outside landscape, and for 0, the value is
        // forwarded as event 80005.
        if (PlayerScreenMode.LANDSCAPE == mInteractVideoHandler.screenMode) {
            val v = value.toDouble()
            if (v >= 0 && v <= 100) {
                mProgress.scaleX = value
            }
            if (value == 0f) {
                mProgress.visibility = View.GONE
            } else if (value == 1f || value == -1f) {
                mProgress.visibility = View.VISIBLE
            }
            if (value != 0f) {
                return
            }
        }
        mInteractVideoHandler.eventDispatcher.feedExtraEvent(80005, value)
    }

    fun configSceneView() {
        val mode = mInteractVideoHandler.screenMode
        // Vertical-thumb starts with the top controls hidden and landscape with them shown; other
        // modes leave verticalThumb unchanged.
        if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            mInteractVideoHandler.eventDispatcher.feedExtraEvent(80001)
            verticalThumb = true
        } else if (mode == PlayerScreenMode.LANDSCAPE) {
            mInteractVideoHandler.eventDispatcher.feedExtraEvent(80002)
            verticalThumb = false
        }
        // Prefers a TextureView and falls back to a SurfaceView; with neither, the method returns
        // before installing the listener, so the scene view stays invisible.
        var videoView : View? = ScreenshotUtils.findTextureView(mInteractVideoHandler.container)
        if (videoView == null) {
            videoView = ScreenshotUtils.findSurfaceView(mInteractVideoHandler.container)
        }
        if (videoView == null) {
            return
        }
        val container = AccessController.getContext()
        val frame = mInteractVideoHandler.container
        val rect = Rect()
        val controller = mInteractVideoHandler.eventDispatcher.getPlayerController()
        // The controller fills rect with the danmaku area for the container's bounds and aspect
        // ratio, and that area becomes the scene view's bounds.
        controller.layoutDanmaku(Rect(frame.left, frame.top, frame.right, frame.bottom), controller.aspectRatio, rect)
        setSceneViewBounds(rect)

        mSceneView.setOnMessageListener(object : SceneView.OnMessageListener {
            override fun onMessage(obj: String?) {
                if (obj == null) {
                    return
                }
                if ("TOGGLE_TOP_BAR" == obj) {
                    if (verticalThumb) {
                        mInteractVideoHandler.eventDispatcher.feedExtraEvent(80002)
                        mControl.visibility = View.VISIBLE
                        mTopBg.visibility = View.VISIBLE
                        verticalThumb = false
                    } else {
                        mInteractVideoHandler.eventDispatcher.feedExtraEvent(80001)
                        mControl.visibility = View.GONE
                        mTopBg.visibility = View.GONE
                        verticalThumb = true
                    }

                } else if (obj.startsWith("JUMP")) {
                    // Splits on spaces and drops trailing empty tokens, so "JUMP 12 3 " still
                    // yields three parts and leads to gotoPlot(12, 3, 0, 2). A prefix match such
                    // as "JUMPX 1 2" is rejected by the exact check below, and unparsable numbers
                    // are logged.
                    val split = obj.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size == 3) {
                        val m = split[0]
                        if ("JUMP" == m) {
                            try {
                                val nodeId = java.lang.Integer.valueOf(split[1])
                                val choiceIndex = java.lang.Integer.valueOf(split[2])
                                mInteractVideoHandler.playerParams.videoParams.getResolveParams().mInterParam.recordClickCost(System.currentTimeMillis() - showStartTime)  // 记录点击耗时
                                mInteractVideoHandler.gotoPlot(nodeId.toLong(), choiceIndex.toLong() , 0, 2)
                            } catch (e: Exception) {
                                BLog.e("InteractOptionsPanel", e)
                            }

                        }
                    }
                } else if (obj.startsWith("COUNTDOWN")) {
                    // For example "COUNTDOWN 0.5" passes 0.5 to setProgressScale, while a
                    // non-numeric value is dropped.
                    val split = obj.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (split.size == 2) {
                        try {
                            val value = java.lang.Float.valueOf(split[1])
                            setProgressScale(value)
                        } catch (e: NumberFormatException) {
                            // malformed countdown values are ignored
                        }

                    }
                }

            }
        })
        val width = videoView.width
        val height = videoView.height
        if (container == null || mode != PlayerScreenMode.VERTICAL_THUMB) {
            if (mInteractVideoHandler.playerParams.videoParams.interactNode != null) {
                mSceneView.presentScene(mInteractVideoHandler.playerParams.videoParams.interactNode.edges, width.toFloat(), height.toFloat())
            }
        } else {
            // The scene width is scaled to the video height keeping the view's proportions: a
            // 1080x600 view with videoHeight 720 gives 1080 * (720 / 600) = 1296 by 720.
            val videoHeight = mInteractVideoHandler.videoHeight
            val f = videoHeight.toFloat()
            val scaledWidth = (width.toFloat() * (f / height.toFloat())).toInt()
            if (mInteractVideoHandler.playerParams.videoParams.interactNode != null) {
                mSceneView.presentScene(mInteractVideoHandler.playerParams.videoParams.interactNode.edges, scaledWidth.toFloat(), videoHeight.toFloat())
            }
        }
        // Shown even when there is no interact node to present.
        mSceneView.visibility = View.VISIBLE
        BLog.i("dim", "configSceneView has been done")
    }
}
