/*
 * Decides which danmaku to drop using keyword lists read from KeywordPrefs. Plain text keywords
 * and sender hashes go into one list, and regular expressions are compiled into another.
 * loadKeywords fills both lists, clearing them first on repeat calls. shouldFilter then tests each
 * danmaku against the plain list before the regex list. Danmaku dropped by a sender-hash match are
 * also gathered in a time-keyed map exposed through getDanmakuMap, and the filter can be written
 * to and rebuilt from a Parcel.
 */
package tv.danmaku.biliplayer.features.danmaku.filter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordItem;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class DanmakuKeywordsFilter implements DanmakuParser.Filter {

    /**
     * Rebuilds a filter through the private Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<DanmakuKeywordsFilter> CREATOR = new Parcelable.Creator<DanmakuKeywordsFilter>() {
        @Override
        public DanmakuKeywordsFilter createFromParcel(Parcel source) {
            return new DanmakuKeywordsFilter(source);
        }

        @Override
        public DanmakuKeywordsFilter[] newArray(int size) {
            return new DanmakuKeywordsFilter[size];
        }
    };

    /**
     * Holds type 0 (text substring) and type 2 (sender hash) items in a synchronized list that
     * matchesKeyword reads only through a snapshot copy.
     */
    private List<BaseKeywordItem> keywordItems;

    /**
     * Compiled type 1 items; unlike keywordItems this is a plain ArrayList.
     */
    private List<Pattern> regexPatterns;

    /**
     * Sender-hash matches grouped by danmaku time; this map is public, handed out by getDanmakuMap
     * and emptied on every reload after the first.
     */
    public SortedMap<Long, Collection<Danmaku>> danmakusByTime = Collections.synchronizedSortedMap(new TreeMap());

    /**
     * Guards the clearing in loadKeywords and the write of keywordItems in writeToParcel; adds and
     * match reads do not take it.
     */
    private final Object lock = new Object();

    /**
     * Set after the first loadKeywords, which is the only call that also reads the server list.
     */
    private boolean initialized = false;

    public DanmakuKeywordsFilter() {
        keywordItems = Collections.synchronizedList(new ArrayList<BaseKeywordItem>());
        regexPatterns = new ArrayList<Pattern>();
    }

    /**
     * Reads the two lists in the same order writeToParcel writes them. If reading throws, the
     * error is logged and unset fields stay null, which the match methods treat as no match.
     */
    private DanmakuKeywordsFilter(Parcel source) {
        try {
            keywordItems = Collections.synchronizedList(source.readArrayList(getClass().getClassLoader()));
            regexPatterns = source.readArrayList(getClass().getClassLoader());
        } catch (Exception e) {
            BLog.e("DanmakuKeywordsFilter", "Error when read from parcel -> " + e);
        }
    }

    /**
     * Picks the logged-in or guest list by the account state at call time; a null list adds
     * nothing.
     */
    private void loadDefaultKeywords(Context context) {
        BaseKeywordList da;
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            da = KeywordPrefs.readLoggedInKeywordList(context);
        }
        else {
            da = KeywordPrefs.readGuestKeywordList(context);
        }
        if (da != null) {
            addKeywordItems(da.mKeywordItems);
        }
    }

    /**
     * Adds the account list only for a logged-in user; guests get nothing here.
     */
    private void loadAccountKeywords(Context context) {
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            BaseKeywordList da = KeywordPrefs.readAccountKeywordList(context);
            if (da != null) {
                addKeywordItems(da.mKeywordItems);
            }
        }
    }

    /**
     * Reads the server list whatever the login state; only the first loadKeywords reaches it.
     */
    private void loadServerKeywords(Context context) {
        BaseKeywordList da = KeywordPrefs.readServerKeywordList(context);
        if (da != null) {
            addKeywordItems(da.mKeywordItems);
        }
    }

    /**
     * Sorts items by keywordType: types 0 and 2 go to keywordItems as they are, and type 1 is kept
     * only if compileRegex returns a pattern. Null items and any other type are dropped, and
     * duplicates are not removed.
     */
    private void addKeywordItems(Collection<? extends BaseKeywordItem> items) {
        if (items != null && !items.isEmpty()) {
            for (BaseKeywordItem item : items) {
                if (item != null) {
                    if (item.keywordType != 0 && item.keywordType != 2) {
                        if (item.keywordType == 1) {
                            Pattern pattern = compileRegex(item);
                            if (pattern != null) {
                                regexPatterns.add(pattern);
                            }
                        }
                    }
                    else {
                        keywordItems.add(item);
                    }
                }
            }
        }
    }

    @Override
    public void loadKeywords(Context context) {
        // The first call loads the default, account and server lists. Later calls clear the hash
        // records, keyword items and regex patterns, then reload only the default and account
        // lists.
        if (!initialized) {
            loadDefaultKeywords(context);
            loadAccountKeywords(context);
            loadServerKeywords(context);
            initialized = true;
            return;
        }
        // The hash map is cleared before taking the lock; only the two keyword lists are cleared
        // under it.
        danmakusByTime.clear();
        synchronized (lock) {
            if (keywordItems != null) {
                keywordItems.clear();
            }
            if (regexPatterns != null) {
                regexPatterns.clear();
            }
        }
        loadDefaultKeywords(context);
        loadAccountKeywords(context);
    }

    /**
     * A null danmaku is never filtered. Plain keywords are checked first, and the short-circuit
     * skips the regex list when a keyword or hash already matched.
     */
    @Override
    public boolean shouldFilter(Danmaku item) {
        String danmakuText = null;
        boolean shouldFilter = false;
        if (item != null) {
            danmakuText = item.text;
            if (this.matchesKeyword(danmakuText, item.userHash, item) || matchesRegex(danmakuText)) {
                shouldFilter = true;
            }
        }
        return shouldFilter;
    }

    @Override
    public SortedMap<Long, Collection<Danmaku>> getDanmakuMap() {
        return this.danmakusByTime;
    }

    // Type 0 matches the danmaku text, type 2 the sender's hash; hash matches are also recorded by time.
    private boolean matchesKeyword(@Nullable String danmakuText, String userHash, Danmaku item) {
        boolean flag = false;
        boolean z;
        if (this.keywordItems != null && !this.keywordItems.isEmpty()) {
            // Iterates a copy, so adds or clears on keywordItems during the loop do not disturb
            // it.
            Iterator<BaseKeywordItem> it = new ArrayList<BaseKeywordItem>(this.keywordItems).iterator();
            while (it != null && it.hasNext()) {
                BaseKeywordItem next = it.next();
                if (next != null) {
                    // Text keywords match case-blind as substrings after lowering with
                    // Locale.ENGLISH, so keyword "abc" matches "xxABCyy". Hash keywords must equal
                    // userHash exactly. Empty text or an empty hash never matches its own type.
                    if (((next.keywordType == 0 && !TextUtils.isEmpty(danmakuText)) && next.keywordText != null && danmakuText.toLowerCase(Locale.ENGLISH).contains(next.keywordText.toLowerCase(Locale.ENGLISH))) || ((next.keywordType == 2 && !TextUtils.isEmpty(userHash)) && userHash.equals(next.keywordText))) {
                        z = true;
                    } else {
                        z = false;
                    }
                    // Both branches keep z; only a type 2 match also files the danmaku under
                    // item.time, creating a copy-on-write list when that time has none yet.
                    if (!z || next.keywordType == 0) {
                        flag = z;
                    } else {
                        flag = z;
                        Collection<Danmaku> danmakuList = danmakusByTime.get(item.time);
                        if (danmakuList == null) {
                            danmakuList = new CopyOnWriteArrayList<Danmaku>();
                            danmakusByTime.put(item.time, danmakuList);
                        }
                        danmakuList.add(item);
                    }
                    if (!z) {
                        continue;
                    }
                    // Returns on the first match, so a danmaku is filed at most once per call even
                    // if several hash items equal its hash.
                    return z;
                }
            }
        }
        // Reached only when nothing matched, so this is false.
        return flag;
    }

    /**
     * True when any pattern finds a match anywhere in the text (find, not matches), so "ab+" hits
     * "xxabbb". Empty text is never tested.
     */
    private boolean matchesRegex(@Nullable String danmakuText) {
        boolean flag = false;
        if (this.regexPatterns != null && !this.regexPatterns.isEmpty() && !TextUtils.isEmpty(danmakuText)) {
            Iterator<Pattern> it = new ArrayList<Pattern>(this.regexPatterns).iterator();
            while (it != null && it.hasNext()) {
                Pattern next = it.next();
                if (next != null) {
                    flag = next.matcher(danmakuText).find();
                    if (!flag) {
                        continue;
                    }
                    return flag;
                }
            }
        }
        return flag;
    }

    @Nullable
    public static Pattern compileRegex(BaseKeywordItem item) {
        if (item != null && item.keywordType == 1) {
            if (!TextUtils.isEmpty(item.keywordText)) {
                String regexString = item.keywordText;
                try {
                    // Accepts "/pattern/flags"; an "i" flag makes the pattern case-insensitive (2).
                    Matcher matcher = Pattern.compile("^(\\/)(.+)\\/([img]*)$").matcher(regexString);
                    String pattern = null;
                    if (matcher.matches()) {
                        // "/ab+c/i" gives pattern "ab+c" and flags "i". Text without slashes is
                        // compiled as-is with no flags. The group keeps every flag letter, so
                        // "/x/ig" yields "ig" and is case-insensitive.
                        regexString = matcher.group(2);
                        pattern = matcher.group(3);
                    }
                    // For example, flags "g" give 0 and flags "gi" give 2. Unslashed input leaves
                    // pattern null, which also gives 0.
                    int flag = (TextUtils.isEmpty(pattern) || !pattern.toLowerCase().contains("i")) ? 0 : 2;
                    if (!TextUtils.isEmpty(regexString)) {
                        return Pattern.compile(regexString, flag);
                    }
                } catch (Exception e) {
                    BLog.e("DanmakuKeywordsFilter", "Error when compile regex -> " + e);
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order, keyword items and then patterns, must match the Parcel constructor's read
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (lock) {
            dest.writeList(keywordItems);
        }
        dest.writeList(regexPatterns);
    }
    
}
