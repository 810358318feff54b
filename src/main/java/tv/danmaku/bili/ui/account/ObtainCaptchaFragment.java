/*
 * Phone-number entry screen for the verification activity: it shows the chosen country, its area
 * code, a phone field and an obtain button. On a click, the activity checks the number. A valid
 * number is stored on the activity and a captcha is requested; an invalid one makes the field
 * shake and shows a red tip. Results come back over the event bus: a CountryCode redraws the
 * country views, an enabled ViewState pushes VerifyCaptchaFragment, and a disabled one with text
 * shows that text as a red tip. Page type 1 adds the agreement text, and type 2 hides the country
 * and area code.
 */
package tv.danmaku.bili.ui.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AnimationComposer;
import tv.danmaku.bili.ui.EventBusFragment;
import app.R;
import app.player.ShakeConfig;
import com.squareup.otto.Subscribe;
import app.player.SubscriptionHolder;
import app.player.ThemeUtils;

import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.AgreementHelper;
import tv.danmaku.bili.ui.ViewState;

/**
 * Provide text input box for user to enter country ID and phone number, and a button for him to click on for obtaining
 * captcha. invoked by subscribing to {@link tv.danmaku.bili.ui.ViewState}.
 *
 */
public class ObtainCaptchaFragment extends EventBusFragment implements TextWatcher, View.OnFocusChangeListener {

    /**
     * The view fields are bound in onCreateView and set to null in onDestroyView, which is why the
     * listeners check them for null.
     */
    TextView tipsView;

    TextView areaCodeView;

    TextView countryNameView;

    EditText phoneEditText;

    TextView agreementView;

    Button obtainButton;

    View countryLayout;

