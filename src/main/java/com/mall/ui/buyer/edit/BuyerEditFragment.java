/*
 * Screen for adding or editing a buyer's name, phone, ID number, ID card photos and default flag.
 * onCreate reads the launch URI's query parameters into buyerLimit, which decides the visible
 * fields, whether the delete icon shows, and whether the screen is in new or edit mode.
 * onViewCreated builds the presenter, registers on the event bus and binds the editors. The
 * presenter's hideLoading callback copies loaded data from getBuyerInfo into the fields. Submit
 * validates input and calls createBuyer or updateBuyer, and results come back through
 * showResultMessage, onPhotoUploaded and finishWithResult.
 */
package com.mall.ui.buyer.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.CustomerHeaderViewHolder;
import app.player.FormatUtils;
import app.player.LoadingDialogHelper;
import app.player.PhotoPickerHolder;
import shared.ResourceIds;
import app.player.StatisticsReporter;
import app.player.ThemeUtils;
import app.player.UiUtils;

import com.bilibili.lib.ui.UiResources;
import com.mall.base.ErrorList;
import com.mall.base.EventBus2;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.BuyerRepositoryImpl;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.buyer.edit.BuyerItemInfoDataBean;
import com.mall.domain.buyer.edit.BuyerItemLimitBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;
import com.mall.domain.create.submit.customer.UploadPhotoEvent;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BuyerEditFragment extends MallBaseFragment implements View.OnClickListener, BuyerEditContract.BuyerEditView {

    /**
     * Created in onCreate; showLoading(String) opens its dialog and setLoading(false) dismisses
     * it.
     */
    private LoadingDialogHelper loadingHelper;

    /**
     * Assigned in onViewCreated, and also by showData; hideLoading, onClick and onDestroyView
     * dereference it.
     */
    private BuyerEditContract.BuyerEditPresenter presenter;
    private CustomerHeaderViewHolder nameEditor;
    private CustomerHeaderViewHolder phoneEditor;
    private CustomerHeaderViewHolder idCardEditor;

    private PhotoPickerHolder frontPhotoEditor;
    private PhotoPickerHolder backPhotoEditor;

    private View frontIdArea;
    private View behindIdArea;

    private View phoneBottomLine;

    /**
     * Options parsed from the launch URI; onCreate creates it when missing, so it is set from then
     * on.
     */
    private BuyerItemLimitBean buyerLimit;

    /**
     * True when fromPage is "buyerList". It forces the phone, ID card and photo fields visible and
     * switches submit to the path that skips phone, ID and photo checks.
     */
    private boolean fromBuyerList = false;

    private FrameLayout rootLayout;
    private FrameLayout contentLayout;
    private View nameArea;
    private View phoneArea;
    private View idCardArea;
    private View photoArea;
    private TextView photoLabel;
    private View submitNextArea;

    private View defaultArea;
    private CheckBox defaultCheck;

    private View submitButton;
    private TextView nextButton;
    private View loadingView;
    /**
     * The next button's background is cast to GradientDrawable, so the layout must give the button
     * a GradientDrawable background or the cast throws.
     */
    private GradientDrawable buttonBackground;

    /**
     * Becomes false once a positive buyerId arrives; it chooses the toolbar title and is passed to
     * the presenter.
     */
    private boolean isNewBuyer = true;

    @Override
    protected View createContentView(LayoutInflater inflater, @android.support.annotation.NonNull ViewGroup container) {
        View view = inflater.inflate(ResourceIds.LayoutRes.mall_buyer_edit_fragment, container);
        return view;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected List<View> createHeaderViews() {
        // The only header view is the delete icon.
        List<View> list = new ArrayList<>();
        View deleteView = createDeleteButton();
        list.add(deleteView);
        return list;
    }

    @Override
    protected void initToolbar(View toolbar) {
        super.initToolbar(toolbar);
        // When a toolbar exists, it gets the black back icon and zero inset between the navigation
        // icon and the title.
        if (this.toolbar != null) {
            if (statusBarView != null) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            this.toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), ResourceIds.DrawableRes.mall_icon_back_black));
            this.toolbar.setContentInsetStartWithNavigation(0);
        }
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    private ImageView deleteIcon;
    private View statusBarView;

    /**
     * Builds the toolbar delete icon, using the night drawable under the night theme. A tap asks
     * for confirmation before anything is deleted.
     */
    private View createDeleteButton() {
        deleteIcon = new ImageView(getActivity());
        LinearLayout.LayoutParams lp_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp_wrap.gravity = Gravity.CENTER_VERTICAL;
        deleteIcon.setLayoutParams(lp_wrap);
        deleteIcon.setPadding(10, 0, 0, 0);
        Drawable deleteDrawable = isNightTheme() ? UiUtils.getDrawable(ResourceIds.DrawableRes.mall_buyer_delete_icon_night) : UiUtils.getDrawable(ResourceIds.DrawableRes.mall_buyer_delete_icon);
        deleteIcon.setImageDrawable(deleteDrawable);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(getActivity(), getString(ResourceIds.StringRes.mall_mine_buyer_delete_confirm));
            }
        });
        // Without a positive buyerId there is no existing buyer to delete, so the icon is hidden.
        if (buyerLimit == null || buyerLimit.buyerId <= 0) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
        return deleteIcon;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the bean here lets the URI parsing below write into it.
        if (buyerLimit == null) {
            buyerLimit = new BuyerItemLimitBean();
        }
        if (loadingHelper == null) {
            loadingHelper = new LoadingDialogHelper(this);
        }
        // The options are filled only when the intent carries a data URI; otherwise they keep the
        // BuyerItemLimitBean defaults.
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            Uri uri = getActivity().getIntent().getData();
            buyerLimit.showPhone = FormatUtils.parseInt(uri.getQueryParameter("showPhone"));
            buyerLimit.showCardId = FormatUtils.parseInt(uri.getQueryParameter("showCardId"));
            buyerLimit.showCardPhoto = FormatUtils.parseInt(uri.getQueryParameter("showCardPhoto"));
            buyerLimit.showDefault = FormatUtils.parseInt(uri.getQueryParameter("showDefault"));
            buyerLimit.buyerId = FormatUtils.parseInt(uri.getQueryParameter("buyerId"));
            buyerLimit.pageFrom = uri.getQueryParameter("fromPage");
            // Putting the constant first means a missing fromPage, which getQueryParameter returns
            // as null, gives false instead of throwing.
            fromBuyerList = "buyerList".equals(buyerLimit.pageFrom);
        }
        // Any positive buyerId puts the screen in edit mode.
        if (buyerLimit != null && buyerLimit.buyerId > 0) {
            isNewBuyer = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void showData(BuyerEditContract.BuyerEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the two calls stay paired with the
        // view's lifetime.
        EventBus2.getInstance().register(this);
        // This presenter replaces any that showData supplied, and its repository is built from the
        // buyerLimit parsed in onCreate.
        presenter = new BuyerEditPresenterImpl(this, new BuyerRepositoryImpl(buyerLimit), isNewBuyer);
        presenter.subscribe();

        rootLayout = (FrameLayout) view.findViewById(ResourceIds.IdRes.buyer_edit_root);
        contentLayout = (FrameLayout) view.findViewById(ResourceIds.IdRes.buyer_edit_layout);
        nameArea = view.findViewById(ResourceIds.IdRes.buyer_edit_name);
        nameEditor = new CustomerHeaderViewHolder(nameArea, 100);
        // The limit of 16 matches the length check in onClick.
        nameEditor.setMaxLength(16);
        nameEditor.setTextAndHint("", getString(ResourceIds.StringRes.mall_mine_buyer_name_hint));

        phoneArea = view.findViewById(ResourceIds.IdRes.buyer_phone_edit_id);
        phoneEditor = new CustomerHeaderViewHolder(phoneArea, 101);
        phoneArea.setVisibility(isPhoneVisible() ? View.VISIBLE : View.GONE);
        phoneEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditor.setTextAndHint("", getString(ResourceIds.StringRes.mall_mine_buyer_phone_hint));

        idCardArea = view.findViewById(ResourceIds.IdRes.buyer_idnum_edit_id);
        idCardEditor = new CustomerHeaderViewHolder(idCardArea, 101);
        idCardEditor.setTextAndHint("", getString(ResourceIds.StringRes.mall_mine_buyer_idcard_hint));
        idCardArea.setVisibility(isIdCardVisible() ? View.VISIBLE : View.GONE);

        frontIdArea = view.findViewById(ResourceIds.IdRes.submit_customer_id_front);
        // Both pickers receive the presenter; the type given here (0 front, 1 back) comes back as
        // UploadPhotoEvent.type in onPhotoUploaded.
        frontPhotoEditor = new PhotoPickerHolder(frontIdArea, presenter, 0);
        behindIdArea = view.findViewById(ResourceIds.IdRes.submit_customer_id_behind);
        backPhotoEditor = new PhotoPickerHolder(behindIdArea, presenter, 1);
        frontPhotoEditor.setAddTips(UiUtils.getString(ResourceIds.StringRes.mall_buyer_add_front_tips));
        backPhotoEditor.setAddTips(UiUtils.getString(ResourceIds.StringRes.mall_buyer_add_behind_tips));

        photoArea = view.findViewById(ResourceIds.IdRes.buyer_photo_edit_area);
        phoneBottomLine = view.findViewById(ResourceIds.IdRes.buyer_phone_edit_bottom_line);
        photoLabel = (TextView) view.findViewById(ResourceIds.IdRes.buyer_photo_edit_label);
        photoLabel.setText(ResourceIds.StringRes.mall_buyer_edit_photo_label);
        photoArea.setVisibility(isPhotoVisible() ? View.VISIBLE : View.GONE);
        // The line under the phone field shows only together with the photo area.
        phoneBottomLine.setVisibility(isPhotoVisible() ? View.VISIBLE : View.GONE);

        submitNextArea = view.findViewById(ResourceIds.IdRes.submit_customer_edit_next);
        submitNextArea.setVisibility(View.GONE);
        defaultArea = view.findViewById(ResourceIds.IdRes.buyer_edit_default_area);
        defaultCheck = (CheckBox) view.findViewById(ResourceIds.IdRes.buyer_edit_default);
        // A def of 0 is assumed until data loads; hideLoading recomputes this with the buyer's
        // real def.
        defaultArea.setVisibility(isDefaultVisible(0) ? View.VISIBLE : View.GONE);
        // The listener does nothing; the checkbox state is read only at submit time.
        defaultCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        submitButton = view.findViewById(ResourceIds.IdRes.buyer_edit_submit);
        submitButton.setOnClickListener(this);
        loadingView = view.findViewById(ResourceIds.IdRes.loading_view);
        nextButton = (TextView) submitButton.findViewById(ResourceIds.IdRes.next_btn);
        buttonBackground = (GradientDrawable) nextButton.getBackground();
        nextButton.setText("确定");

        // Dark theme uses pink and other themes use the primary attribute color; applyNightTheme
        // may later override this with night pink.
        if (UiUtils.isDarkTheme()) {
            buttonBackground.setColor(UiUtils.getColor(ResourceIds.ColorRes.pink));
        } else {
            buttonBackground.setColor(ThemeUtils.getThemeAttrColor(getActivity(), UiResources.AttrRes.colorPrimary));
        }

        // Relies on toolbar, titleView and deleteIcon already existing. deleteIcon
        // comes from getToolbarMenuViews.
        if (isSpecialTheme(getActivity()) || UiUtils.isDarkTheme()) {
            toolbar.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.white));
            toolbar.setNavigationIcon(UiUtils.getDrawable(ResourceIds.DrawableRes.mall_icon_back_black));
            titleView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.color_gray));
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.mall_base_view_bg));
            }
            deleteIcon.setImageResource(ResourceIds.DrawableRes.mall_buyer_delete_icon_black);
            setWindowTranslucent(getActivity().getWindow());
        } else {
            titleView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.white));
        }

        // Runs last, so night colors override the theme choices made above.
        applyNightTheme();
    }


    @Override
    protected String getToolbarTitle() {
        return isNewBuyer ? getString(ResourceIds.StringRes.mall_mine_buyer_add_title) : getString(ResourceIds.StringRes.mall_mine_buyer_edit_title);
    }

    @Override
    public void showLoading() {
        super.showLoadingView();
    }

    @Override
    public void showRetry() {
        super.showErrorView();
    }

    @Override
    public void showEmpty() {
        super.showEmptyView(getString(ResourceIds.StringRes.mall_order_empty_tips),(String)null);
    }

    @Override
    public void showNetworkError() {
        super.showNetworkError();
    }

    @Override
    public void hideLoading() {
        // This callback is where loaded buyer data is copied into the editors; with no info or no
        // vo the fields keep their empty values.
        BuyerItemInfoDataBean dataBean = presenter.getBuyerInfo();
        if (dataBean != null && dataBean.vo != null) {
            nameEditor.setTextAndHint(dataBean.vo.name, getString(ResourceIds.StringRes.mall_mine_buyer_name_hint));
            idCardEditor.setTextAndHint(dataBean.vo.idCard, getString(ResourceIds.StringRes.mall_mine_buyer_idcard_hint));
            phoneEditor.setTextAndHint(dataBean.vo.tel, getString(ResourceIds.StringRes.mall_mine_buyer_phone_hint));
            // A def of 1 means the buyer is the default.
            defaultCheck.setChecked(dataBean.vo.def == 1);
            frontPhotoEditor.setPhotoUrl(dataBean.vo.cardImgFront);
            backPhotoEditor.setPhotoUrl(dataBean.vo.cardImgBack);
            // A buyer that is already default gets the default area hidden, because
            // isDefaultVisible returns false for def 1.
            defaultArea.setVisibility(isDefaultVisible(dataBean.vo.def) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showToast(String contents) {
        showToastMessage(contents);
    }

    @Override
    public void showLoadingMessage(String message) {
        UiUtils.showToast(message);
    }

    @Override
    public void onTipsButtonClick(String error) {
        // Only the "ERROR" tips trigger a retry; other values are ignored.
        if (error.equals("ERROR")) {
            presenter.retry();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus2.getInstance().unregister(this);
        presenter.setActive();
        super.onDestroyView();
    }

    @Override
    public boolean getAllowEnterTransitionOverlap() {
        return super.getAllowEnterTransitionOverlap();
    }

    @android.support.annotation.Nullable
    @Override
    public String getPageName() {
        return UiUtils.getString(ResourceIds.StringRes.mall_statistics_buyeredit_page_name);
    }

    @android.support.annotation.Nullable
    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public String getStatisticsName() {
        return getString(ResourceIds.StringRes.mall_statistics_buyer_edit);
    }

    /**
     * Success with codeType 1 shows the returned URL on the picker chosen by type (0 is front,
     * anything else is back). Success with another codeType clears that picker and toasts codeMsg,
     * and failure clears it silently. A success whose obj is not an UploadPhotoBean changes
     * nothing.
     */
    @Override
    public void onPhotoUploaded(UploadPhotoEvent uploadPhotoEvent) {
        if (uploadPhotoEvent.success) {
            if (uploadPhotoEvent.obj != null && uploadPhotoEvent.obj instanceof UploadPhotoBean) {
                UploadPhotoBean body = (UploadPhotoBean) uploadPhotoEvent.obj;
                if (body.codeType == 1) {
                    if (uploadPhotoEvent.type == 0) {
                        frontPhotoEditor.showPhotoUrl(body.vo.url);
                    } else {
                        backPhotoEditor.showPhotoUrl(body.vo.url);
                    }
                } else {
                    if (uploadPhotoEvent.type == 0) {
                        frontPhotoEditor.clearPhoto();
                    } else {
                        backPhotoEditor.clearPhoto();
                    }
                    UiUtils.showToast(body.codeMsg);
                }
            }
        } else {
            if (uploadPhotoEvent.type == 0) {
                frontPhotoEditor.clearPhoto();
            } else {
                backPhotoEditor.clearPhoto();
            }
        }
    }


    @Override
    public void showResultMessage(int action, BuyerEditResultBean item) {
        // Actions 1 and 2 toast the first field error and mark every field named in errorList, or
        // toast codeMsg when the list is empty. Action 3 only toasts codeMsg, and other actions do
        // nothing. item must be non-null here.
        switch (action) {
            case 1:
                if (item.errorList != null && item.errorList.size() > 0) {
                    UiUtils.showToast(item.errorList.get(0).errorMsg);
                    showFieldErrors(item.errorList);
                } else {
                    UiUtils.showToast(item.codeMsg);
                }
                break;
            case 2:
                if (item.errorList != null && item.errorList.size() > 0) {
                    UiUtils.showToast(item.errorList.get(0).errorMsg);
                    showFieldErrors(item.errorList);
                } else {
                    UiUtils.showToast(item.codeMsg);
                }
                break;
            case 3:
                UiUtils.showToast(item.codeMsg);
                break;
        }

    }

    /**
     * Maps server error codes to fields: -501 is name, -502 is ID card and -505 is phone; other
     * codes are ignored. Example: a list holding -501 and -505 marks both name and phone.
     */
    private void showFieldErrors(List<ErrorList> errorList) {
        for (int i = 0; i < errorList.size(); i++) {
            switch (errorList.get(i).errorCode) {
                case -501:
                    nameEditor.showError();
                    break;
                case -502:
                    idCardEditor.showError();
                    break;
                case -505:
                    phoneEditor.showError();
                    break;
            }
        }
    }


    @Override
    public void setLoading(boolean isLoading) {
        // Showing only toggles the inline loading view; hiding also dismisses the dialog opened by
        // showLoading(String).
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (loadingHelper != null && !isLoading) {
            loadingHelper.dismissLoading();
        }
    }

    @Override
    public void finishWithResult(int action, BuyerEditResultBean item) {
        // A null item leaves the screen open with no result set.
        if (item == null) {
            return;
        }
        Activity act = getActivity();
        Intent intent = new Intent();
        switch (action) {
            case 1:
                intent.putExtra("buyerId", item.createId);
                break;
            case 2:
                // For action 2 updateId is preferred and createId is the fallback; if neither is
                // positive, no buyerId extra is added.
                if (item.updateId > 0) {
                    intent.putExtra("buyerId", item.updateId);
                } else if (item.createId > 0) {
                    intent.putExtra("buyerId", item.createId);
                }
                break;
            case 3:
                intent.putExtra("buyerId", item.defaultId);
                break;
        }
        // The result code is RESULT_CANCELED even here, so the caller sees success only through
        // this extra set to 1.
        intent.putExtra("success", 1);
        act.setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a non-blank name, then a name of at most 16 characters, then a path
        // chosen by fromBuyerList. The length check counts the untrimmed text, so "  abc" counts
        // as 5.
        if (v == submitButton) {
            BuyerItemInfoDataBean dataBean = presenter.getBuyerInfo();
            if (TextUtils.isEmpty(nameEditor.getText().trim())) {
                UiUtils.showToast(ResourceIds.StringRes.mall_mine_buyer_name_wrong_tips);
                nameEditor.showError();
            } else if (nameEditor.getText().length() > 16) {
                UiUtils.showToast(UiUtils.getFormattedString(ResourceIds.StringRes.mall_mine_buyer_name_out_length_tips, 16));
                nameEditor.showError();
            } else if (fromBuyerList) {
                if (dataBean != null && dataBean.vo != null) {
                    if (dataBean.vo.id > 0) {
                        BuyerItemBean itemBean = new BuyerItemBean();
                        itemBean.id = dataBean.vo.id;
                        presenter.updateBuyer(fillBuyerItem(itemBean));
                    } else {
                        presenter.createBuyer(fillBuyerItem(null));
                    }
                } else {
                    if (buyerLimit != null) {
                        BuyerItemBean itemBean = new BuyerItemBean();
                        if (buyerLimit.buyerId > 0) {
                            itemBean.id = buyerLimit.buyerId;
                            presenter.updateBuyer(fillBuyerItem(itemBean));
                        } else {
                            presenter.createBuyer(fillBuyerItem(null));
                        }
                    } else {
                        presenter.createBuyer(fillBuyerItem(null));
                    }
                }
            } else {
                // On this path only fields whose show flag is 1 are checked and sent. Each failure
                // toasts, marks the field and returns before any request is made.
                BuyerItemBean itemBean = new BuyerItemBean();
                if (buyerLimit != null) {
                    if (buyerLimit.showPhone == 1) {
                        // The phone must be non-blank and start with "1", so text starting with
                        // "2" is rejected; the untrimmed text is what gets stored.
                        if (!TextUtils.isEmpty(phoneEditor.getText().trim()) && phoneEditor.getText().startsWith("1")) {
                            itemBean.tel = phoneEditor.getText();
                        } else {
                            UiUtils.showToast(ResourceIds.StringRes.mall_mine_buyer_phone_wrong_tips);
                            phoneEditor.showError();
                            return;
                        }
                    }
                    if (buyerLimit.showCardId == 1) {
                        if (!TextUtils.isEmpty(idCardEditor.getText().trim())) {
                            itemBean.idCard = idCardEditor.getText();
                        } else {
                            UiUtils.showToast(ResourceIds.StringRes.mall_mine_buyer_id_num_wrong_tips);
                            idCardEditor.showError();
                            return;
                        }
                    }

                    // Both photos are required, and the front is checked first, so a missing front
                    // is reported even when the back is also missing.
                    if (buyerLimit.showCardPhoto == 1) {
                        if (!TextUtils.isEmpty(frontPhotoEditor.getPhotoUrl())) {
                            if (!TextUtils.isEmpty(backPhotoEditor.getPhotoUrl())) {
                                itemBean.cardImgBack = backPhotoEditor.getPhotoUrl();
                                itemBean.cardImgFront = frontPhotoEditor.getPhotoUrl();
                                itemBean.buyerImageIsShow = 1;
                            } else {
                                UiUtils.showToast(ResourceIds.StringRes.mall_submit_customer_id_label);
                                backPhotoEditor.setBackgroundByTheme(true);
                                return;
                            }
                        } else {
                            UiUtils.showToast(ResourceIds.StringRes.mall_submit_customer_id_label);
                            frontPhotoEditor.setBackgroundByTheme(true);
                            return;
                        }
                    } else {
                        itemBean.buyerImageIsShow = 0;
                    }
                    itemBean.name = nameEditor.getText();
                    // def is set only when the default area is shown; otherwise the bean keeps its
                    // own default value.
                    if (defaultArea.getVisibility() == View.VISIBLE) {
                        itemBean.def = defaultCheck.isChecked() ? 1 : 0;
                    }
                    // Unlike the buyer-list path, only the loaded buyer's id decides update versus
                    // create; buyerLimit.buyerId is not consulted here.
                    if (dataBean != null && dataBean.vo != null && dataBean.vo.id > 0) {
                        itemBean.id = dataBean.vo.id;
                        presenter.updateBuyer(itemBean);
                    } else {
                        presenter.createBuyer(itemBean);
                    }
                }
            }
        }
    }

    /**
     * Copies every field into the bean regardless of which fields are visible, keeping any id the
     * caller already set. A null argument gets a fresh bean.
     */
    private BuyerItemBean fillBuyerItem(BuyerItemBean item) {
        if (item == null) {
            item = new BuyerItemBean();
        }
        item.def = defaultCheck.isChecked() ? 1 : 0;
        item.name = nameEditor.getText();
        item.tel = phoneEditor.getText();
        item.idCard = idCardEditor.getText();
        item.cardImgFront = frontPhotoEditor.getPhotoUrl();
        item.cardImgBack = backPhotoEditor.getPhotoUrl();
        return item;
    }

    /**
     * On the buyer-list path the field always shows; otherwise its flag must equal 1.
     */
    private boolean isPhoneVisible() {
        return fromBuyerList || (buyerLimit != null && buyerLimit.showPhone == 1);
    }

    private boolean isIdCardVisible() {
        return fromBuyerList || (buyerLimit != null && buyerLimit.showCardId == 1);
    }

    private boolean isPhotoVisible() {
        return fromBuyerList || (buyerLimit != null && buyerLimit.showCardPhoto == 1);
    }

    private boolean isDefaultVisible(int def) {
        // A def of 1 hides the area in every case. Example: def 0 with fromBuyerList true makes it
        // visible.
        return 1 == def ? false : fromBuyerList || (buyerLimit != null && buyerLimit.showDefault == 1);
    }


    /**
     * Does nothing outside the night theme.
     */
    private void applyNightTheme() {
        if (isNightTheme()) {
            rootLayout.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_background_night));
            contentLayout.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.gray_light_4));
            submitButton.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.gray_light_4));
            photoLabel.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_text_night));
            nameEditor.applyNightStyle();
            phoneEditor.applyNightStyle();
            idCardEditor.applyNightStyle();
            frontPhotoEditor.enableNightMode();
            backPhotoEditor.enableNightMode();
            frontPhotoEditor.setAddTipsColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_third_text_night));
            backPhotoEditor.setAddTipsColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_third_text_night));
            photoArea.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.gray_light_4));
            defaultArea.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.gray_light_4));
            defaultCheck.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_light_text_night));
            phoneBottomLine.setBackgroundColor(UiUtils.getColor(ResourceIds.ColorRes.gray_light_4));
            buttonBackground.setColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_pink_night));
            // The recolored drawable is set back onto the button as its background.
            nextButton.setBackgroundDrawable(buttonBackground);
            nextButton.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_common_light_text_night));
        }
    }

    private void showDeleteConfirm(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton("狠心删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes the id that also decides whether the delete icon is visible.
                presenter.deleteBuyer(buyerLimit.buyerId);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // A null message leaves the dialog without body text.
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    @Override
    public void showLoading(String message) {
        // Counterpart to setLoading(false), which dismisses this dialog; nothing happens until
        // onCreate has created loadingHelper.
        if (loadingHelper != null) {
            loadingHelper.showLoading("loading", message);
        }
    }

}
