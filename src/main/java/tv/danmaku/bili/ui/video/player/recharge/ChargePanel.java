/*
 * Shows the charge chooser as a side panel inside a popup, plus a separate timed popup that
 * confirms a successful charge. show inflates the panel and creates the popup once. On every call
 * it then sorts the options, binds them to the layout's children, preselects the first and fetches
 * the wallet balance asynchronously. Clicking an option stores its amount in selectedNums, and the
 * pay button forwards that amount to the OnPayListener. showChargeSuccess reuses one success
 * layout and popup and dismisses it 4 seconds after the latest call.
 */
package tv.danmaku.bili.ui.video.player.recharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.DensityUtils7;
import app.player.DensityUtils8;

import com.bilibili.base.AppHolder;
import com.bilibili.comm.charge.api.ChargeElec;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.pay.recharge.api.BiliPayApiService;
import com.bilibili.lib.pay.recharge.api.WalletInfo;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.bili.AppResources;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.view.SidePanel;

public class ChargePanel implements View.OnClickListener {

    private BiliPayApiService payApi;
    private SidePanel panel;
    private PlayerChargeSuccLayout successLayout;
    private PopupWindow successPopup;

    private OnPayListener payListener;
    private List<ChargeElec> elecList;
    /**
     * Amount of the selected option, passed to onPay; it is 0 when the selected index has no
     * matching option.
     */
    private int selectedNums;
    private PopupWindow chargePopup;
    TextView promptText;
    LinearLayout optionsLayout;
    TextView bbCountText;
    /**
     * The four option views that updateOptionSelection highlights, looked up once by id,
     * separately from optionsLayout's children.
     */
    List<TextView> optionViews;
    private Button payButton;

