/*
 * A FrameLayout that holds two inflated control bars, one for a normal play list and one for an FM
 * list, and shows the one that matches the play list type reported by the player. setPlayer
 * subscribes to the play list proxy's type stream on the main thread, and each new type switches
 * which bar is visible and, if a mini bar was attached through setUpMiniController, swaps its
 * playlist and favorite buttons. The public state setters forward to the bar returned by
 * getCurrController and then mirror the same call to the mini bar. Clicks on any bar are routed by
 * view id to the ControllerCallback, and are dropped while no callback is set.
 */
package com.bilibili.music.app.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import resources.AppResources;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.FMPlayerList;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayListProxy;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import rx.subscriptions.CompositeSubscription;

public class MainPlayerControllerView extends FrameLayout {

    /**
     * Set by setPlayer; updatePlayIcon reads its play list proxy for the paused-like states, so
     * setPlayer must run before such a state is pushed.
     */
    private RxMediaPlayer player;

    /**
     * Holds the play list type subscription; clear() on detach unsubscribes it while keeping the
     * composite usable, so a later setPlayer can add to it again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private Controller normalController;
    private Controller fmController;
    /**
     * Stays null until setUpMiniController, so every forwarding method checks it before mirroring.
     */
    private Controller miniController;
    /**
     * Starts as NORMAL, so getCurrController returns the normal bar until the first type arrives
     * from the player.
     */
    private PlayListProxy.PlayListType playListType=PlayListProxy.PlayListType.NORMAL;
    private ControllerCallback controllerCallback;

    public MainPlayerControllerView(Context context) {
        this(context, null);
    }

    public MainPlayerControllerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPlayerControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with a null root drops the layout's root layout_ attributes; the controller
        // constructors then add the views to this layout with default FrameLayout params. Both
        // bars are looked up through this view's findViewById, so ids must be distinct across the
        // two layouts.
        normalController = new NormalController(LayoutInflater.from(getContext()).inflate(AppResources.Layout.music_layout_main_player_normal_controller, null, false));
        fmController = new FmController(LayoutInflater.from(getContext()).inflate(AppResources.Layout.music_layout_main_player_fm_controller, null, false));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Only the bar matching the current type and the mini bar are updated; the hidden bar keeps
     * its old state and shows it when the type switches back, and the other setters below follow
     * the same pattern.
     */
    public void setFavorited(boolean favorited) {
        getCurrController().setFavorited(favorited);
        if (miniController != null) {
            miniController.setFavorited(favorited);
        }
    }

    public void showPreparing() {
        getCurrController().showPreparing();
        if (miniController != null) {
            miniController.showPreparing();
        }
    }

    public void enableSkip() {
        getCurrController().enableSkip();
        if (miniController != null) {
            miniController.enableSkip();
        }
    }

    public void resetPlayIcon() {
        getCurrController().resetPlayIcon();
        if (miniController != null) {
            miniController.resetPlayIcon();
        }
    }

    public void updatePlayState(RxMediaPlayer.PlayerState state) {
        getCurrController().updatePlayState(state);
        if (miniController != null) {
            miniController.updatePlayState(state);
        }
    }

    public void setPlayMode(PlayMode playMode) {
        getCurrController().updatePlayMode(playMode);
        if (miniController != null) {
            miniController.updatePlayMode(playMode);
        }
    }


    public void setControllerCallback(ControllerCallback controllerCallback){
        this.controllerCallback=controllerCallback;
    }

    /**
     * Each call adds a new subscription next to any earlier one in the composite.
     */
    public void setPlayer(RxMediaPlayer<MediaSource> player) {
        this.player = player;

        // observeOn the main thread is needed because setPlayListType changes view visibility.
        subscriptions.add(player.getPlayListProxy().observeType()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(type -> setPlayListType(type),
                        RxErrorAction
                                .createWithTag("main_player_controller_view handle play list type fialed!")));

    }

