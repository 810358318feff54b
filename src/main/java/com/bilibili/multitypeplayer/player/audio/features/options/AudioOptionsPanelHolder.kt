/*
 * Builds the audio player's settings panel: a RecyclerView whose rows are chosen by refreshOptions
 * and drawn by OptionsAdapter. There are up to three rows: a header with a background-music
 * toggle, a playback speed row and a sleep timer row. inflatePanel caches the panel and reattaches
 * the one shared adapter, but no rows appear until refreshOptions fills the list of view type
 * codes. A speed tap maps the tapped view id through speedIds to a speed, stores it in
 * PlaySpeedProvider, then calls AudioPlayer.applySpeed. A sleep tap drives the holder's single
 * EventDispatcher2, posts events to the OptionsPopupFeature and the player, and can open a
 * SleepTimePickerDialog whose callbacks recolor the row.
 */
package com.bilibili.multitypeplayer.player.audio.features.options

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.AppResources
import app.AudioResources
import app.player.DensityUtils
import app.player.EventDispatcher2
import app.player.SharedPrefsStore
import app.player.SleepTimePickerDialog
import app.player.TeenagerModeManager

import com.bilibili.base.BiliContext
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.event.AudioBaseEvent
import com.bilibili.multitypeplayer.player.audio.helper.PlaySpeedProvider

import tv.danmaku.biliplayer.features.options.PlayerOptionsConfig
import tv.danmaku.biliplayer.view.TimeTickerTextView