    /**
     * Created in onCreate, before any view exists; it is bound to the agreement text only for page
     * type 1.
     */
    AgreementHelper agreementHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agreementHelper = new AgreementHelper(this.getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_account_obtain_captcha, container, false);
        tipsView = (TextView) view.findViewById(R.id.tips);
        areaCodeView = (TextView) view.findViewById(R.id.area_code);
        countryNameView = (TextView) view.findViewById(R.id.selected_country_name);
        countryNameView.setOnClickListener(v -> onCountryClick());
        phoneEditText = (EditText) view.findViewById(R.id.phone_number);
        agreementView = (TextView) view.findViewById(R.id.agreement_tips);
        obtainButton = (Button) view.findViewById(R.id.obtain_code);
        obtainButton.setOnClickListener(v -> onObtainClick());
        countryLayout = view.findViewById(R.id.choose_country_layout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        final BaseAccountVerifyActivity activity = ((BaseAccountVerifyActivity) getActivity());
        activity.setToolbarTitle(activity.getTitleResId());
        phoneEditText.setOnFocusChangeListener(this);
        phoneEditText.addTextChangedListener(this);
        // The subscriber is called directly to fill the country views with the current selection.
        // For page type 1 this also reports a country-select event each time the view is set up.
        onReceiveSelectCountryEvent(activity.getSelectedCountry());

        int pageType = activity.getPageType();

        // Default hint text; page type 2 replaces it just below.
        tipsView.setText(R.string.register_obtain_captcha_hint);

        if (pageType == 1) {
            agreementView.setVisibility(View.VISIBLE);
            phoneEditText.setHint(R.string.register_input_phone_hint);
            agreementHelper.bind(agreementView, getString(R.string.register_agreement_tips));
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_PHONE_SHOW));
        } else if (pageType == 2) {
            tipsView.setText(R.string.resetpass_obtain_captcha_hint);

            countryLayout.setVisibility(View.GONE);
            areaCodeView.setVisibility(View.GONE);
            agreementView.setVisibility(View.GONE);
            phoneEditText.setHint(R.string.resetpass_input_phone_hint);
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_SHOW));
        }
    }

    /**
     * Wraps the text in a red font tag and renders it with Html.fromHtml, so the tip always
     * appears red. It does nothing when the view is null, for example after onDestroyView.
     */
    public void setHtmlText(TextView tipsView, CharSequence tips) {
        if (tipsView != null) {
            String colorfulTips = "<font color=\"#ff0000\">" + tips + "</font>";
            tipsView.setText(Html.fromHtml(colorfulTips));
        }
    }

    public void setTextColorRes(TextView view, int colorId) {
        // A colour id of 0 is ignored.
        if (view != null && colorId != 0) {
            view.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Reached both from the bus, when the picker posts a choice, and directly from setupViews. A
     * null name shows as empty. The area code gets a "+" prefix, so a countryId of "7" shows as
     * "+7", while a null one shows nothing.
     */
    @Subscribe
    public void onReceiveSelectCountryEvent(CountryCode cc) {
        final BaseAccountVerifyActivity activity = ((BaseAccountVerifyActivity) getActivity());
        if (activity != null) {

            String ccName = cc.name == null ? "" : cc.name;

            if(activity.getPageType() == 1){
                UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"register_country_select","country",ccName);

            }

            countryNameView.setText(ccName);
            areaCodeView.setText(cc.countryId == null ? "" : ("+" + cc.countryId));
       }



    }

    /**
     * An enabled state comes from a successful captcha request and moves on to the verification
     * step. A disabled state with text shows that text in red. A disabled state without text, from
     * the toast path in handleError, changes nothing here.
     */
    @Subscribe
    public void onReceiveObtainCaptchaEvent(ViewState vs) {
        if (vs.getEnabled()) {
            final BaseAccountVerifyActivity activity = ((BaseAccountVerifyActivity) getActivity());
            SubscriptionHolder.unregisterIfNeeded(getEventBus());
            if(activity != null)
            activity.pushFragment(new VerifyCaptchaFragment());
        } else {
            String tips = vs.getText();
            if (tips != null) {
                setHtmlText(tipsView, tips);
            }
        }
    }

    private void onCountryClick() {
        final BaseAccountVerifyActivity activity = ((BaseAccountVerifyActivity) getActivity());
        if(activity != null){
            if(activity.getPageType() == 1)
            UmengEventReporter.reportEvent(getApplicationContext(),"register_country_click");
            activity.showCountryPicker();
        }
    }

    private void onObtainClick() {
        final BaseAccountVerifyActivity activity = ((BaseAccountVerifyActivity) getActivity());
        if (activity != null) {
            if (activity.pageType == 1) {
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_OBTAIN_CLICK, null, null));
            } else if (activity.pageType == 2) {
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_OBTAIN_CLICK, null, null));
            }

            // A valid number is written back to the field with the cursor at its end, stored on
            // the activity, and used for the request. An invalid one shakes the field for 1000 ms,
            // shows a red tip, and turns the number red.
            if (activity.isPhoneValid(phoneEditText.getText().toString())) {
                activity.hideKeyboard();

                String phone = phoneEditText.getText().toString();
                activity.setPhoneNumber(phone);
                phoneEditText.setText(phone);
                phoneEditText.setSelection(phoneEditText.length());
                activity.requestCaptcha(phone);
            } else {
                AnimationComposer.with(new ShakeConfig()).setDuration(1000L).into(phoneEditText);
                setHtmlText(tipsView, getString(R.string.register_error_incorrect_phone));
                setTextColorRes(phoneEditText, R.color.br_red);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the view references so they do not outlive the view hierarchy. The listeners above
     * then skip their view work until the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tipsView = null;
        areaCodeView = null;
        countryNameView = null;
        phoneEditText = null;
        agreementView = null;
        obtainButton = null;
        countryLayout = null;
    }

    private void setParentFocus(View parent, boolean focus) {
        // no-op
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (phoneEditText != null) {
            setParentFocus((View) phoneEditText.getParent(), hasFocus);
        }
    }

    /**
     * Runs on every edit, including the rewrite in onObtainClick, so the red text set for an
     * invalid number turns back to the theme colour as soon as the field changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // resolveColor gives the theme's colour itself, not a resource to look up
        if (getActivity() != null && phoneEditText != null) {
            phoneEditText.setTextColor(ThemeUtils.resolveColor(getActivity(), android.R.attr.textColorPrimary));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (obtainButton != null) {
            // The obtain button is enabled only while the field holds at least one character;
            // clearing the field disables it again.
            if (s.length() == 0) {
                obtainButton.setEnabled(false);
            } else {
                obtainButton.setEnabled(true);
            }
        }
    }
}