    /**
     * A null type is ignored and the previous type stays in effect; any type other than NORMAL
     * shows the FM bar.
     */
    private void setPlayListType(PlayListProxy.PlayListType type) {
        if (type != null) {
            playListType=type;
            if (playListType== PlayListProxy.PlayListType.NORMAL) {
               fmController.setVisibility(GONE);
               normalController.setVisibility(VISIBLE);
            } else {
                normalController.setVisibility(GONE);
                fmController.setVisibility(VISIBLE);
            }
            if (miniController != null) {
               ((MiniController)miniController).updateListButtons();
            }
        }
    }

    public Controller getCurrController(){
      // Any non-NORMAL type, such as FM, selects the FM bar.
      return  playListType== PlayListProxy.PlayListType.NORMAL?normalController:fmController;
    }


    /**
     * pauseCase picks the icon set: true (mini bar) uses music_player_action_pause and
     * music_player_action_play_selector, false (full bars) uses the _v2 drawables. For example,
     * STARTED on the mini bar sets music_player_action_pause, while on the normal bar it sets
     * music_player_action_play_v2. PREPARING_THEN_START matches STARTED, PREPARING_THEN_PAUSE
     * matches the paused states without the FM check, and a state with no case leaves the icon
     * unchanged.
     */
    private void updatePlayIcon(ImageView playButton, RxMediaPlayer.PlayerState state, boolean pauseCase) {
        switch (state) {
            case STARTED:
                playButton.setImageResource(pauseCase?AppResources.Drawable.music_player_action_pause:AppResources.Drawable.music_player_action_play_v2);
                break;
            case PAUSED:
            case IDLE:
            case ENDED:
            case COMPLETED:
            case STOPPED:
                // while the FM list is still fetching, the icon is left as it is
                if (!(player.getPlayListProxy().getCurrentType() == PlayListProxy.PlayListType.FM && player.getPlayListProxy().getFmList().getState() == FMPlayerList.FMState.FETCHING)) {
                   playButton.setImageResource(pauseCase?AppResources.Drawable.music_player_action_play_selector:AppResources.Drawable.music_player_action_play_selector_v2);
                }
                break;
            case PREPARING_THEN_PAUSE:
                playButton.setImageResource(pauseCase?AppResources.Drawable.music_player_action_play_selector:AppResources.Drawable.music_player_action_play_selector_v2);
                break;
            case PREPARING_THEN_START:
                playButton.setImageResource(pauseCase?AppResources.Drawable.music_player_action_pause:AppResources.Drawable.music_player_action_play_v2);
                break;

        }
    }

    /**
     * The container must hold the four mini_ ids; the mini bar's playlist and favorite visibility
     * is only set on the next play list type change, not here.
     */
    public void setUpMiniController(ViewGroup container) {
        miniController=new MiniController(container);
    }


   /**
    * Lets this view forward state without knowing which bar is showing; a bar implements a call it
    * has no use for as a no-op.
    */
   interface Controller {
        void setVisibility(int visibility);
        void showPreparing();
        void enableSkip();
        void resetPlayIcon();
        void updatePlayState(RxMediaPlayer.PlayerState state);
        void setFavorited(boolean favorited);
        void updatePlayMode(PlayMode playMode);
        void updateFmState(FMPlayerList.FMState state);
    }


    /**
     * Its buttons live in an outside container rather than in this layout, and its setVisibility
     * does nothing, so it stays shown whichever type is current.
     */
    class MiniController implements View.OnClickListener,Controller{
        ImageView playPauseButton;
        ImageView nextButton;
        ImageView playlistButton;
        ImageView favoriteButton;

        public MiniController(View rootView) {
            playPauseButton=(ImageView)rootView.findViewById(AppResources.Id.mini_play_or_pause);
            nextButton=(ImageView)rootView.findViewById(AppResources.Id.mini_play_next);
            playlistButton=(ImageView)rootView.findViewById(AppResources.Id.mini_play_list);
            favoriteButton=(ImageView)rootView.findViewById(AppResources.Id.mini_fm_favo);
            playPauseButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            playlistButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
        }