class AudioOptionsPanelHolder(
    private val mPlayer: AudioPlayer,
    private val defaultAdapter: OptionsPopupFeature
) : View.OnClickListener {
    /**
     * Row type codes. mOptionHolders stores these same ints and getItemViewType returns them
     * unchanged, so each value picks one holder class in onCreateViewHolder.
     */
    private val headerViewType = 0
    private val speedViewType = 1
    private val sleepViewType = 2

    /**
     * One dispatcher per panel holder, read and driven by every SleepModeHolder this adapter
     * creates, so sleep state outlives rebinding and recycling of that row.
     */
    private val eventDispatcher = EventDispatcher2()
    private var recyclerView: RecyclerView? = null
    /**
     * Inflated only while null, so repeated inflatePanel calls return the same view with the same
     * lazily built adapter.
     */
    private var panelView: View? = null
    private val mOptionAdapter by lazy {
        OptionsAdapter()
    }

    /**
     * The rows in display order, as view type codes. The list is empty until refreshOptions runs,
     * and while it is empty getItemCount is 0 and the list shows nothing.
     */
    private val mOptionHolders = ArrayList<Int>()

    override fun onClick(view: View?) {}

    /**
     * Reuses the cached panel, but on every call looks up the RecyclerView again and sets the
     * adapter and a fresh LinearLayoutManager. viewGroup serves only as the inflation parent with
     * attachToRoot false, so the caller must add the returned view itself.
     */
    fun inflatePanel(viewGroup: ViewGroup): View? {
        if (panelView == null) {
            panelView = LayoutInflater.from(viewGroup.context)
                .inflate(AudioResources.Layouts.music_layout_audio_setting_panel, viewGroup, false)
        }
        recyclerView = panelView?.findViewById<RecyclerView>(AudioResources.Ids.setting_recyclerview)
        recyclerView?.setAdapter(mOptionAdapter)
        val layoutManager = LinearLayoutManager(viewGroup.context)
        recyclerView?.setLayoutManager(layoutManager)
        return panelView
    }

    fun refreshOptions() {
        mOptionHolders.clear()
        // Rebuilds the list from scratch. While TeenagerModeManager reports "music" as enabled,
        // the header is dropped, giving [speed, sleep]; otherwise the list is [header, speed,
        // sleep].
        if (TeenagerModeManager.getInstance().isEnabled("music")) {
            mOptionHolders.addAll(
                arrayListOf(
                    speedViewType,
                    sleepViewType
                )
            )
        } else {
            mOptionHolders.addAll(
                arrayListOf(
                    headerViewType,
                    speedViewType,
                    sleepViewType
                )
            )
        }
        // Without this call the adapter keeps its old row count and types.
        mOptionAdapter.notifyDataSetChanged()
    }

    private inner class OptionsAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Any code other than header or speed falls through to the last branch, so an unknown
            // value in mOptionHolders still yields a SleepModeHolder.
            if (viewType == headerViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(AudioResources.Layouts.music_audio_option_header_section, parent, false)
                return HeaderSectionHolder(
                    view
                )
            } else if (viewType == speedViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(AudioResources.Layouts.music_audio_option_speed_section, parent, false)
                return PlaybackSpeedHolder(
                    view
                )
            } else {
                val view = LayoutInflater.from(parent.context)
                    .inflate(AudioResources.Layouts.music_audio_option_sleep_mode_item, parent, false)
                return SleepModeHolder(
                    view
                )
            }
        }

        override fun getItemCount() = mOptionHolders.size

        override fun getItemViewType(position: Int) = mOptionHolders[position]

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Each holder's bind rereads current state (the saved preference, the speed index, the
            // sleep option), so rebinding after refreshOptions shows fresh values.
            if (holder is HeaderSectionHolder) {
                holder.bind()
            } else if (holder is PlaybackSpeedHolder) {
                holder.bind()
            } else if (holder is SleepModeHolder) {
                holder.bind()
            }
        }
    }


    private class HeaderSectionHolder(root: View) :
        RecyclerView.ViewHolder(root) {
        private val headRecyclerView by lazy {
            itemView.findViewById<RecyclerView>(AudioResources.Ids.header_recycler)
        }
        private val line by lazy {
            itemView.findViewById<View>(AudioResources.Ids.line)
        }
        private val adapter by lazy {
            HeaderSectionAdapter()
        }

        init {
            // Five columns. With the single option that loadOptions builds, the header fills one
            // cell of the first row.
            val gridLayoutManager = GridLayoutManager(itemView.context, 5)
            val spacing = DensityUtils.scaleByDensity(itemView.context, 2f).toInt()
            gridLayoutManager.setAutoMeasureEnabled(true)
            headRecyclerView.setNestedScrollingEnabled(true)
            headRecyclerView.setLayoutManager(gridLayoutManager)
            // Every cell gets the same inset on all four sides, so two neighbouring cells are
            // separated by twice the spacing value.
            headRecyclerView.addItemDecoration(object :
                RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.left = spacing
                    outRect.top = spacing
                    outRect.right = spacing
                    outRect.bottom = spacing
                }
            })
            headRecyclerView.setAdapter(adapter)
        }

        fun bind() {
            // Rebuilds the header's option list on every bind.
            adapter.loadOptions(itemView.context)
        }
    }

    private class HeaderSectionAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val options = ArrayList<PlayerOptionsConfig>()
        /**
         * Resolved once per adapter from application resources and applied to every item's text in
         * onBindViewHolder.
         */
        private val textColor = BiliContext.application()!!.resources
            .getColorStateList(AppResources.Colors.selector_bplayer_selector_panel_text_pink)

        /**
         * Replaces the list with one fresh item on each call, so repeated binds never duplicate
         * the entry. PlayerOptionsConfig fields serve as carriers here. showSeekBarIcon holds the
         * saved background-music flag (default false). textSize 1 is the code that
         * OptionItemHolder.onClick switches on. textAlpha holds the title string resource, and
         * textSpeed holds the icon drawable resource.
         */
        public fun loadOptions(context: Context) {
            var option = PlayerOptionsConfig()
            option.showSubtitle = true
            val b = SharedPrefsStore.getInstance().getBoolean(
                context,
                "pref_player_enable_background_music",
                false
            )
            option.showSeekBarIcon = b
            option.showDanmaku = true
            option.textSize = 1
            option.textAlpha = AppResources.Strings.Player_options_title_background_music_mode
            option.textSpeed =
                AppResources.DrawableIds.bplayer_checkbox_selector_background_music
            option.subtitleEnabled = false
            options.clear()
            options.add(option)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(AudioResources.Layouts.music_audio_option_header_item, parent, false)
            return OptionItemHolder(view)
        }

        override fun getItemCount() = options.size

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            if (holder is OptionItemHolder) {
                val option = options[position]
                // The tag carries the option to OptionItemHolder.onClick, which reads its textSize
                // to decide what a tap does.
                holder.itemView.tag = option
                holder.image.setText(option.textAlpha)
                // Selection mirrors the saved flag, so the selector text color and the checkbox
                // drawable show the toggle as on or off.
                holder.itemView.setSelected(option.showSeekBarIcon)
                holder.switchImage.setVisibility(View.INVISIBLE)
                holder.itemView.setBackgroundDrawable(null)
                holder.image.setTextColor(textColor)
                // Puts the drawable above the text; 0 in the other slots means no drawable there.
                holder.image.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    option.textSpeed,
                    0,
                    0
                )
                holder.image.setCompoundDrawableTintsById(
                    0,
                    AudioResources.Colors.selector_bplayer_selector_panel_text_pink,
                    0,
                    0
                )
            }
        }
    }

    private class OptionItemHolder(root: View) :
        RecyclerView.ViewHolder(root), View.OnClickListener {
        val image: TintTextView by lazy {
            itemView.findViewById<TintTextView>(AudioResources.Ids.image)
        }
        val switchImage: TintImageView by lazy {
            itemView.findViewById<TintImageView>(AudioResources.Ids.switch_image)
        }

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Handles only views tagged with a PlayerOptionsConfig whose code is 1; any other code is
         * ignored. The selection is flipped on the view itself, then the new value is passed to
         * the store under the same key that loadOptions reads, so the next bind shows the same
         * state.
         */
        override fun onClick(view: View?) {
            val tag = view?.tag
            if (tag is PlayerOptionsConfig && view != null) {
                when (tag.textSize) {
                    1 -> {
                        val newVal = !view.isSelected

                        view.setSelected(newVal)
                        SharedPrefsStore.getInstance().hasBoolean(
                            view.context,
                            "pref_player_enable_background_music",
                            newVal
                        )
                    }
                }
            }
        }
    }

    /**
     * Inner class so that onClick can reach mPlayer of the enclosing panel holder.
     */
    private inner class PlaybackSpeedHolder(root: View) :
        RecyclerView.ViewHolder(root),
        View.OnClickListener {
        private val mPlaybackSpeedGroup by lazy {
            itemView.findViewById<ViewGroup>(AudioResources.Ids.playback_speed_text_group)
        }
        private val mSwitchImg by lazy {
            itemView.findViewById<ImageView>(AudioResources.Ids.playback_speed_switch)
        }
        private val mTitleTv by lazy {
            itemView.findViewById<TextView>(AudioResources.Ids.playback_speed_title)
        }
        private val mLineView by lazy {
            itemView.findViewById<View>(AudioResources.Ids.line)
        }

        private val mSixTv by lazy {
            itemView.findViewById<TextView>(AudioResources.Ids.six)
        }

        /**
         * Colors are resolved once per holder. updateSpeedColors uses gray for code -1, white for
         * code -2, and the selector list for normal selection.
         */
        private val whiteColor =
            BiliContext.application()!!.resources.getColor(AudioResources.Colors.white)
        private val grayColor =
            BiliContext.application()!!.resources.getColor(AudioResources.Colors.gray_dark)
        private val selectorColors =
            BiliContext.application()!!.resources.getColorStateList(AudioResources.Colors.selector_bplayer_selector_panel_text_pink)

        init {
            val dm = Resources.getSystem().displayMetrics
            // Each slot is 14sp converted with the system display metrics, plus itemPadding. For
            // example, with maxWidth at 760 px, itemPadding at 76 px and 14sp at 28 px, six slots
            // need 6 × 104 = 624 px and the sixth stays in the row. A larger font scale that makes
            // 14sp 56 px needs 6 × 132 = 792 px, which exceeds 760, so the sixth moves.
            val maxWidth = DensityUtils.scaleByDensity(itemView.context, 380F).toInt()
            val itemPadding = DensityUtils.scaleByDensity(itemView.context, 38f)

            // Move the sixth speed option to a second row when six options don't fit in one.
            if (maxWidth <= (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm) + itemPadding).toInt() * 6) {
                val layoutParams = mSixTv.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.BELOW, AudioResources.Ids.one)
                // An anchor of 0 means no anchor, so only the BELOW rule positions the sixth
                // label.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0)
                mSixTv.layoutParams = layoutParams
                val horPadding = DensityUtils.scaleByDensity(itemView.context, 12f).toInt()
                val verPadding = DensityUtils.scaleByDensity(itemView.context, 4f).toInt()
                val rightPadding = DensityUtils.scaleByDensity(itemView.context, 19f).toInt()
                // Padding for the moved label: 12 left, 4 top, 19 right and 4 bottom, each scaled
                // the same way as the width values above.
                mSixTv.setPadding(
                    horPadding,
                    verPadding,
                    rightPadding,
                    DensityUtils.scaleByDensity(itemView.context, 4f).toInt()
                )
            }
        }

        /**
         * speedIndex picks a view id from speedIds; for example, index 2 gives the id of three,
         * which updateSpeedColors then marks selected. The row's own click listener is removed and
         * the title disabled, so only the speed labels respond. Their listeners are attached
         * inside updateSpeedColors, so no label reacts until the first bind.
         */
        fun bind() {
            val currentRate =
                speedIds[PlaySpeedProvider.INSTANCE.speedIndex]
            updateSpeedColors(currentRate)
            mSwitchImg.setVisibility(View.INVISIBLE)
            mLineView.setVisibility(View.VISIBLE)
            mPlaybackSpeedGroup.setBackgroundDrawable(null)
            mTitleTv.setEnabled(false)
            itemView.setOnClickListener(null)
            mSwitchImg.setSelected(false)
        }

        override fun onClick(view: View?) {
            view?.let {
                val id = view.id
                // Highlights the tapped label by its view id, then stores the speed before
                // applySpeed is called, so the player is asked to apply only after the new value
                // is in the provider.
                val speed = findSpeed(id)
                updateSpeedColors(id)
                PlaySpeedProvider.INSTANCE.speed = speed
                mPlayer.applySpeed()
            }
        }

        /**
         * Walks only the direct children of the speed group. -1 grays all labels and -2 whitens
         * them, both leaving selection unchanged. Any other value is treated as a view id: the
         * matching label is selected and the rest deselected, and if no label matches, all are
         * deselected.
         */
        private fun updateSpeedColors(i: Int) {
            val childCount: Int = mPlaybackSpeedGroup.getChildCount()
            for (i2 in 0 until childCount) {
                val childAt: View = mPlaybackSpeedGroup.getChildAt(i2)
                if (childAt is TextView && childAt !== mTitleTv) {
                    childAt.setOnClickListener(this)
                    if (i == -1) {
                        childAt.setTextColor(grayColor)
                    } else if (i == -2) {
                        childAt.setTextColor(whiteColor)
                    } else if (i == childAt.getId()) {
                        childAt.setTextColor(selectorColors)
                        childAt.setSelected(true)
                    } else {
                        childAt.setTextColor(selectorColors)
                        childAt.setSelected(false)
                    }
                }
            }
        }
    }

    private inner class SleepModeHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var timePicker: SleepTimePickerDialog? = null
        /**
         * Option value captured on the latest custom click. A value of 0 or below makes onDismiss
         * fall back to highlighting the closed label.
         */
        private var optionBeforePicker: Int = 0
        /**
         * These views are looked up eagerly in the constructor, unlike the lazy lookups in the
         * other holders.
         */
        private val sleepGroup: ViewGroup =
            itemView.findViewById(AppResources.Ids.player_options_sleep_mode_group)
        private val leftTimeView: TimeTickerTextView =
            itemView.findViewById(AppResources.Ids.player_options_sleep_mode_left_time)
        private val switchView: ImageView =
            itemView.findViewById(AppResources.Ids.player_sleep_mode_switch)
        private val titleView: TextView =
            itemView.findViewById(AppResources.Ids.player_options_sleep_mode_title)
        private val lineView: View = itemView.findViewById(AppResources.Ids.line)
        private val whiteColor: Int =
            BiliContext.application()!!.resources.getColor(AppResources.Colors.white)
        private val grayColor: Int =
            BiliContext.application()!!.resources.getColor(AppResources.Colors.gray_dark)
        private val selectorColor: ColorStateList =
            BiliContext.application()!!.resources.getColorStateList(AppResources.Colors.selector_bplayer_selector_panel_text_pink)

        init {
            // The ticker obtains the remaining time from the shared dispatcher through this
            // provider.
            leftTimeView.setTimeTicker(object : TimeTickerTextView.TimeProvider {
                override fun getTimeMillis() = eventDispatcher.getLeftTime()
            })
        }

        fun bind() {
            // The dispatcher's option value goes straight to updateColors, which compares it with
            // the -1 and -2 codes and with the ids of the child labels.
            updateColors(eventDispatcher.getSleepModeOption())
            lineView.visibility = View.VISIBLE
            switchView.visibility = View.INVISIBLE
            leftTimeView.setInEditMode(false)
            sleepGroup.setBackgroundDrawable(null)
            titleView.isEnabled = false
            itemView.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            // A tap on the row itself is ignored; only child labels, registered inside
            // updateColors, get past this check.
            if (v == itemView) return

            val id = v.id
            val currentMinutes = eventDispatcher.getSleepModeOption()
            // Every tap first clears the pause state on both the popup feature and the player and
            // disables the dispatcher. Only the pause branch turns them back on.
            defaultAdapter.postEvent("AudioBaseEventSleepModePause", false)
            mPlayer.postEvent(1010, false)
            eventDispatcher.setEnabled(false)
            if (id == AudioResources.Ids.sleep_mode_pause) {
                eventDispatcher.setEnabled(true)
                eventDispatcher.startSleepMode(0)
                defaultAdapter.postEvent("AudioBaseEventSleepModePause", true)
                mPlayer.postEvent(1010, true)
            } else if (id == AudioResources.Ids.sleep_mode_closed) {
                // Closed resets the timer to 0 and leaves the dispatcher disabled.
                eventDispatcher.startSleepMode(0)
            } else if (id == AudioResources.Ids.sleep_mode_15_min) {
                // Preset durations are passed as whole minutes, for example 15.
                eventDispatcher.startSleepMode(15)
            } else if (id == AudioResources.Ids.sleep_mode_30_min) {
                eventDispatcher.startSleepMode(30)
            } else if (id == AudioResources.Ids.sleep_mode_60_min) {
                eventDispatcher.startSleepMode(60)
            } else if (id == AudioResources.Ids.sleep_mode_custom) {
                // The dialog and its listener are built only on the first custom click and reused
                // afterwards. The listener restores the option seen on the latest custom click.
                optionBeforePicker = currentMinutes
                if (timePicker == null) {
                    timePicker = SleepTimePickerDialog(v.context)
                    timePicker!!.setTimePickerListener(object : SleepTimePickerDialog.TimePickerListener {
                        override fun onTimeSet(
                            timePicker: SleepTimePickerDialog,
                            hour: Int,
                            minute: Int
                        ) {
                            // Converts the picked time to total minutes; for example, 1 hour 20
                            // minutes gives 80.
                            eventDispatcher.startSleepMode((hour * 60 + minute).toLong())
                            val newMinutes = eventDispatcher.getSleepModeOption()
                            // If the dispatcher reports no positive option after the set, the
                            // custom label is highlighted instead.
                            if (newMinutes > 0) {
                                updateColors(newMinutes)
                            } else {
                                updateColors(AppResources.Ids.sleep_mode_custom)
                            }
                            defaultAdapter.postEvent(
                                "AudioBaseEventShowPopupWindow",
                                AudioBaseEvent.DemandPopupWindows.Settings
                            )
                            // The qualified reference is needed because this callback's parameter
                            // is also named timePicker. Passing false with the dialog's hashCode
                            // clears the same key that was registered with true when the dialog
                            // was shown.
                            defaultAdapter.setWindowShown(false, this@SleepModeHolder.timePicker!!.hashCode())
                        }

                        override fun onDismiss(dialog: DialogInterface) {
                            if (optionBeforePicker > 0) {
                                updateColors(optionBeforePicker)
                            } else {
                                updateColors(AppResources.Ids.sleep_mode_closed)
                            }
                            defaultAdapter.postEvent(
                                "AudioBaseEventShowPopupWindow",
                                AudioBaseEvent.DemandPopupWindows.Settings
                            )
                            defaultAdapter.setWindowShown(false, timePicker!!.hashCode())
                        }
                    })
                }
                // Shown on every custom click. The dialog is registered as shown under its
                // hashCode, and the other popups are asked to close, with SleepModeTimePicker
                // named as the demander.
                timePicker!!.show()
                defaultAdapter.setWindowShown(true, timePicker!!.hashCode())
                defaultAdapter.postEvent(
                    "AudioBaseEventDismissAllPopupWindow",
                    AudioBaseEvent.DemandPopupWindows.SleepModeTimePicker
                )
            }
            // Runs after every branch, custom included, so the tapped label lights up at once. For
            // custom, the picker callbacks later recolor the group again.
            updateColors(id)
        }

        /**
         * Same rules as updateSpeedColors, applied to the sleep group: -1 and -2 recolor all
         * labels, and any other value selects the child label whose id matches.
         */
        private fun updateColors(i: Int) {
            val childCount = sleepGroup.childCount
            for (i2 in 0 until childCount) {
                val childAt = sleepGroup.getChildAt(i2)
                if (childAt is TextView && childAt !== titleView) {
                    childAt.setOnClickListener(this)
                    if (i == -1) {
                        childAt.setTextColor(grayColor)
                    } else if (i == -2) {
                        childAt.setTextColor(whiteColor)
                    } else if (i == childAt.id) {
                        childAt.setTextColor(selectorColor)
                        childAt.isSelected = true
                    } else {
                        childAt.setTextColor(selectorColor)
                        childAt.isSelected = false
                    }
                }
            }
        }
    }

    companion object {
        /**
         * An entry's position is the speed index PlaySpeedProvider uses. bind turns speedIndex
         * into a view id through this array, and findSpeed turns a tapped id back into a position
         * for getSpeedAt.
         */
        private val speedIds = intArrayOf(
                AudioResources.Ids.one,
                AudioResources.Ids.two,
                AudioResources.Ids.three,
                AudioResources.Ids.four,
                AudioResources.Ids.five,
                AudioResources.Ids.six
        )

        /**
         * Linear search over the six ids. For example, the id of three is found at position 2 and
         * yields getSpeedAt(2). An id not in the array returns the provider's current speed, so
         * the stored speed stays the same.
         */
        private fun findSpeed(resId: Int): Float {
            var speed = PlaySpeedProvider.INSTANCE.speed
            for (i in speedIds.indices) {
                if (resId == speedIds[i]) {
                    speed = PlaySpeedProvider.INSTANCE.getSpeedAt(i)
                    break
                }
            }
            return speed
        }
    }
}
