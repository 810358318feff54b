/*
 * Hosts the app's settings screens: an activity that swaps preference fragments into one content
 * area, and two nested fragments for the main list and the video and player options. The activity
 * takes the fragment class and title from its intent and adds the root fragment once on a fresh
 * start. Later screens are pushed onto the back stack with a breadcrumb title, which the back
 * stack listener and saved state use to restore the toolbar title. Logout and the account token
 * check run off the main thread through Bolts tasks and report back on the UI thread. The main
 * fragment prunes account-only entries when no user is logged in and again when a sign-out event
 * arrives.
 */
package com.bilibili.app.preferences;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.EventReporter2;
import app.player.NeuronsEventReporter;
import app.player.PageTrackUtils;
import app.player.StatusBarUtils;
import app.player.TeenagerModeManager;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.TrackablePage;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.passport.OAuthInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BasePreferenceFragment;
import com.bilibili.magicasakura.widgets.TintButton;
import com.bilibili.magicasakura.widgets.TintCheckBox;
import com.bilibili.magicasakura.widgets.TintCheckedTextView;
import com.bilibili.magicasakura.widgets.TintRadioButton;
import com.bilibili.magicasakura.widgets.TintSwitchCompat;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.TintToolbar;
import com.bilibili.magicasakura.widgets.TintView;
import com.bilibili.playerdb.basic.AccountUserIdProvider;
import com.bilibili.playerdb.basic.PlayerDBStorage;
import com.bilibili.xpref.XprefManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Routes all content-view, menu and title calls through an AppCompatDelegate, so a support toolbar
 * and action bar work on top of a plain FragmentActivity.
 */
