/*
 * Shows the comic home screen, with home and classify tabs in a ViewPager linked to a TabLayout.
 * onCreate sets up the toolbar and reads an optional index extra to pick the starting tab. It then
 * passes the intent extras to ComicPagerAdapter and recolors the tab indicator and text in night
 * theme.
 */
package com.bilibili.comic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.player.ComicPagerAdapter;
import app.player.ThemeUtils;
import app.player.ToolbarThemeHelper;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class BiliComicHomeActivity extends BaseToolbarActivity {
    protected Toolbar toolbar;
    public int tabIndex;

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        setSupportActionBar(toolbar);
        // Navigation clicks simply finish the activity, and the title and subtitle are blanked and
        // hidden so the toolbar shows no text.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tintSystemBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comic_activity_home);
        initToolbar();
        String[] titles = new String[]{getString(R.string.comic_tab_home),
                getString(R.string.comic_tab_classify)};
        // index may be a string or an int extra. A string such as "1" parses directly. For an int
        // extra, getStringExtra gives null, the parse throws and is ignored, and the second block
        // reads it with getIntExtra. A string that parses to 0 also falls through to getIntExtra.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("index")) {
            try {
                tabIndex = Integer.parseInt(getIntent().getStringExtra("index"));
            } catch (Exception i) {
                // ignore
            }
            try {
                if (tabIndex == 0) {
                    tabIndex = getIntent().getIntExtra("index", 0);
                }
            } catch (Exception i) {
            }
            getIntent().getExtras().remove("index");
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the intent's extras alongside the two tab titles, in the same order
        // as the pages.
        viewPager.setAdapter(new ComicPagerAdapter(getSupportFragmentManager(), getIntent().getExtras(), titles));
        tabLayout.setupWithViewPager(viewPager);

        // Only 1 selects the classify tab; 0, any other number, or an unparsable value stays on
        // the first page.
        if (tabIndex == 1) {
            viewPager.setCurrentItem(1);
        }

        /**
         * 更改夜间模式 和TAB色彩
         */
        if (ToolbarThemeHelper.isNightTheme(this)) {
            tabLayout.setSelectedTabIndicatorColor(ThemeUtils.getThemeColor(this, R.color.theme_color_tab_pink));
            tabLayout.setTabTextColors(
                    ThemeUtils.getThemeColor(this, R.color.theme_color_primary_tr_text_other),
                    ThemeUtils.getThemeColor(this, R.color.theme_color_tab_pink));
        }
    }


}
