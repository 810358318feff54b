/*
 * Builds analytics records and hands them to InfoEyesManager under fixed task IDs. Most report
 * methods pass positional strings straight to trackTask; click-style events go through report,
 * which lays them into a fixed ten-slot array under task 000154. trackTask is the single exit: it
 * URI-encodes every value, logs them, and reports unless the package name contains mockapp.
 */
package com.bilibili.music.app.base.statistic;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.Pair2;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.context.MusicContext;

import java.util.Arrays;
import java.util.Random;

import tv.danmaku.android.log.BLog;

public final class DataStatistics {

    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed object.
     */
    private static volatile DataStatistics instance;
    private final Random random = new Random();

    private DataStatistics() { }

    public static DataStatistics getInstance() {
        // The outer check skips locking once created; the inner one, under the class lock, stops
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (DataStatistics.class) {
                if (instance == null) {
                    instance = new DataStatistics();
                }
            }
        }

        return instance;
    }

    /**
     * Null or empty arguments make this a no-op, with nothing logged or reported. Uri.encode turns
     * a '|' inside a value into %7C, so it cannot be confused with the separator in the debug log.
     */
    public void trackTask(String taskID, String... arguments){
        if (arguments !=null && arguments.length >0){

            String[] encodes = new String[arguments.length];
            for (int i=0;i<arguments.length;i++) {
                encodes[i] = Uri.encode(arguments[i]);
            }
            BLog.d("DataStatistics", "taskId: " + taskID + " \n encoded: "+StringUtils.join(encodes, "|"));
            // The encoded array, not the joined log string, is what gets reported, together with
            // the test-environment flag.
            if (!MusicContext.ensureTracker().getApplication().getPackageName().contains("mockapp"))
                InfoEyesManager.getInstance().report(MusicPreferences.isTestEnvironment(), taskID, encodes);
        }
    }

    public void reportUserActive(String from){
        Log.d("DataStatistics","feedUserActiveAbout: from = "+from );
        trackTask("000156",""+from);
    }

    public void reportPlayTime(int page, long time, long sid, long upId,int type){
        // Values are positional: page, time, sid, upId, an empty slot, then type. reportPlayState
        // shares task 000155 but leaves page and time empty and fills the state slot.
        trackTask("000155",""+page, ""+time, ""+sid, ""+upId, "", ""+type);
        Log.d("DataStatistics", "feedPlayTime: state = " + page + " duration = " + time + " sid = " + sid + " upId = " + upId+" type= "+type);
    }

    public void reportPlayState(long sid,long upId,int state,int type){
        trackTask("000155", "", "", ""+sid, ""+upId, ""+state, ""+type);
        // State 2 also sends a five-value 000238 record shaped like those of reportAudioStart,
        // reportAudioResume and reportAudioCompletion.
        if(state == 2){
            trackTask("000238",""+sid,"1", "1", "1", "");
        }
    }


    public void reportEvent(@NonNull String pageName){
        report(pageName);
    }

    public void reportFmChannelClick(String item) {
        report("click_fm_channel", Pair2.of(7, item));
    }

    public void reportRadioChannelClick(@NonNull String id, String name) {
        report("radio_click_channel", Pair2.of(4, id), Pair2.of(3, name));
    }

    public void reportRecommendMenuClick(@NonNull String menu) {
        report("home_click_recommend_menu", Pair2.of(7, menu));
    }

    public void reportAlbumItemClick(@NonNull String album) {
        report("home_click_album_item", Pair2.of(7, album));
    }

    public void reportMaoerItemClick(@NonNull String name) {
        report("home_click_maoer_item", Pair2.of(7, name));
    }

    public void reportCategoryMenuClick(@NonNull String category) {
        report("home_click_category_menu_item", Pair2.of(2, category));
    }

    public void reportStartSearch(@NonNull String word) {
        report("home_start_search", Pair2.of(3, word));
    }

    public void reportHitSearch(@NonNull String word) {
        report("home_hit_search", Pair2.of(3, word));
    }

    public void reportCategoryId(@NonNull String page, long id) {
        report(page, Pair2.of(5, ""+id));
    }

    public void reportSwitchPlayMode(@NonNull String mode) {
        report("song_detail_switch_play_mode", Pair2.of(6, mode));
    }

    public void reportItemId(@NonNull String name, long id) {
        report(name, Pair2.of(7, ""+id));
    }

    public void reportBannerClick(int type, long id, int topTab) {
        report("home_click_banner",
                Pair2.of(4, ""+type),
                Pair2.of(8, ""+id ),
                Pair2.of(9, ""+topTab));
    }

    public void reportCategorySongs(@NonNull String category, String tab) {
        report("home_click_category_songs",
                Pair2.of(4, category),
                Pair2.of(5, tab));
    }

    public void reportSwap(String contentId) {
        report("home_click_swap", Pair2.of(4, contentId));
    }

    // Slot 0 holds the name prefix before the first '_', slot 1 the full name,
    // the pairs fill the remaining slots by index.
    @SafeVarargs
    private final void report(@NonNull String name, Pair2<Integer, String>... arguments) {
        final String[] rawArguments = new String[10];
        // Pre-filling keeps unused slots from reaching trackTask as null; a name without '_'
        // leaves slot 0 empty.
        Arrays.fill(rawArguments, "");
        int index = name.indexOf("_");
        if (index != -1) {
            rawArguments[0] = name.substring(0, name.indexOf("_"));
        }
        rawArguments[1] = name;

        // A later pair with the same index overwrites an earlier one.
        if (arguments != null) {
            for (Pair2<Integer, String> pair : arguments) {
                rawArguments[pair.first] = pair.second;
            }
        }
        trackTask("000154", rawArguments);
    }

    public void reportClickWithExtra(String event, String key) {
        report(event, Pair2.of(3, key));
    }

    public void reportSongEvent(@NonNull String event, long songId, long upperId) {
        trackTask("000153",event,""+songId,""+upperId);
    }

    public void reportPair(String event, String key) {
        trackTask("000274",event,key);
    }

    public void reportSongClick(long songId, long upperId) {
        trackTask("000153","song_click",""+songId,""+upperId);
    }

    public void reportAudioStart(long sid) {
        trackTask("000238",""+sid,"2", "13", "1", "");
    }

    public void reportAudioResume(long sid) {
        trackTask("000238",""+sid,"1", "12", "1", "");
    }

    public void reportAudioCompletion(long sid) {
        trackTask("000238",""+sid,"2", "15", "1", "");
    }

    public void reportDownloadTimes(int result,long sid){
        // Layout is event name, "times", "2", result, sid and an empty last slot;
        // reportDownloadFailure uses the same layout with action in slot 3 and the message in slot
        // 5.
        String[] values = new String[]{"download_times",""+"times",""+"2",""+result,""+sid,""};

        trackTask("000225",values);
    }

    public void reportDownloadFailure(String action, long sid, String msg) {

        String[] values = new String[]{"download_fail_times","times","2",""+action,""+sid,msg};

        trackTask("000225",values);
    }
}
