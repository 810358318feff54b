/*
 * Classifies game items by their integer source and Android status codes, formats play, download
 * and comment counts into short Chinese strings, and dispatches a booking tap. Predicates read the
 * item's fields directly, and several delegate to int-based overloads that callers without an item
 * can use. Number formatting goes through ParamParser2.formatNumber with two shared DecimalFormat
 * instances set to half-up rounding. Booking first requires login, then either opens a booking
 * link or shows a captcha dialog.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.widget.dialog.CaptchaDialogHolder;
import com.bilibili.lib.account.BiliAccount;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GameStatusUtils {

    /**
     * decimalFormat keeps at most one decimal and drops a zero one, e.g. 2.0 gives 2 and 2.25
     * gives 2.3 under half-up; integerFormat keeps no decimals.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.#");
    private static DecimalFormat integerFormat = new DecimalFormat("#");

    static {
        // Wrapped so a failure leaves DecimalFormat's default rounding in place.
        try {
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            integerFormat.setRoundingMode(RoundingMode.HALF_UP);
        } catch (Throwable e) {
        }
    }


    // true:androidGameStatus为1或2，false:其他
    public static boolean isActiveStatus(@NonNull BiligameHotGame item) {
        return item.androidGameStatus == 1 || item.androidGameStatus == 2;
    }

    // true:androidGameStatus为1或2，并且没有预约地址，false:其他
    public static boolean isActiveWithoutBookLink(@NonNull BiligameHotGame item) {
        return (item.androidGameStatus == 1 || item.androidGameStatus == 2)
                && TextUtils.isEmpty(item.androidBookLink);
    }

    // true:状态为1或2，并且有预约地址，false:其他
    public static boolean isActiveStatusWithLink(int gameStatus, String bookLink) {
        return (gameStatus == 1 || gameStatus == 2) && !TextUtils.isEmpty(bookLink);
    }
    // true:androidGameStatus为1，并且有预约地址，false:其他
    public static boolean hasBookLink(@NonNull BiligameHotGame item) {
        // Narrower than the active check: only status 1 counts, not 2.
        return isBookingStatusWithLink(item.androidGameStatus, item.androidBookLink);
    }

    /**
     * The int overload used by hasBookLink, for callers without an item.
     */
    public static boolean isBookingStatusWithLink(int gameStatus, String bookLink) {
        return gameStatus == 1 && !TextUtils.isEmpty(bookLink);
    }

    // true:source是3，false:其他
    public static boolean isSourceThree(@NonNull BiligameHotGame item) {
        return item.source == 3;

    }

    // 是否source是3并且androidGameStatus为5
    public static boolean isSpecialSourceStatus(@NonNull BiligameHotGame item) {
        return isSpecialSourceStatus(item.source, item.androidGameStatus);
    }

    // 是否source是3并且状态为5
    public static boolean isSpecialSourceStatus(int source, int status) {
        return source == 3 && status == 5;
    }

    // true:source是2，false:其他
    public static boolean isSourceTwo(@NonNull BiligameHotGame item) {
        return item.source == 2;
    }

    // true:source是0，false:其他
    public static boolean isSourceZero(@NonNull BiligameHotGame item) {
        return item.source == 0;
    }

    // true:source是3或者4，false:其他
    public static boolean isSourceThreeOrFour(@NonNull int source) {
        return source == 3 || source == 4;
    }

    // true:source是1，false:其他
    public static boolean isSourceOne(@NonNull BiligameHotGame item) {
        return item.source == 1;
    }

    // androidGameStatus为0、3或4
    public static boolean isNotStartedStatus(BiligameHotGame item) {
        return item.androidGameStatus == 0 || item.androidGameStatus == 3 || item.androidGameStatus == 4;
    }

    // 来源未设置（0）
    public static boolean isUnsetSource(int source) {
        return source == 0;
    }

    // androidGameStatus为6
    public static boolean isSuspendedStatus(@NonNull BiligameHotGame item) {
        return item.androidGameStatus == 6;
    }

    // true:source是0到4之一（列表认识的来源），false:其他
    public static boolean isListable(@NonNull BiligameHotGame item) {
        // Inclusive at both ends, so negative sources and anything above 4 are rejected.
        return item.source >= 0 && item.source <= 4;
    }

    // true:androidGameStatus为6（已下架），false:其他
    public static boolean isHidden(@NonNull BiligameHotGame item) {
        return isSuspendedStatus(item);
    }

    /**
     * All three must hold: source 0 or 1, status 0, 3 or 4, and downloadStatus 1.
     */
    public static boolean isDownloadableSource(@NonNull BiligameHotGame item) {
        return (isSourceZero(item) || isSourceOne(item)) && isNotStartedStatus(item) && isDownloading(item);
    }

    public static boolean isDownloading(BiligameHotGame item) {
        return item.downloadStatus == 1;
    }

    /**
     * 是否显示评分
     *
     * @param commentNumber 评论人数
     * @param grade         评论总星级
     */
    public static boolean hasEnoughRating(int commentNumber, double grade) {
        // For example, 9 comments hides the rating whatever the grade, and 10 comments with a
        // grade of 0 also hides it.
        return commentNumber >= 10 && grade > 0f;
    }

    /**
     * True for any score other than the two listed values.
     */
    public static boolean isNormalNumber(int score) {
        return score != 99999 && score != 77777;
    }

    /**
     * 将扩展信息与title名字进行整合拼接
     */
    public static String joinNonEmpty(String string1, String string2) {
        if (TextUtils.isEmpty(string1)) {
            return "";
        } else {
            if (!TextUtils.isEmpty(string2)) {
                return string1 + string2;
            }
            return string1;
        }
    }

    /**
     * 将扩展信息与title名字进行整合拼接
     */
    public static String getDisplayTitle(BiligameHotGame game) {
        if (game == null) {
            return "";
        }
        // A null game yields an empty string instead of throwing.
        return joinNonEmpty(game.title, game.expandedName);
    }

    public static boolean isSourceFour(int source) {
        return source == 4;
    }

    public static boolean isFromSourceFour(BiligameHotGame game) {
        // Null-safe wrapper around isSourceFour.
        return game != null && isSourceFour(game.source);
    }

    /**
     * 格式化玩的人数信息
     */
    public static String formatPlayCount(Context context, int onlineNumber) {
        // Below 100 a fixed default string is shown, and 100–999 show the exact number. From 1000
        // the count appears in thousands, e.g. 1234 becomes 1.2千. The band 9950–9999 would round
        // to 10千, so it shows 1万 instead. From 10000 the count appears in ten-thousands, e.g.
        // 12345 becomes 1.2万.
        String result;
        if (onlineNumber < 100) {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_default);
        } else if (onlineNumber < 1000) {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_format, String.valueOf(onlineNumber));
        } else if (onlineNumber < 9950) {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_format, ParamParser2.formatNumber(onlineNumber * 0.001, decimalFormat) + "千");
        } else if (onlineNumber < 10000) {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_format, "1万");
        } else {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_format, ParamParser2.formatNumber(onlineNumber * 0.0001, decimalFormat) + "万");
        }
        return result;
    }



    /**
     * 格式化玩的人数信息
     */
    public static String formatPlayCountShort(Context context, int onlineNumber) {
        // Same bands and rounding as formatPlayCount, but the bare value is returned without the
        // format resource; only the under-100 case still reads a string resource.
        String result;
        if (onlineNumber < 100) {
            result = context.getString(AppResources6.StringIds.biligame_small_game_play_num_default);
        } else if (onlineNumber < 1000) {
            result = String.valueOf(onlineNumber);
        } else if (onlineNumber < 9950) {
            result = ParamParser2.formatNumber(onlineNumber * 0.001, decimalFormat) + "千";
        } else if (onlineNumber < 10000) {
            result = "1万";
        } else {
            result = ParamParser2.formatNumber(onlineNumber * 0.0001, decimalFormat) + "万";
        }
        return result;
    }

    /**
     * 格式化下载数量
     */
    public static String formatDownloadCount(long downloadNumber) {
        String result;
        // Below 10000 the exact digits are shown. From there the value is in ten-thousands, with
        // one decimal under 1000000 and whole numbers above, e.g. 123456 becomes 12.3万 and 1234567
        // becomes 123万.
        if (downloadNumber < 500) {
            result = "小于500";
        } else if (downloadNumber < 10000) {
            result = String.valueOf(downloadNumber);
        } else {
            result = ParamParser2.formatNumber(downloadNumber * 0.0001f, downloadNumber < 1000000 ? decimalFormat : integerFormat) + "万";
        }
        return result;
    }

    /**
     * 格式化下载数量
     */
    public static String formatDownloadCountPlus(long downloadNumber) {
        String result;
        // Same scaling as formatDownloadCount but without the under-500 label, and a plus sign is
        // appended, e.g. 25000 becomes 2.5万+.
        if (downloadNumber < 10000) {
            result = String.valueOf(downloadNumber);
        } else {
            result = ParamParser2.formatNumber(downloadNumber * 0.0001f, downloadNumber < 1000000 ? decimalFormat : integerFormat) + "万+";
        }
        return result;
    }


    /**
     * Same scaling as formatDownloadCount from 10000 up; smaller values, including negatives,
     * print as exact digits.
     */
    public static String formatCommentCount(long downloadNumber) {
        String result;
        if (downloadNumber < 10000) {
            result = String.valueOf(downloadNumber);
        } else {
            result = ParamParser2.formatNumber(downloadNumber * 0.0001f, downloadNumber < 1000000 ? decimalFormat : integerFormat) + "万";
        }
        return result;
    }

    public static String formatCountWan(long downloadNumber) {
        String result;
        if (downloadNumber < 10000) {
            result = String.valueOf(downloadNumber);
        } else {
            // Keeps one decimal even in the millions, e.g. 1234567 becomes 123.5万.
            result = ParamParser2.formatNumber(downloadNumber * 0.0001f , decimalFormat) + "万";
        }
        return result;
    }

    /**
     * true：评论数量大于等于10，并且评分不能为0
     */
    public static boolean hasEnoughComments(BiligameMainGame game) {
        // Same test as hasEnoughRating but reads the game's fields; a null game throws.
        return game.validCommentNumber >= 10 && game.grade > 0f;
    }


    /**
     * 处理预约操作
     */
    public static boolean handleBooking(final Context context, BiligameHotGame game, final Callback callback) {
        // Unpacks the item's fields into handleBookingAction.
        return handleBookingAction(context, game.gameBaseId, game.androidGameStatus, game.androidBookLink, game.booked, callback);
    }

    public static boolean handleBookingAction(Context context, int gameBaseId, int gameStatus, String bookLink, boolean isBooked, Callback callback) {
        // A logged-out user is sent to the login screen and false is returned.
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            GameNavigator.openLogin(context, 100);
        } else {
            // Status 1 or 2 with a link opens the link and returns true. Otherwise a captcha
            // dialog handles the booking, and true is returned only when isBooked is false.
            if (isActiveStatusWithLink(gameStatus, bookLink)) {
                GameNavigator.openRawUri(context, bookLink);
                return true;
            } else {
                CaptchaDialogHolder dialog = new CaptchaDialogHolder(context, gameBaseId, callback, isBooked, "");
                dialog.show();
                return !isBooked;
            }
        }
        return false;
    }
}
