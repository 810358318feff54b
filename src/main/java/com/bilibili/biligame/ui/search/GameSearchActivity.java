/*
 * Runs the game search screen, where the toolbar text field decides which of three fragments fills
 * the content container. Blank text shows the hot-word fragment. Typed text hides it and shows a
 * RelationSearchFragment that is asked to search the trimmed text. Enter, the search icon or a
 * performSearch call swaps in a fresh SearchResultFragment2 for the keyword. Fragments are looked
 * up by their class-name tags, so each step can find what earlier steps added. Text set from code
 * has the TextWatcher removed first so it skips the suggestion path, and keyword saving goes
 * through SearchRecordsTask, which is cancelled on destroy.
 */
package com.bilibili.biligame.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.player.ErrorLogger;
import app.player.ListUtils;
import common.R;

import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.widget.BaseTranslucentActivity;

import java.util.List;

public class GameSearchActivity extends BaseTranslucentActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, SearchListener {

    private EditText searchInput;
    private View clearButton;
    /**
     * Handle of the last keyword-saving task started by doSearch, kept only so onDestroyed can
     * cancel it; it stays null until a search with saving runs.
     */
    private AsyncTask searchTask;

    @Override
    protected boolean shouldReport() {
        return true;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.biligame_activity_search_new);
        Toolbar toolbar = findViewById(R.id.nav_top_bar);
        setSupportActionBar(toolbar);
        searchInput = toolbar.findViewById(R.id.et_search);
        clearButton = toolbar.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);
        toolbar.findViewById(R.id.icon_search).setOnClickListener(this);

        // Looking the fragment up by tag first means that after the activity is recreated the
        // restored hot-word fragment is reused, instead of a second one being added to fl_content.
        HotWordFragment fragment = (HotWordFragment) getSupportFragmentManager()
                .findFragmentByTag(HotWordFragment.class.getName());
        if (fragment == null) {
            fragment = new HotWordFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, fragment, HotWordFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 这里由于在恢复数据过程中会监听输入框的变化，所以需要在恢复数据时将listener暂时移除
        try {
            if (searchInput != null) {
                searchInput.removeTextChangedListener(this);
                super.onRestoreInstanceState(savedInstanceState);
                searchInput.addTextChangedListener(this);
            } else {
                super.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "onRestoreInstanceState", e);
        }
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        SearchRecordsTask.cancelTask(searchTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The result is forwarded to every fragment the manager holds, skipping null entries,
            // so a fragment that started an activity receives its result; any error is logged
            // rather than thrown.
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment fragment : list) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "onActivityResult", e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Only ACTION_DOWN is checked, so the keyboard is hidden once per touch; the event is
            // always passed on to super afterwards, so the touch still reaches its target view.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isTouchOutsideInput(v, event)) {
                    applyTipsLayout();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "dispatchTouchEvent", e);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        try {
            if (ListUtils.allowCall()) {
                int id = v.getId();
                if (id == R.id.icon_search) {
                    doSearch(true, true);
                } else if (id == R.id.iv_clear) {
                    // Setting empty text fires afterTextChanged, whose blank branch removes the
                    // result fragment, detaches suggestions and brings back the hot words.
                    searchInput.setText("");
                    clearButton.setVisibility(View.INVISIBLE);
                } else if (id == R.id.tv_search_hot_keyword) {
                    // Setting the tapped word fires afterTextChanged, which shows the suggestion
                    // fragment for it; the cursor is then moved to the end of the text.
                    searchInput.setText(((TextView) v).getText());
                    searchInput.setSelection(searchInput.length());
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "onClick", e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Chooses fragments from the new text in one transaction, treating whitespace-only text such
     * as "  " as empty. The suggestion fragment is detached rather than removed, so it stays
     * findable by tag and can be attached again, while the hot-word fragment is only hidden. Any
     * result fragment is removed in both branches because edited text makes it stale.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            Fragment hotFragment = getSupportFragmentManager()
                    .findFragmentByTag(HotWordFragment.class.getName());
            Fragment hintFragment = getSupportFragmentManager()
                    .findFragmentByTag(RelationSearchFragment.class.getName());
            Fragment resultFragment = getSupportFragmentManager()
                    .findFragmentByTag(SearchResultFragment2.class.getName());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (TextUtils.isEmpty(s) || s.toString().trim().length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
                if (hintFragment != null && hintFragment.isVisible()) {
                    transaction.detach(hintFragment);
                }
                if (resultFragment != null && resultFragment.isAdded()) {
                    transaction.remove(resultFragment);
                }
                if (hotFragment == null) {
                    transaction.add(R.id.fl_content, new HotWordFragment(), HotWordFragment.class.getName());
                } else if (!hotFragment.isVisible()) {
                    transaction.show(hotFragment);
                }
                transaction.commitNow();
            } else {
                clearButton.setVisibility(View.VISIBLE);
                if (hotFragment != null && hotFragment.isVisible()) {
                    transaction.hide(hotFragment);
                }
                if (resultFragment != null && resultFragment.isAdded()) {
                    transaction.remove(resultFragment);
                }
                if (hintFragment == null) {
                    hintFragment = new RelationSearchFragment();
                    transaction.add(R.id.fl_content, hintFragment, RelationSearchFragment.class.getName());
                } else if (!hintFragment.isVisible()) {
                    transaction.attach(hintFragment);
                }
                // The commit has already run, so the suggestion fragment is added or attached
                // before it receives the trimmed keyword with saving off; the instanceof check
                // skips the call if it does not implement SearchListener.
                transaction.commitNow();
                if (hintFragment instanceof SearchListener) {
                    ((SearchListener) hintFragment).performSearch(s.toString().trim(), false);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "afterTextChanged", e);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            // Both the down and up events of Enter return true, which consumes the key so the text
            // field never handles it. The search runs only on ACTION_UP, giving one search per
            // press, and the keyboard is hidden first.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    applyTipsLayout();
                    doSearch(true, true);
                }
                return true;
            }
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "onKey", e);
        }
        return false;
    }

    @Override
    public void performSearch(String keyword, boolean saveRecord) {
        try {
            // The TextWatcher is removed around setText so that filling in the keyword does not
            // switch to the suggestion fragment; doSearch then runs with isClick false, so no
            // click report is sent from here.
            searchInput.removeTextChangedListener(this);
            searchInput.setText(keyword);
            searchInput.setSelection(searchInput.length());
            searchInput.addTextChangedListener(this);
            doSearch(saveRecord, false);
        } catch (Throwable e) {
            ErrorLogger.logError("GameSearchActivity", "handleSearch", e);
        }
    }

    /**
     * Blank or whitespace-only text returns before any report or fragment change. Otherwise the
     * hot-word fragment is hidden, suggestions are detached, any old result fragment is removed
     * even if hidden, and a new SearchResultFragment2 is added for the untrimmed keyword, so each
     * search gets a fresh result page.
     */
    private void doSearch(boolean saveHistory, boolean isClick) {
        Editable keyword = searchInput.getText();
        if (keyword == null || keyword.toString().trim().length() == 0) {
            return;
        }
        if (isClick) {
            ReportHelper.getInstance(this)
                    .setGaData("1030103")
                    .setModule("")
                    .setValue("")
                    .setExtraSource(ReportParams.of("keyword", keyword.toString()))
                    .reportClick();
        }
        clearButton.setVisibility(View.VISIBLE);
        Fragment hotFragment = getSupportFragmentManager()
                .findFragmentByTag(HotWordFragment.class.getName());
        Fragment hintFragment = getSupportFragmentManager()
                .findFragmentByTag(RelationSearchFragment.class.getName());
        Fragment resultFragment = getSupportFragmentManager()
                .findFragmentByTag(SearchResultFragment2.class.getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (hotFragment != null && hotFragment.isVisible()) {
            transaction.hide(hotFragment);
        }
        if (hintFragment != null && hintFragment.isVisible()) {
            transaction.detach(hintFragment);
        }
        if (resultFragment != null) {
            transaction.remove(resultFragment);
        }
        transaction.add(R.id.fl_content, SearchResultFragment2.newInstance(keyword.toString()),
                SearchResultFragment2.class.getName());
        // commitNowAllowingStateLoss lets the swap run even after instance state has been saved,
        // accepting that it may be lost, where commitNow would throw.
        transaction.commitNowAllowingStateLoss();

        if (saveHistory) {
            try {
                // Saving is best-effort: any failure starting the task is swallowed so the search
                // itself still shows.
                searchTask = SearchRecordsTask.startTask(false, new String[]{keyword.toString()});
            } catch (Throwable t) {}
        }
    }

    @Override
    protected boolean shouldRefreshOnRestart() {
        return true;
    }

    private void applyTipsLayout() {
        try {
            // Hides the soft keyboard using the search field's window token; a missing
            // InputMethodManager or any error leaves the keyboard as it is.
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Throwable t) {
            // ignore this
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window; the strict comparisons make the edges count as outside. For
     * example, a field at left 100 with width 200 has right 300, so x 150 is inside and x 300 is
     * outside. A null or non-EditText focus returns false.
     */
    private boolean isTouchOutsideInput(View view, MotionEvent motionEvent) {
        if (view instanceof EditText) {
            int[] coors = new int[]{0, 0};
            view.getLocationInWindow(coors);
            int left = coors[0];
            int top = coors[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(motionEvent.getX() > left) || !(motionEvent.getX() < right)
                    || !(motionEvent.getY() > top) || !(motionEvent.getY() < bottom);
        }
        return false;
    }
}