public class BiliPreferencesActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Intent extra holding the fully qualified class name of the first fragment to show;
     * readIntentExtras falls back to the main settings fragment when it is absent.
     */
    public static final String EXTRA_FRAGMENT = "extra:key:fragment";
    public static final String EXTRA_TITLE = "extra:key:title";
    /**
     * Back stack name given to every pushed screen. The root fragment is never added under it.
     */
    public static final String FRAGMENT_TAG = "stack:tag:biliPreferences";
    /**
     * Bundle key for the breadcrumb title of the top back stack entry, written in
     * onSaveInstanceState and read back in onPostCreate.
     */
    public static final String SAVED_TITLE = "state:saved:title";
    /**
     * Set by readIntentExtras in onCreate and read by onPostCreate, which always runs after it.
     */
    private String fragmentClassName;
    private String title;
    /**
     * Forwarded to the fragments as an argument. Zero means it was not supplied, and in that case
     * no argument bundle is built for the root fragment.
     */
    private int jumpFrom;
    private TintToolbar toolbar;
    /**
     * Enter animation resolved from the theme's window animation style, applied when a fragment
     * other than the main settings list is shown.
     */
    private int openAnimationResId;

    /**
     * Created lazily by getDelegate, because the delegate is needed before super.onCreate and by
     * overrides the framework may call early.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is initialised before the platform onCreate, and the content view is then
        // set through it, so the toolbar layout is installed by the delegate.
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must run before any fragment transaction, because startPreferenceFragment reads
        // openAnimationResId.
        readActivityOpenAnimation();
        setContentView(PreferenceResources.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        // Removed again in onDestroy, so the manager does not keep calling back into a destroyed
        // activity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        readIntentExtras();
    }

    /**
     * Resolves windowAnimationStyle to a style resource, then reads activityOpenEnterAnimation
     * from that style through a wrapper themed with it. If the attribute is missing, getResourceId
     * returns 0, which means no custom animation.
     */
    private void readActivityOpenAnimation() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true);
        int[] attribute = new int[]{android.R.attr.activityOpenEnterAnimation};
        TypedArray array = new ContextThemeWrapper(this, typedValue.resourceId).obtainStyledAttributes(attribute);
        openAnimationResId = array.getResourceId(0, 0);
        // TypedArray instances are pooled, so the array must be recycled after use.
        array.recycle();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through the themed wrapper, so colours
        // follow the current light or dark theme choice.
        return ThemeUtils.getThemedResources(super.getResources(), ThemePreferences.isLightTheme(getApplicationContext()));
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Ignores both the requested name and mode, so every preference store asked for here,
        // including the one the preference fragments write to, is the single settings store.
        return XprefManager.getSharedPreferences(getApplicationContext(), "bili_main_settings_preferences");
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view;
        switch (name) {
            case "Button": {
                TintButton tintButton = new TintButton(context, attrs);
                tintButton.setTextColorById(PreferenceResources.color.selector_button_preference);
                view = tintButton;
                break;
            }
            case "CheckBox": {
                TintCheckBox checkBox = new TintCheckBox(context, attrs);
                checkBox.setButtonDrawable(PreferenceResources.drawable.abc_btn_check_material);
                checkBox.setCompoundButtonTintList(PreferenceResources.color.selector_compoundbutton_normal);
                view = checkBox;
                break;
            }
            case "RadioButton": {
                TintRadioButton radioButton = new TintRadioButton(context, attrs);
                radioButton.setButtonDrawable(PreferenceResources.drawable.ic_tick_small);
                radioButton.setCompoundButtonTintList(PreferenceResources.color.selector_radiobutton_preference_tint);
                // The radio button shows only the tick drawable, so any text set from the layout
                // is cleared.
                radioButton.setText(null);
                view = radioButton;
                break;
            }
            case "TextView": {
                TintTextView textView = new TintTextView(context, attrs);
                // Replaces the colour the layout gave the text with the theme-mapped equivalent
                // from ThemeUtils.
                textView.setTextColor(ThemeUtils.replaceColor(context, textView.getCurrentTextColor()));
                view = textView;
                break;
            }
            case "CheckedTextView": {
                TintCheckedTextView ctv = new TintCheckedTextView(context, attrs);
                ctv.setTintedCheckMark(PreferenceResources.drawable.abc_btn_radio_material, PreferenceResources.color.selector_compoundbutton_normal);
                view = ctv;
                break;
            }
            case "View": {
                view = new TintView(context, attrs);
                break;
            }
            // SwitchCompat is matched by its full class name, because the inflater passes the tag
            // exactly as written in the layout.
            case "android.support.v7.widget.SwitchCompat": {
                TintSwitchCompat tintSwitch = new TintSwitchCompat(context, attrs);
                // The thumb tint multiplies over the drawable, while the track tint uses SRC_IN,
                // which replaces the track's colour while keeping its shape.
                tintSwitch.setThumbTintById(PreferenceResources.color.selector_switch_thumb, PorterDuff.Mode.MULTIPLY);
                tintSwitch.setTrackTintById(PreferenceResources.color.selector_switch_track, PorterDuff.Mode.SRC_IN);
                view = tintSwitch;
                break;
            }
            default:
                view = super.onCreateView(name, context, attrs);
        }
        return view;
    }

    /**
     * Missing extras fall back to the main settings fragment and the generic settings title. For
     * example, an intent with only a title still opens the main list under that title.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        fragmentClassName = intent.getStringExtra(EXTRA_FRAGMENT);
        title = intent.getStringExtra(EXTRA_TITLE);
        // Defaults to 0 when absent. This value is later copied into fragment arguments under the
        // same key.
        jumpFrom = intent.getIntExtra("PreferenceTools.From.Extra.JumpFrom", 0);
        if (fragmentClassName == null) {
            fragmentClassName = BiliPreferencesFragment.class.getName();
        }
        if (title == null) {
            title = getString(PreferenceResources.string.title_setting);
        }
    }

    private void setupToolbar() {
        // Task descriptions exist from Lollipop on. The recents entry gets the theme's primary
        // colour, with no label or icon override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(null, null,
                    ThemeUtils.getColorFromAttr(this, PreferenceResources.attr.colorPrimary)));
        }
        toolbar = (TintToolbar) findViewById(PreferenceResources.id.nav_top_bar);
        // Must follow setContentView, because the toolbar is looked up in the inflated layout
        // before it becomes the support action bar.
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves like the back key, so it pops one settings screen
                // or closes the activity when the stack is empty.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The root fragment is added here, not in onCreate, once the delegate has finished its
        // post-create setup.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, ThemeUtils.getColorFromAttr(this, PreferenceResources.attr.colorPrimary));
        // On a fresh start the root fragment is added without a back stack entry. On recreation
        // the fragment manager restores the fragments itself, so only the title has to be
        // restored.
        if (savedInstanceState == null) {
            Bundle args = null;
            // Example: with jumpFrom 3 the root gets a bundle holding 3, but with jumpFrom 0 the
            // args stay null.
            if (jumpFrom > 0) {
                args = new Bundle();
                args.putInt("PreferenceTools.From.Extra.JumpFrom", jumpFrom);
            }
            startPreferenceFragment(title, fragmentClassName, args, false);
        } else {
            String savedTitle = savedInstanceState.getString(SAVED_TITLE, null);
            // An empty or missing saved title means no screen had been pushed, so the title from
            // the intent is used.
            setTitle(TextUtils.isEmpty(savedTitle) ? title : savedTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getDelegate().onSaveInstanceState(outState);
        // Only the top entry's breadcrumb is saved, because that is the title showing. With no
        // entries the title from the intent is rebuilt instead.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            outState.putString(SAVED_TITLE, (String) getSupportFragmentManager().getBackStackEntryAt(count - 1).getBreadCrumbTitle());
        }
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title in step with every setTitle call made by this
        // activity.
        getDelegate().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no back stack change that happens during teardown
        // calls updateTitleFromBackStack.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragment, Preference preference) {
        // getExtras creates the bundle if the preference has none, so the peekExtras call below
        // always returns a bundle that carries jumpFrom.
        preference.getExtras().putInt("PreferenceTools.From.Extra.JumpFrom", jumpFrom);
        final Fragment fragment = startPreferenceFragment(preference.getTitle(), preference.getFragment(), preference.peekExtras(), true);
        // Returning true tells the preference fragment that the click was handled here.
        return fragment != null;
    }

    /**
     * Replaces whatever fills content_layout with a new instance of the named class. The class
     * name doubles as the fragment tag, which is how showTokenInvalidDialog finds the main
     * fragment.
     */
    public Fragment startPreferenceFragment(CharSequence title, String fragmentClsName, Bundle args, boolean addToBackStack) {
        setTitle(title);
        final Fragment fragment = Fragment.instantiate(this, fragmentClsName, args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The main settings list is shown without the custom enter animation. Every other screen
        // slides in with openAnimationResId.
        boolean reportFragment = TextUtils.equals(fragmentClsName, BiliPreferencesFragment.class.getName());
        if (!reportFragment) {
            ft.setCustomAnimations(openAnimationResId, 0, 0, 0);
        }
        ft.replace(PreferenceResources.id.content_layout, fragment, fragmentClsName);
        if (addToBackStack) {
            // Only pushed screens join the back stack, so back returns to the previous screen,
            // while the root leaves the activity.
            ft.addToBackStack(FRAGMENT_TAG);
        }
        if (title != null) {
            // The breadcrumb title is what updateTitleFromBackStack and onSaveInstanceState read
            // back later.
            ft.setBreadCrumbTitle(title);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Allows the commit even after state has been saved, for example when a preference click
        // lands late. A transaction made then may be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onBackStackChanged() {
        updateTitleFromBackStack();
    }

    /**
     * With an empty back stack the root title from the intent is restored. Otherwise the top
     * entry's breadcrumb is used. Example: popping the only pushed screen leaves count 0, so the
     * original settings title comes back.
     */
    private void updateTitleFromBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            setTitle(title);
        } else {
            setTitle(getSupportFragmentManager().getBackStackEntryAt(count - 1).getBreadCrumbTitle());
        }
    }

    /**
     * Request code whose result triggers a background token validity check.
     */
    private static final int REQ_CHECK_TOKEN = 200;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHECK_TOKEN) {
            // this callback is just for token check
            Task.callInBackground(new Callable<OAuthInfo>() {
                @Override
                public OAuthInfo call() throws Exception {
                    return BiliAccount.getInstance(BiliPreferencesActivity.this).getOAuthInfo();
                }
            }).continueWith(new Continuation<OAuthInfo, Void>() {
                @Override
                public Void then(Task<OAuthInfo> task) throws Exception {
                    // Only faults carrying an AccountException whose code is in isAuthErrorCode
                    // change the UI. Success and other errors are ignored.
                    if (task.isFaulted()) {
                        Exception error = task.getError();
                        if (error instanceof AccountException) {
                            AccountException accountError = (AccountException) error;
                            if (isAuthErrorCode(accountError.code())) {
                                showTokenInvalidDialog();
                            }
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            new AlertDialog.Builder(this)
                    .setMessage(PreferenceResources.string.dialog_logout_title)
                    .setNegativeButton(PreferenceResources.string.br_dialog_logout_cancel, null)
                    .setPositiveButton(PreferenceResources.string.dialog_logout_confirm, (dialog, which) -> {
                        dialog.cancel();
                        logout();
                    })
                    .show();
        }
    }

    /**
     * Acts only when the main settings fragment, found by its class-name tag, is still attached
     * and not being removed. It then disables the account section and shows a token-invalid toast.
     */
    private void showTokenInvalidDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BiliPreferencesFragment.class.getName());
        if (fragment != null && fragment instanceof BiliPreferencesFragment && !fragment.isRemoving() && !fragment.isDetached()) {
            ((BiliPreferencesFragment) fragment).hideAccountSection();
            ToastHelper.showShort(this, getString(PreferenceResources.string.preference_token_invalid));
        }
    }

    /**
     * The background step clears the current user's player database before revoking the token, so
     * the user id is read while the account is still signed in. It skips everything if the
     * activity is already finishing.
     */
    private void logout() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!isFinishing()) {
                    AccountUserIdProvider provider = new AccountUserIdProvider(BiliPreferencesActivity.this);
                    String userId = provider.currentUserId();
                    PlayerDBStorage.clear(BiliPreferencesActivity.this, userId, null);
                    BiliAccount.getInstance(BiliPreferencesActivity.this).revokeToken();
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            // continueWith runs whether or not the background step failed, so the logout click is
            // reported in every case.
            @Override
            public Void then(Task<Void> task) throws Exception {
                InfoEyesManager.getInstance().report(false, "000225", "account_info_logout_click", "click");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Opens the main settings list under the standard settings title.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BiliPreferencesActivity.class);
        intent.putExtra(BiliPreferencesActivity.EXTRA_FRAGMENT, BiliPreferencesFragment.class.getName());
        intent.putExtra(BiliPreferencesActivity.EXTRA_TITLE, context.getString(PreferenceResources.string.title_setting));
        return intent;
    }

    /**
     * The fragment argument must be a fully qualified Fragment class name, because it is passed to
     * Fragment.instantiate.
     */
    public static Intent createIntentWithFragment(Context context, String fragment, String title) {
        Intent intent = new Intent(context, BiliPreferencesActivity.class);
        intent.putExtra(BiliPreferencesActivity.EXTRA_FRAGMENT, fragment);
        intent.putExtra(BiliPreferencesActivity.EXTRA_TITLE, title);
        return intent;
    }

    /**
     * Returns true for exactly seven account error codes. Any other code, including 0, counts as
     * not an authentication failure.
     */
    private boolean isAuthErrorCode(int code) {
        switch (code) {
            case -101:
            case -2:
            case -904:
            case -901:
            case -905:
            case -902:
            case -903:
                return true;
            default:
                return false;
        }
    }

    /**
     * 视频与播放器设置
     */
    public static class PlaySettingPrefFragment extends BasePreferenceFragment {
        /**
         * Each change listener below only reports the new value and returns true, which lets the
         * preference library save the value as usual.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(PreferenceResources.xml.play_setting_preferences);

            final Activity activity = getActivity();
            // Without an activity there is no context for the routes and stores used below, so the
            // rest of the setup is skipped.
            if (activity == null) {
                return;
            }
            Preference floatWindowPref = findPreference(getString(PreferenceResources.string.pref_key_float_window_size));
            if (null != floatWindowPref) {
                // On Jelly Bean MR1 and older, the float window size entry is taken out of the
                // tools group. On newer versions, clicking it opens the size picker through the
                // router in a new task.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    PreferenceGroup toolsPreferenceGroup = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_tools_setting));
                    if (null != toolsPreferenceGroup) {
                        toolsPreferenceGroup.removePreference(floatWindowPref);
                    }
                } else {
                    floatWindowPref.setOnPreferenceClickListener(preference -> {
                        Intent intent1 = (Intent) Router.getGlobal().withContext(activity).call("action://main/float-window-size");
                        if (intent1 != null) {
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent1);
                        }

                        return true;
                    });
                }
            }

            // The hide-navigation option is removed from the play category on KitKat and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Preference hideNavigationPref = findPreference(getString(PreferenceResources.string.pref_key_hide_navigation));
                PreferenceGroup playCategory = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_play_category));
                if (hideNavigationPref != null && playCategory != null) {
                    playCategory.removePreference(hideNavigationPref);
                }
            }

            // The preferences looked up here without a null check are expected to be defined in
            // the play settings XML.
            findPreference(getString(PreferenceResources.string.pref_key_auto_play)).setOnPreferenceChangeListener((preference, newValue) -> {
                // Report code 1 for true and 2 otherwise, so a non-Boolean value also reports as
                // 2.
                int type = Boolean.TRUE.equals(newValue) ? 1 : 2;
                InfoEyesManager.getInstance().report(false, "000225", "myth_set_playset_autoplay_click", "click", String.valueOf(type));
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportDetailsPagePlayDirectly((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_landscape_playing)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportFullScreenPlaySwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_player_https_safe_key)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportHttpsSwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_player_gif_screenshot)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (Boolean.TRUE.equals(newValue)) {
                    InfoEyesManager.getInstance().report(false, "000225", "myth_set_playset_shots_click", "click", "1");
                } else {
                    InfoEyesManager.getInstance().report(false, "000225", "myth_set_playset_shots_click", "click", "2");
                }
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportShotsSwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_player_sidebar_recommend)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (Boolean.TRUE.equals(newValue)) {
                    InfoEyesManager.getInstance().report(false, "000225", "myth_set_playset_relatedvideo_click", "click", "1");
                } else {
                    InfoEyesManager.getInstance().report(false, "000225", "myth_set_playset_relatedvideo_click", "click", "2");
                }
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportRelatedVideoSwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_player_lock)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportLockScreenSwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_player_resize)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportRotateSwitch((Boolean) newValue);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_player_kvo_enabled)).setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportSynchroSwitch((Boolean) newValue);
                }
                return true;
            });

            SwitchPreferenceCompat skipMobileSingleRow = (SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_single_row_media_wifi_auto_play));
            // The switch state comes from a stored inline auto-play mode, not from its own key.
            // Modes 1 and 3 show it checked, and any other mode, such as 0 or 2, shows it
            // unchecked.
            int autoPlayMode = XprefManager.getSharedPreferences(activity, "bili_main_settings_preferences").getInt(getString(PreferenceResources.string.pref_inline_auto_play), 0);
            if (autoPlayMode == 1 || autoPlayMode == 3) {
                skipMobileSingleRow.setChecked(true);
            } else {
                skipMobileSingleRow.setChecked(false);
            }
            // Toggling hands the new state to the router, which applies the auto-play setting, and
            // then reports the change.
            skipMobileSingleRow.setOnPreferenceChangeListener((preference, newValue) -> {
                Router.getGlobal()
                        .withContext(activity)
                        .withExtra("enable", Boolean.TRUE.equals(newValue))
                        .call("action://pegasus/setting/autoplay/switch");
                if (newValue instanceof Boolean) {
                    NeuronsEventReporter.reportPegasusPlaySwitch((Boolean) newValue);
                }
                return true;
            });
            ((SwitchPreferenceCompat) findPreference(getString(PreferenceResources.string.pref_key_player_follow_guide))).setOnPreferenceChangeListener((preference, newValue) -> {
                if (Boolean.TRUE.equals(newValue)) {
                    // Both branches send the same event and differ only in the state parameter,
                    // open or closed.
                    Map<String, String> params = new HashMap<>(4);
                    params.put("state", "open");
                    EventReporter2.report(false, "main.play-setting.vplayer-follow-click.0.click", params);
                } else {
                    Map<String, String> params = new HashMap<>(4);
                    params.put("state", "close");
                    EventReporter2.report(false, "main.play-setting.vplayer-follow-click.0.click", params);
                }
                return true;
            });
            findPreference(getString(PreferenceResources.string.pref_key_live_short_video_wifi_auto_play)).setOnPreferenceChangeListener((preference, newValue) -> {
                // Only switching this option off calls the release-player route. Switching it on
                // triggers nothing here.
                if (Boolean.FALSE.equals(newValue)) {
                    Router.getGlobal().withContext(activity).call("action://following/release_player/");
                }
                return true;
            });
        }

        /**
         * The summary is refreshed on every resume, because the size is picked on a separate
         * screen and stored elsewhere.
         */
        @Override
        public void onResume() {
            super.onResume();
            Preference floatWindowPref = findPreference(getString(PreferenceResources.string.pref_key_float_window_size));
            final Activity activity = getActivity();
            if (floatWindowPref != null && activity != null) {
                // The stored size is used directly as an index into FloatWindowSize. For example,
                // the default of 1 shows the array's second entry.
                int size = BiliPreferences.getInstance(activity).getInt("float_window_size", 1);
                String sizeBrief = activity.getResources().getStringArray(PreferenceResources.array.FloatWindowSize)[size];
                floatWindowPref.setSummary(sizeBrief);
            }
        }
    }

    /**
     * Main settings list. It subscribes to sign-out events from onActivityCreated until
     * onDestroyView, and exposes hideAccountSection for the activity's token check.
     */
    public static class BiliPreferencesFragment extends BasePreferenceFragment implements TrackablePage, AccountListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(PreferenceResources.xml.main_preferences);
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Preference onPreference = findPreference(getString(PreferenceResources.string.pref_key_feed_back));
            onPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    InfoEyesManager.reportDeprecatedStatic("feedback_click");
                    // Returning false leaves the click to the default preference handling after
                    // the report.
                    return false;
                }
            });
            Preference preference = findPreference(getString(PreferenceResources.string.pref_key_wifi_auto_update));
            if (preference != null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Reports only when the option is turned off. Turning it on passes through
                        // unreported.
                        if (newValue.equals(false)) {
                            InfoEyesManager.reportDeprecatedStatic("newapp_wifidownloadapp_settings_turnoff");
                        }
                        return true;
                    }
                });
            }
            findPreference(getString(PreferenceResources.string.pref_key_logout)).setOnPreferenceClickListener((preference1) -> {
                showLogoutDialog();
                // Called in addition to onPreferenceTreeClick, which also reports each key.
                SettingsClickReporter.reportOptionClick(getContext(), preference1.getKey());
                return true;
            });
            Preference recommendPref = findPreference(getString(PreferenceResources.string.pref_screen_key_recommend_setting));
            if (recommendPref != null) {
                // The recommendation screen is shown only when its stored flag is true, with false
                // as the default. Otherwise it is removed from the tools group.
                boolean isRecommendShow = XprefManager.getSharedPreferences(activity, "bili_main_settings_preferences").getBoolean(getString(PreferenceResources.string.pref_pegasus_recommend_setting_is_open), false);
                if (!isRecommendShow) {
                    removeFromToolsGroup(recommendPref);
                } else {
                    recommendPref.setOnPreferenceClickListener((preference35) -> {
                        Router.getGlobal().withContext(activity).open("action://pegasus/setting/recommend");
                        return true;
                    });
                }
            }

            // if not logged in, hide the account-only preferences
            if (!BiliAccount.getInstance(activity).isLoggedIn()) {
                removeAccountAndLogout();
                removePushPreference();
                // recommendPref may already have been removed above. removeFromToolsGroup
                // tolerates null, and removing an absent preference does nothing.
                removeFromToolsGroup(recommendPref);
                removeDynamicSetting();
            }
            Preference accountInfoPref = findPreference(getString(PreferenceResources.string.pref_key_person_info));
            if (accountInfoPref != null) {
                accountInfoPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Router.getGlobal().withContext(activity).open("activity://personinfo/info");
                        return true;
                    }
                });
            }
            Preference downloadPref = findPreference(getString(PreferenceResources.string.pref_key_screen_downloadPref));
            if (downloadPref != null) {
                downloadPref.setOnPreferenceClickListener((preference21) -> {
                    Router.getGlobal().withContext(activity).open("action://preference/get-download-fragment");
                    return true;
                });
            }
            Preference bangumiTimelinePref = findPreference(getString(PreferenceResources.string.pref_key_screen_bangumi));
            if (null != bangumiTimelinePref) {
                bangumiTimelinePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Router.getGlobal().withContext(activity).open("action://pgc/timeline-preference");
                        return true;
                    }
                });
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Every click in the tree is reported by key before the default handling, which may
            // start a fragment through onPreferenceStartFragment.
            String key = preference.getKey();
            SettingsClickReporter.reportOptionClick(getContext(), key);
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Assumes the advanced category exists in the XML and is a group, and removes the push
         * screen only if it is still there.
         */
        private void removePushPreference() {
            Preference categoryPref = findPreference(getString(PreferenceResources.string.pref_key_category_advanced));
            PreferenceGroup pushCategory = (PreferenceGroup) categoryPref;
            Preference pushPref = pushCategory.findPreference(getString(PreferenceResources.string.pref_key_screen_pushPref));
            if (null != pushPref) {
                pushCategory.removePreference(pushPref);
            }
        }

        private void removeRecommendSetting() {
            Preference recommendPref = findPreference(getString(PreferenceResources.string.pref_screen_key_recommend_setting));
            removeFromToolsGroup(recommendPref);
        }

        /**
         * Does nothing if either the tools group or the given preference is missing, so it can be
         * called with an entry that was never found.
         */
        private void removeFromToolsGroup(@Nullable Preference pref) {
            PreferenceGroup toolsGroup = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_tools_setting));
            if (null != toolsGroup && pref != null) {
                toolsGroup.removePreference(pref);
            }
        }

        /**
         * Both the account and security group and the logout category are removed from the screen
         * root.
         */
        private void removeAccountAndLogout() {
            PreferenceGroup accountAndSecurity = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_account_and_security));
            if (accountAndSecurity != null) {
                getPreferenceScreen().removePreference(accountAndSecurity);
            }
            Preference logout = findPreference(getString(PreferenceResources.string.pref_key_logout_category));
            if (logout != null) {
                getPreferenceScreen().removePreference(logout);
            }
        }

        private void removeDynamicSetting() {
            Preference dynamicPref = findPreference(getString(PreferenceResources.string.pref_key_dynamic_setting));
            PreferenceGroup advancedCategory = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_category_advanced));
            if (dynamicPref != null && advancedCategory != null) {
                advancedCategory.removePreference(dynamicPref);
            }
        }

        /**
         * Disables the account section rather than removing it, so it stays visible but greyed out
         * after a failed token check.
         */
        public void hideAccountSection() {
            PreferenceGroup accountAndSecurity = (PreferenceGroup) findPreference(getString(PreferenceResources.string.pref_key_account_and_security));
            if (accountAndSecurity != null) {
                accountAndSecurity.setEnabled(false);
            }

        }

        /**
         * Needs the host to be this activity because the confirm button calls its logout. Under
         * teenager mode, verification is started for result 201 instead, and onActivityResult
         * shows the same dialog.
         */
        private void showLogoutDialog() {
            Activity activity = getActivity();
            if (!(activity instanceof BiliPreferencesActivity)) {
                return;
            }

            if (TeenagerModeManager.getInstance().isEnabled()) {
                TeenagerModeManager.getInstance().startForResult(activity, 201);
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(PreferenceResources.string.dialog_logout_title)
                        .setNegativeButton(PreferenceResources.string.br_dialog_logout_cancel, null)
                        .setPositiveButton(PreferenceResources.string.dialog_logout_confirm, (dialog, which) -> {
                            dialog.cancel();
                            ((BiliPreferencesActivity) activity).logout();
                        })
                        .show();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Push settings are bound once the activity exists. The sign-out subscription made
            // here is paired with the unsubscribe in onDestroyView.
            PushPreferenceBinder.bind(this);
            BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_OUT);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_OUT);
        }

        @Override
        public void onChange(Topic topic) {
            // Prunes the screen only for sign-out events while the activity is alive and the
            // fragment is attached, since findPreference needs the preference screen.
            if (topic == Topic.SIGN_OUT && getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                removeAccountAndLogout();
                removeDynamicSetting();
                removePushPreference();
                removeRecommendSetting();
            }
        }

        @Override
        public String getPageName() {
            // Fixed page id used for page-view tracking. No extra page parameters are sent.
            return "main.setting.0.0.pv";
        }

        @Override
        public Bundle getPageParams() {
            return null;
        }

        @Override
        public boolean isTrackable() {
            // Tracking eligibility is decided by PageTrackUtils for this fragment.
            return PageTrackUtils.isTrackable(this);
        }
    }
}