    public void show(ViewGroup parent, List<ChargeElec> chargeElec, PlayerScreenMode screenMode) {
        // Shows nothing when either the parent or the option list is null.
        if (parent != null && chargeElec != null) {
            this.elecList = chargeElec;
            Context context = parent.getContext();
            // Views and the pay button listener are wired on the first show only; later shows
            // reuse them with the new list.
            if (this.panel == null) {
                this.panel = (SidePanel) LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_charge_choose_elec, parent, false);
                this.promptText = this.panel.findViewById(AppResources.AppId.charge_prompt);
                this.bbCountText = this.panel.findViewById(AppResources.AppId.current_bb_count);
                this.optionsLayout = this.panel.findViewById(AppResources.AppId.charge_options_layout);
                this.payButton = this.panel.findViewById(AppResources.AppId.charge_pay);
                this.payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChargePanel.this.notifyPay();
                    }
                });
                if (this.optionViews == null) {
                    this.optionViews = new ArrayList();
                    this.optionViews.add(this.panel.findViewById(AppResources.AppId.charge_options_1));
                    this.optionViews.add(this.panel.findViewById(AppResources.AppId.charge_options_2));
                    this.optionViews.add(this.panel.findViewById(AppResources.AppId.charge_options_3));
                    this.optionViews.add(this.panel.findViewById(AppResources.AppId.charge_options_4));
                }

                this.panel.setTilte(AppResources.StringRes2.player_charge_title);
            }

            this.bindOptions(context);
            // The popup is created with the first call's screen mode and then kept, while the
            // width and the show call use the current mode.
            if (this.chargePopup == null) {
                this.createPopup(screenMode);
            }

            this.chargePopup.setFocusable(true);
            this.panel.requestFocus();
            this.chargePopup.setContentView(this.panel);
            // Vertical fullscreen gets a 380 dp panel width, scaled by density; other modes pass
            // -1.
            int width = PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode) ? (int) DensityUtils8.scaleByDensity(context, 380.0F) : -1;
            PlayerPopupHelper.showPopupWindowLimited(this.chargePopup, screenMode, parent, width);
        }
    }

    public void showChargeSuccess(int elecCount, ViewGroup parent) {
        if (parent != null) {
            Context context = parent.getContext();
            if (this.successLayout == null) {
                this.successLayout = PlayerChargeSuccLayout.create(context);
            }

            AccountInfo userInfo = BiliAccount.getInstance(context).getAccountInfo2();
            this.successLayout.setElec(elecCount);
            // Without account info, the avatar and name keep whatever the layout already shows.
            if (userInfo != null) {
                this.successLayout.setAvatar(userInfo.getAvatar());
                this.successLayout.setUserName(userInfo.getUserName());
            }

            if (this.successPopup == null) {
                int width = (int) DensityUtils7.dpToPx(context.getApplicationContext(), 220.0F);
                // 220 dp wide.
                this.successPopup = new PopupWindow(this.successLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.successPopup.setAnimationStyle(AppResources.StyleRes2.player_charge_success_animation);
                this.successPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.successPopup.setOutsideTouchable(true);
            }

            int dy = (int) DensityUtils7.dpToPx(context.getApplicationContext(), 84.0F);
            // Raised 84 dp from the bottom.
            this.successPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dy);
            // Cancelling the pending dismissal first restarts the 4000 ms timer, so a second
            // success shown after 3 s stays up for 4 more seconds.
            this.successLayout.removeCallbacks(this.dismissSuccessTask);
            this.successLayout.postDelayed(this.dismissSuccessTask, 4000L);
        }
    }

    private Runnable dismissSuccessTask = new Runnable() {
        @Override
        public void run() {
            // Dismisses only if the popup is still showing, so after an earlier dismissal this
            // does nothing.
            if (ChargePanel.this.successPopup != null && ChargePanel.this.successPopup.isShowing()) {
                ChargePanel.this.successPopup.dismiss();
            }
        }
    };

    public BiliPayApiService getPayApi(Context context) {
        // The API service is created lazily once and cached; the context argument is not used.
        if (this.payApi == null) {
            this.payApi = (BiliPayApiService) ServiceFactory.create(BiliPayApiService.class);
        }
        return this.payApi;
    }

    public void setPayListener(OnPayListener listener) {
        this.payListener = listener;
    }

    public void notifyPay() {
        if (this.payListener != null) {
            // Sends whatever selectedNums holds, which can be 0 if no option matched the
            // selection.
            this.payListener.onPay(this.selectedNums);
        }
    }

    public void dismissCharge() {
        // Does nothing if the chooser was never created or is already closed.
        if (this.chargePopup != null && this.chargePopup.isShowing()) {
            this.chargePopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // the option index is stored under tag key 33554433
        int position = ((Integer) view.getTag(33554433)).intValue();
        // The highlight follows the clicked index, but the amount and prompt change only for
        // non-customized options, so a customized option keeps the previous selectedNums.
        this.updateOptionSelection(position);
        ChargeElec option = (ChargeElec) view.getTag();
        if (option != null && !option.mIsCustomize) {
            this.showPrompt(option);
        }
    }

    private void selectOption(int opt) {
        // Negative indices are ignored; an index past the list highlights that view but sets
        // selectedNums to 0, for example index 0 with an empty list.
        if (opt >= 0) {
            this.updateOptionSelection(opt);
            if (this.elecList != null && opt < this.elecList.size()) {
                this.showPrompt((ChargeElec) this.elecList.get(opt));
            } else {
                this.selectedNums = 0;
            }
        }
    }

    private void createPopup(PlayerScreenMode screenMode) {
        this.chargePopup = PlayerPopupHelper.createPopupWindow(screenMode);
    }

    // customized options go last, the rest ascending by amount
    static final Comparator<ChargeElec> elecComparator = new Comparator<ChargeElec>() {
        @Override
        public int compare(ChargeElec elec1, ChargeElec elec2) {
            // Example: amounts 50 and 10 give 40, which puts 10 first; if both are customized the
            // result is 1 in either order.
            return elec1.mIsCustomize ? 1 : (elec2.mIsCustomize ? -1 : elec1.mNums - elec2.mNums);
        }
    };

    private void bindOptions(Context context) {
        // Sorts the caller's list in place, so ChargeAdapter's list is reordered too.
        Collections.sort(this.elecList, elecComparator);

        // Binds the smaller of child count and option count; with 4 children and 6 options,
        // options 4 and 5 are not shown. Each child carries its option as the default tag and its
        // index under the extra key that onClick reads.
        for (int i = 0; i < this.optionsLayout.getChildCount() && i < this.elecList.size(); ++i) {
            View child = this.optionsLayout.getChildAt(i);
            if (child != null) {
                ChargeElec elec = (ChargeElec) this.elecList.get(i);
                child.setTag(elec);
                child.setTag(33554433, Integer.valueOf(i));
                child.setOnClickListener(this);
                if (child instanceof TextView) {
                    ((TextView) child).setText(elec.mTitle);
                }
            }
        }

        // Preselects the lowest non-customized amount, or the customized option if it is the only
        // one.
        this.selectOption(0);
        // The balance arrives asynchronously; on error the balance text keeps its previous
        // content.
        this.getPayApi(context).queryWalletInfo(this.getCurrentMid()).enqueue(new ApiCallback<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo data) {
                String text = context.getString(AppResources.StringRes2.current_bb_count, data.bpBalance);
                ChargePanel.this.bbCountText.setText(Html.fromHtml(text));
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private String getCurrentMid() {
        // Returns the account's access key, which bindOptions sends to queryWalletInfo.
        String mid = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        return mid;
    }

    private void updateOptionSelection(int idx) {
        // Exactly one of the four views becomes selected and pink and the rest turn white; an
        // index outside 0 to 3 leaves all of them white.
        for (int i = 0; i < this.optionViews.size(); ++i) {
            ((TextView) this.optionViews.get(i)).setSelected(i == idx);
            ((TextView) this.optionViews.get(i)).setTextColor(this.panel.getResources().getColor(i == idx ? AppResources.ColorRes2.pink : AppResources.ColorRes2.white));
        }
    }

    private void showPrompt(ChargeElec opt) {
        if (opt != null) {
            this.selectedNums = opt.mNums;
            if (this.promptText != null) {
                String nums = opt.getRmb();
                String eps = opt.getExP();
                // The prompt is hidden when either the RMB string or the exp string is exactly
                // "0"; selectedNums is set above in both cases.
                if (!"0".equals(nums) && !"0".equals(eps)) {
                    this.promptText.setVisibility(View.VISIBLE);
                    String prompt = this.panel.getResources().getString(AppResources.StringRes2.charge_prompt, new Object[]{opt.getRmb(), opt.getExP()});
                    this.promptText.setText(Html.fromHtml(prompt));
                } else {
                    this.promptText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Implemented by ChargeAdapter; receives the selected amount when the pay button is pressed.
     */
    public interface OnPayListener {
        void onPay(int elecCount);
    }
}
