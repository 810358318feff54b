/*
 * Builds the wish publishing dialog: wish text, a gift picked from a list, and a gift count.
 * onCreate sets up views, listeners, data and window size, then starts a two-step load: the
 * hot-wish request fills hotWords, and only on its success the config request fills gifts and the
 * count limits. Both callbacks post to WishHandler, which either renders the content through
 * onDataLoaded or shows the load error. The publish click checks text length, the chosen gift and
 * the count range before sending, then reports the result to PublishListener and dismisses on
 * success. Position 0 gives a full-width bottom sheet, and position 1 gives a right-hand panel
 * half the screen wide.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bilibili.bilibililive.api.entity.NorraRiaAddWish;
import com.bilibili.bilibililive.api.entity.NorraRiaHotWish;
import com.bilibili.bilibililive.api.entity.NorraRiaWishConfig;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.uibase.widget.FlowLayout;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.norraria.live.interaction.LivePropsCacheHelper;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WishPublishDialog extends AlertDialog implements DialogInterface.OnDismissListener {

    /**
     * Computed in setupWindow and applied in onStart; only positions 0 and 1 assign it.
     */
    private int dialogHeight; //对话框高度
    private int dialogWidth;
    /**
     * 0 means bottom and 1 means right, which sets both the window size and the animation.
     */
    private int dialogPosition = 0; //对话框所在的位置

    private Context context;
    //views
    private EditText wishEditText; //许愿文本
    private TextView recommendSwitch; //换一批推荐许愿
    private FlowLayout hotWishLayout; //推荐许愿列表
    private StaticImageView selectedGiftIcon; //展开底部的礼物列表时，显示已选择的礼物图标
    private LinearLayout giftSpreadButton; //展开底部礼物列表的按钮
    private ImageView giftSpreadIcon; //展开底部礼物列表的按钮上面的箭头图案
    private RecyclerView giftRecycler; //礼物隐藏列表
    private EditText giftCountEdit; //礼物数量
    private TextView publishButton; //发布按钮
    private ScrollView contentScroll; //内容部分

    //loading
    private RelativeLayout loadingLayout;
    private LoadingImageView loadingImage;

    //data
    private List<String> hotWords; //推荐许愿的列表
    /**
     * The hot-word view that is currently highlighted, so the next click can turn it off.
     */
    private TextView selectedHotWord; //当前选择的推荐许愿的文本

    private List<NorraRiaWishConfig.GiftList> gifts; //礼物列表
    /**
     * Both limits stay 0 until the config response arrives, and publish checks them inclusively.
     */
    private int giftMinLimit; //礼物数量的下限
    private int giftMaxLimit; //礼物数量的上限

    //选中的礼物
    private int selectedGiftPos;
    private NorraRiaWishConfig.GiftList selectedGift;
    /**
     * The gift item view shown as selected, kept so the next gift click can unselect it.
     */
    private View selectedGiftView;

    private PublishListener listener;

    /**
     * Created in initData before loadData runs, because the network callbacks post their outcome
     * through it.
     */
    private WishHandler handler;

    /**
     * Despite its name, this tracks whether the gift list is shown; expandClickListener toggles
     * it.
     */
    private boolean hotWordsExpanded = false; //是否展开了选择礼物列表

    public WishPublishDialog(@NonNull Context context, int position) {
        super(context, R.style.LiveStreaming_dialog_translucent);
        this.context = context;
        this.dialogPosition = position;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wish_publish);

        // Order matters: views must exist before listeners are bound, the handler from initData
        // must exist before loadData's callbacks post to it, and setupWindow computes the size
        // that onStart applies.
        initViews();
        bindListeners();
        initData();
        setupWindow();

        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            // Applies the size computed in setupWindow and pins the window to the bottom or right
            // edge to match the position.
            window.setLayout(dialogWidth, dialogHeight);
            if(dialogPosition == 0){
                window.setGravity(Gravity.BOTTOM);
            }else if (1 == dialogPosition){
                window.setGravity(Gravity.RIGHT);
            }
        }
    }

    private void initViews() {
        publishButton = (TextView) findViewById(R.id.wish_publish_btn);
        contentScroll = (ScrollView) findViewById(R.id.wish_publish_content);
        wishEditText = (EditText) findViewById(R.id.wish_et);
        recommendSwitch = (TextView) findViewById(R.id.recommend_wish_switch_tv);
        hotWishLayout = (FlowLayout) findViewById(R.id.hot_wish_layout);
        selectedGiftIcon = (StaticImageView) findViewById(R.id.wish_gift_selected_icon);
        giftSpreadButton = (LinearLayout) findViewById(R.id.wish_gift_spread_btn);
        giftSpreadIcon = (ImageView) findViewById(R.id.wish_gift_spread_iv);
        giftRecycler = (RecyclerView) findViewById(R.id.wish_props_list);
        giftCountEdit = (EditText) findViewById(R.id.wish_complete_count_et);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_view);

        // Attaches the loading indicator inside loadingLayout; it shows until showContent hides
        // the layout.
        loadingImage = LoadingImageView.create(loadingLayout);
    }

    private void bindListeners() {
        recommendSwitch.setOnClickListener(refreshClickListener);
        publishButton.setOnClickListener(publishClickListener);
        giftSpreadButton.setOnClickListener(expandClickListener);
        // The dialog listens to its own dismissal, so every dismissal reaches
        // PublishListener.onDismissed.
        setOnDismissListener(this);
    }

    private void initData() {
        hotWords = new ArrayList<>();
        gifts = new ArrayList<>();
        selectedGift = null;
        selectedGiftPos = 0;
        handler = new WishHandler(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (null != window) {
            // Clearing these focus flags lets the EditText fields take keyboard input; the pan
            // mode keeps the focused field visible, and the keyboard starts hidden.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (dialogPosition == 0) {
                window.setWindowAnimations(R.style.LiveStreaming_popupwinowAnimStyleBottom);
                dialogHeight = context.getResources().getDimensionPixelSize(R.dimen.wish_publish_dialog_height);
                dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (1 == dialogPosition) {
                window.setWindowAnimations(R.style.LiveStreaming_popupwinowAnimStyleRight);
                dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
                // The right-side panel takes half the screen width; for example, 1920 px wide
                // gives 960.
                dialogWidth = getScreenWidth() / 2;
            }
        }
    }

    private void loadData() {
        //加载推荐愿望标签
        loadingImage.showLoading();
        // Starts the chain: the hot-wish callback requests the config, and only the config
        // callback can post ON_DATA_LOADED.
        LiveStreamApi.getInstance().fetchHotWish(new HotWishCallback());
    }

    public void setListener(PublishListener l) {
        this.listener = l;
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after a successful publish, because onWishAdded calls dismiss.
        if (null != listener) {
            listener.onDismissed();
        }
    }

    /**
     * Runs from the handler once both requests succeed; setupGiftList binds the adapter, which
     * highlights selectedGiftPos and sets selectedGift again.
     */
    private void onDataLoaded() {
        //显示热门标签
        renderHotWords();

        //显示选择礼物
        showSelectedGift();

        //设置礼物列表
        setupGiftList();

        //更新弹框提示
        updateHint();

        //显示内容
        showContent();
    }

    private void onLoadFailed(){
        loadingImage.showLoadError();
    }


    private void renderHotWords() {
        // An empty list returns early, leaving any previously rendered tags in place.
        if (null == hotWords || hotWords.size() <= 0) return;

        //清空布局
        hotWishLayout.removeAllViews();

        // Each tag carries its text as a view tag for the click listener, and a tag is highlighted
        // when it matches the trimmed input, so the selection survives a shuffle.
        for (int idx = 0; idx < hotWords.size(); ++idx) {
            View hotWord = LayoutInflater.from(context).inflate(R.layout.layout_hot_wish_item, hotWishLayout, false);
            hotWishLayout.addView(hotWord);
            TextView textView = (TextView) hotWord.findViewById(R.id.hot_wish_item_tv);
            String text = hotWords.get(idx);
            textView.setText(text);
            textView.setTag(text);
            textView.setOnClickListener(hotWordClickListener);
            if (text.equals(wishEditText.getText().toString().trim())) {
                selectedHotWord = textView;
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setSelected(true);
            } else {
                textView.setTextColor(Color.parseColor("#C8C8C8"));
                textView.setSelected(false);
            }
        }
    }

    private void shuffleHotWords() {
        //随机打乱许愿标签
        Collections.shuffle(hotWords);
        // Shuffles the list in place and rebuilds the tags from the new order.
        renderHotWords();

        LiveReportHelper.reportEvent(new EventReportTask.EventReportTaskBuilder()
                .setFirstArg("another_word_click")
                .setSecondArg("popup_edit_wish")
                .build());
    }

    /** 显示收起状态下第一件礼物的图标 */
    private void showSelectedGift() {
        // Preselects the first gift, so publishing works without opening the gift list.
        if (null != gifts && gifts.size() > 0) {
            selectedGift = gifts.get(0);
            if (null != selectedGift) {
                selectedGiftIcon.setBackgroundDrawable(LivePropsCacheHelper.Companion.getInstance().getBasicIcon(selectedGift.mGiftId));
            }
        }
    }

    private void setupGiftList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftRecycler.setLayoutManager(layoutManager);
        // The adapter reads the gifts field directly, so it shows whatever that list holds at bind
        // time.
        GiftAdapter adapter = new GiftAdapter();
        giftRecycler.setAdapter(adapter);
    }

    private void updateHint() {
        // Shows the loaded range; for example min 1 and max 99 produce "… 1 - 99".
        giftCountEdit.setHint("请输入礼物数量，" + giftMinLimit + " - " + giftMaxLimit);
    }

    private void showContent() {
        loadingImage.hideAll();
        loadingLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shuffleHotWords();
        }
    };

    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The wish is trimmed first, then checked: empty text, or a length outside 2 to 10 (1
            // or 11 characters), stops with a toast, while "ab" passes.
            String wish = wishEditText.getText().toString().trim();
            //验证愿望
            if (TextUtils.isEmpty(wish)) {
                ToastHelper.showShort(context, R.string.tips_write_wish);
                return;
            } else if (2 > wish.length() || 10 < wish.length()) {
                ToastHelper.showShort(context, R.string.tips_wish_length);
                return;
            }
            //验证礼物
            if (null == selectedGift) {
                ToastHelper.showShort(context, R.string.tips_select_gift);
                return;
            }

            //验证礼物数量
            long giftId = selectedGift.mGiftId;
            String giftCountStr = giftCountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(giftCountStr)) {
                ToastHelper.showShort(context, R.string.tips_write_gift_count);
                return;
            }
            // The range check includes both ends: with limits 1 to 99, 0 and 100 are rejected and
            // 99 passes. The count is cast to int for the API.
            long giftCount = Long.valueOf(giftCountStr);
            if (giftMinLimit > giftCount || giftMaxLimit < giftCount) {
                ToastHelper.showShort(context, R.string.tips_gift_limit);
                return;
            }
            //发布愿望
            LiveStreamApi.getInstance().publishWish(giftId, (int) giftCount, wish, new AddWishCallback());
        }
    };

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips visibility and swaps the arrow icon to match the new state.
            hotWordsExpanded = !hotWordsExpanded;
            //显示隐藏的部分
            if (hotWordsExpanded) {
                giftSpreadIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                giftRecycler.setVisibility(View.VISIBLE);
            } else {
                giftSpreadIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                giftRecycler.setVisibility(View.GONE);
            }
        }
    };


    private View.OnClickListener hotWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the tag text into the input and puts the cursor at the end. Editing the text
            // afterwards does not clear the highlight.
            String hotword = (String) v.getTag();
            wishEditText.setText(hotword);
            wishEditText.setSelection(hotword.length());
            if (null != selectedHotWord && selectedHotWord.isSelected()) {
                selectedHotWord.setSelected(false);
                selectedHotWord.setTextColor(Color.parseColor("#C8C8C8"));
            }
            selectedHotWord = (TextView) v;
            selectedHotWord.setSelected(true);
            selectedHotWord.setTextColor(Color.parseColor("#FFFFFF"));
        }
    };

    private View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Moves the selection to the clicked item and reads its position and entity from the
            // tags that onBindViewHolder set.
            if (null != selectedGiftView && selectedGiftView.isSelected()) {
                selectedGiftView.setSelected(false);
            }
            selectedGiftView = v;
            selectedGiftView.setSelected(true);
            selectedGiftPos = (Integer) v.getTag(R.id.wish_gift_pos);
            selectedGift = (NorraRiaWishConfig.GiftList) v.getTag(R.id.wish_gift_entity);
            selectedGiftIcon.setBackgroundDrawable(LivePropsCacheHelper.Companion.getInstance().getBasicIcon(selectedGift.mGiftId));
        }
    };

    //---------------------------------------------------------------------------------------------
    //-------------------------------------ViewHolder------------------------------------------------
    private static class GiftViewHolder extends RecyclerView.ViewHolder {
        StaticImageView giftIcon;
        TextView giftName;
        TextView giftPrice;

        GiftViewHolder(View itemView) {
            super(itemView);

            giftIcon = (StaticImageView) itemView.findViewById(R.id.wish_gift_icon);
            giftName = (TextView) itemView.findViewById(R.id.wish_gift_name);
            giftPrice = (TextView) itemView.findViewById(R.id.wish_gift_price);
        }
    }

    //--------------------------------------Adapter---------------------------------------------------
    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {
        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_wish_gift_item, parent, false);
            GiftViewHolder holder = new GiftViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            // Gold-type gifts show their price with a coin icon and accent color; all others show
            // "0".
            NorraRiaWishConfig.GiftList gift = gifts.get(position);
            if (null == gift || null == holder) return;

            holder.giftIcon.setBackgroundDrawable(LivePropsCacheHelper.Companion.getInstance().getBasicIcon(gift.mGiftId));
            holder.giftName.setText(gift.mGiftName);

            if (gift.isGoldType()) {
                Drawable priceDrawable = context.getResources().getDrawable(R.drawable.ic_seed_gold_small);
                holder.giftPrice.setText(gift.mPrice + "");
                holder.giftPrice.setTextColor(Color.parseColor("#FCA622"));
                holder.giftPrice.setCompoundDrawablesWithIntrinsicBounds(priceDrawable, null, null, null);
            } else {
                holder.giftPrice.setText("0");
            }

            // Binding the selected position restores selectedGiftView, selectedGift and the header
            // icon, so recycled rows keep the selection in step.
            if (selectedGiftPos == position) {
                holder.itemView.setSelected(true);
                selectedGiftView = holder.itemView;
                selectedGift = gift;
                selectedGiftIcon.setBackgroundDrawable(LivePropsCacheHelper.Companion.getInstance().getBasicIcon(selectedGift.mGiftId));
            } else {
                holder.itemView.setSelected(false);
            }
            // giftClickListener depends on these tags being set on every bind.
            holder.itemView.setTag(R.id.wish_gift_pos, position);
            holder.itemView.setTag(R.id.wish_gift_entity, gift);
            holder.itemView.setOnClickListener(giftClickListener);
        }

        @Override
        public int getItemCount() {
            return null == gifts ? 0 : gifts.size();
        }
    }

    //---------------------------------------Handler-------------------------------------------------
    static class WishHandler extends Handler{

        public static final int ON_DATA_LOADED = 1;
        public static final int ON_LOAD_FAILED = 2;

        private WeakReference<WishPublishDialog> dialogRef;

        WishHandler(WishPublishDialog dialog){
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // ON_DATA_LOADED renders the content and ON_LOAD_FAILED shows the loading error; any
            // other code is ignored.
            switch (msg.what){
                case ON_DATA_LOADED:
                    dialogRef.get().onDataLoaded();
                    break;

                case ON_LOAD_FAILED:
                    dialogRef.get().onLoadFailed();
                    break;
                default:
                    break;
            }
        }
    }

    //---------------------------------------Interface-----------------------------------------------
    public interface PublishListener {
        void onPublished(NorraRiaAddWish wish);

        void onPublishFailed();

        void onDismissed();
    }

    //---------------------------------------CallBacks-----------------------------------------------
    private class HotWishCallback extends ApiCallback<NorraRiaHotWish> {
        @Override
        public void onSuccess(@Nullable NorraRiaHotWish result) {
            onHotWishesLoaded(result);
        }

        @Override
        public void onError(Throwable error) {
            ToastHelper.showShort(context, error.getMessage());
            handler.sendEmptyMessage(WishHandler.ON_LOAD_FAILED);
        }

        /**
         * Replaces the hot-word contents rather than appending, then chains the config request, so
         * config is fetched only after hot words succeed.
         */
        public void onHotWishesLoaded(@Nullable NorraRiaHotWish hotWish) {
            // A null hot-word result sends no config request and posts a load failure to the handler.
            if (null != hotWish) {
                if (null == hotWords) {
                    hotWords = new ArrayList<>();
                }

                hotWords.clear();
                hotWords.addAll(hotWish.mList);

                LiveStreamApi.getInstance().fetchWishConfig(new WishConfigCallback());
            } else {
                handler.sendEmptyMessage(WishHandler.ON_LOAD_FAILED);
            }
        }
    }

    private class WishConfigCallback extends ApiCallback<NorraRiaWishConfig> {
        @Override
        public void onSuccess(@Nullable NorraRiaWishConfig result) {
            onConfigLoaded(result);
        }

        @Override
        public void onError(Throwable error) {
            ToastHelper.showShort(context, error.getMessage());
            handler.sendEmptyMessage(WishHandler.ON_LOAD_FAILED);
        }

        public void onConfigLoaded(@Nullable NorraRiaWishConfig config) {
            // Stores the count limits and appends the server gifts to the list, which initData
            // created empty, then posts the render message.
            if (null != config) {
                //增加礼物信息
                giftMinLimit = config.mGiftLimitMin;
                giftMaxLimit = config.mGiftLimitMax;

                if (null == gifts) {
                    gifts = new ArrayList<>();
                }
                gifts.addAll(config.mGiftList);

                handler.sendEmptyMessage(WishHandler.ON_DATA_LOADED);
            } else {
                handler.sendEmptyMessage(WishHandler.ON_LOAD_FAILED);
            }
        }
    }

    private class AddWishCallback extends ApiCallback<NorraRiaAddWish> {
        @Override
        public void onSuccess(@Nullable NorraRiaAddWish result) {
            onWishAdded(result);
        }

        @Override
        public void onError(Throwable error) {
            ToastHelper.showShort(context, error.getMessage());
            if (null != listener) {
                listener.onPublishFailed();
            }
        }

        /**
         * A null result counts as a failure. On success the listener gets onPublished, and dismiss
         * then leads to onDismissed as well.
         */
        public void onWishAdded(@Nullable NorraRiaAddWish wish) {
            if (null == wish) {
                //愿望创建失败
                if (null != listener) {
                    listener.onPublishFailed();
                }
            } else {
                ToastHelper.showShort(context, R.string.tips_wish_publis);
                if (null != listener) {
                    listener.onPublished(wish);
                }
                dismiss();
            }
        }
    }


}