        /**
         * Reads the outer playListType: a NORMAL list shows the playlist button, any other type
         * shows the favorite button in its place.
         */
        public void updateListButtons(){
            if (playListType== PlayListProxy.PlayListType.NORMAL) {
                playlistButton.setVisibility(VISIBLE);
                favoriteButton.setVisibility(GONE);
            } else {
                playlistButton.setVisibility(GONE);
                favoriteButton.setVisibility(VISIBLE);
            }
        }


        @Override
        public void onClick(View v) {
            // Without a callback every click is ignored; unknown ids fall through all branches.
            if(controllerCallback!=null){
                int id=v.getId();
                if(id==AppResources.Id.mini_play_or_pause){
                    controllerCallback.onPlayPauseClick();
                }else if(id==AppResources.Id.mini_play_list){
                    controllerCallback.onPlaylistClick();
                }else if(id==AppResources.Id.mini_play_next){
                    controllerCallback.onNextClick();
                }else if(id==AppResources.Id.mini_fm_favo){
                    controllerCallback.onFavoriteClick();
                }
            }
        }

        @Override
        public void setVisibility(int visibility) {
            //do nothing
        }

        @Override
        public void showPreparing() {
            // Next stays disabled until enableSkip is called.
            playPauseButton.setImageResource(AppResources.Drawable.music_player_action_play_selector);
            nextButton.setEnabled(false);
        }

        @Override
        public void enableSkip() {
            nextButton.setEnabled(true);
        }

        @Override
        public void resetPlayIcon() {
            playPauseButton.setImageResource(AppResources.Drawable.music_player_action_play_selector);
        }

        @Override
        public void updatePlayState(RxMediaPlayer.PlayerState state) {
            updatePlayIcon(playPauseButton,state,true);
        }


        @Override
        public void setFavorited(boolean favorited) {
            favoriteButton.setImageResource(favorited ? AppResources.Drawable.music_icon_collected : AppResources.Drawable.music_icon_collect);
        }

        @Override
        public void updatePlayMode(PlayMode playMode) {
            //do nothing
        }

        @Override
        public void updateFmState(FMPlayerList.FMState state) {
            // Only FETCHING changes the icon; other FM states leave it as it is.
            switch (state) {
                case FETCHING:
                    playPauseButton.setImageResource(AppResources.Drawable.music_player_action_pause);
                break;
            }
        }
    }

    /**
     * Adds its inflated view to the outer layout and finds its buttons through the outer view.
     */
    class NormalController implements View.OnClickListener,Controller{
        public View view;
        ImageView playPauseButton;
        ImageView playlistButton;
        ImageView prevButton;
        ImageView nextButton;
        ImageView playModeIcon;

        public NormalController(View view) {
            this.view=view;
            // The view must be added before the findViewById calls below, since the outer view
            // only searches its own children.
            MainPlayerControllerView.this.addView(view);
            playPauseButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.play_or_pause);
            playlistButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.playlist);
            prevButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.playaction_prev);
            nextButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.playaction_next);
            playModeIcon=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.playmode_icon);
            playPauseButton.setOnClickListener(this);
            playlistButton.setOnClickListener(this);
            prevButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            playModeIcon.setOnClickListener(this);
        }

        @Override
        public void setVisibility(int visibility) {
           view.setVisibility(visibility);
        }

        @Override
        public void showPreparing() {
            playPauseButton.setImageResource(AppResources.Drawable.music_player_action_play_selector_v2);
            // Previous and next are disabled together and re-enabled together in enableSkip.
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        @Override
        public void enableSkip() {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

        @Override
        public void resetPlayIcon() {
            playPauseButton.setImageResource(AppResources.Drawable.music_player_action_play_selector_v2);
        }

        @Override
        public void updatePlayState(RxMediaPlayer.PlayerState state) {
            updatePlayIcon(playPauseButton,state,false);
        }

        @Override
        public void updatePlayMode(PlayMode playMode) {
            // A mode with no case leaves the icon unchanged.
            switch (playMode) {
                case SINGLE_LOOP:
                    playModeIcon.setImageResource(AppResources.Drawable.music_playmode_singloop_v2);
                    break;
                case LIST_LOOP:
                    playModeIcon.setImageResource(AppResources.Drawable.music_playmode_listloop_v2);
                    break;
                case RANDOM:
                    playModeIcon.setImageResource(AppResources.Drawable.music_playmode_random_v2);
                    break;
            }
        }

        @Override
        public void updateFmState(FMPlayerList.FMState state) {
            //do nothing
        }

        @Override
        public void setFavorited(boolean favorited) {
            //do nothing
        }

        @Override
        public void onClick(View v) {
            if(controllerCallback!=null){
                int id=v.getId();
                if(id==AppResources.Id.play_or_pause){
                    controllerCallback.onPlayPauseClick();
                }else if(id==AppResources.Id.playlist){
                    controllerCallback.onPlaylistClick();
                }else if(id==AppResources.Id.playaction_prev){
                    controllerCallback.onPrevClick();
                }else if(id==AppResources.Id.playaction_next){
                    controllerCallback.onNextClick();
                }else if(id==AppResources.Id.playmode_icon){
                    controllerCallback.onPlayModeClick();
                }
            }
        }
    }

    /**
     * The FM bar finds and listens to only play/pause, next and channels; favorite state is shown
     * by the mini bar instead.
     */
    class FmController implements View.OnClickListener,Controller{
        View view;
        ImageView playPauseButton;
        ImageView nextButton;
        ImageView channelsButton;
        public FmController(View view) {
            this.view=view;
            // Added before the lookups for the same reason as in NormalController.
            MainPlayerControllerView.this.addView(view);
            playPauseButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.fm_play_or_pause);
            nextButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.fm_next);
            channelsButton=(ImageView)MainPlayerControllerView.this.findViewById(AppResources.Id.fm_channels);

            playPauseButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            channelsButton.setOnClickListener(this);

        }

        @Override
        public void setVisibility(int visibility) {
          view.setVisibility(visibility);
        }

        @Override
        public void showPreparing() {
            //do nothing

        }

        @Override
        public void enableSkip() {
            //do nothing
        }

        @Override
        public void resetPlayIcon() {
            //do nothing
        }

        @Override
        public void updatePlayState(RxMediaPlayer.PlayerState state) {
            updatePlayIcon(playPauseButton,state,false);
        }

        @Override
        public void updatePlayMode(PlayMode playMode) {
            //do nothing
        }

        @Override
        public void updateFmState(FMPlayerList.FMState state) {
            // Only FETCHING changes the icon, and the full-size play drawable is used here, unlike
            // the mini bar.
            switch (state) {
                case FETCHING:
                    playPauseButton.setImageResource(AppResources.Drawable.music_player_action_play_v2);
                    break;
            }
        }

        @Override
        public void setFavorited(boolean favorited) {
            //do nothing
        }

        @Override
        public void onClick(View v) {
            if(controllerCallback!=null){
                int id=v.getId();
                if(id==AppResources.Id.fm_favo){
                    controllerCallback.onFavoriteClick();
                }else if(id==AppResources.Id.fm_channels){
                    controllerCallback.onChannelsClick();
                }else if(id==AppResources.Id.fm_play_or_pause){
                    controllerCallback.onPlayPauseClick();
                }else if(id==AppResources.Id.fm_next){
                    controllerCallback.onNextClick();
                }
            }
        }
    }


    interface ControllerCallback {
        void onPlayPauseClick();
        void onPlaylistClick();
        void onNextClick();
        void onPrevClick();
        void onPlayModeClick();
        void onFavoriteClick();
        void onChannelsClick();
    }

}
