/*
 * Owns the single greenDAO session for the logged-in account's IM database, guarded by one lock.
 * initDb loads the ijkffmpeg native library once, closes the open database when the account id has
 * changed, then opens a per-account database, plain or encrypted depending on
 * IMChatUtils.isNorraRiaApp, migrating its schema through DbOpenHelper and repairing conversation
 * timestamps when the migration flagged it. closeDb and reInitDb tear the session down under the
 * same lock, and getSession hands it to the stores. The x86 checks decide how the native library
 * is found, by matching device ABIs against the ABI folders packed in the APK.
 */
package app.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.im.dao.gen.ChatGroupDao;
import com.bilibili.bplus.im.dao.gen.ChatMessageDao;
import com.bilibili.bplus.im.dao.gen.ConversationDao;
import com.bilibili.bplus.im.dao.gen.ConversationStateDao;
import com.bilibili.bplus.im.dao.gen.DaoMaster;
import com.bilibili.bplus.im.dao.gen.DaoSession;
import com.bilibili.bplus.im.dao.gen.UserDao;
import com.bilibili.lib.account.BiliAccount;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.greendao.database.Database;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.CpuUtils;

public class DbManager {
    /**
     * Read or replaced only while holding lock; null until initDb opens a database, after closeDb,
     * and briefly during an account switch.
     */
    private static DaoSession session;
    /**
     * Account id the open session belongs to; initDb compares it with the current login to decide
     * whether the open database must be closed first, and closeDb resets it to 0.
     */
    private static long currentUserId;

    /**
     * Set once the native library has loaded so later initDb calls skip loading; written only
     * inside lock.
     */
    private static volatile boolean libLoaded;
    /**
     * Cached result of the APK scan in isX86Device; stays null until the first check on a device
     * that reports an x86 ABI or CPU.
     */
    private static volatile Boolean isX86;
    private static final Object lock = new Object();

    private static class DbOpenHelper extends DaoMaster.OpenHelper {
        /**
         * Set in onUpgrade only when the CONVERSATION_STATE timestamp column had to be added;
         * initDb reads it right after opening the database, because opening is what runs
         * onUpgrade.
         */
        boolean timestampAdded = false;

        public DbOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            DaoMaster.createAllTables(db, true);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Each step runs when the stored version is below its number, so a database several
            // versions behind gets every later step in order; for example oldVersion 9 skips
            // everything through 8 and runs the blocks for 10 to 17. No block is numbered 9.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE CONVERSATION ADD NOTIFY_STATUS INTEGER");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE CHAT_GROUP ADD FANS_MEDAL_NAME TEXT");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" +
                        " ADD " + ConversationStateDao.Properties.LastMessageId.columnName + " INTEGER");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE CONVERSATION ADD " + ConversationDao.Properties.IsShow.columnName + " INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.VipLevel.columnName + " INTEGER");//添加vipLevel字段到User表中
            }
            if (oldVersion < 6) {
                db.execSQL("CREATE TABLE IF NOT EXISTS \"FRIEND_INFO\" (" +
                        "\"_id\" INTEGER PRIMARY KEY NOT NULL );");
            }
            if (oldVersion < 7) {
                if (!hasColumn(db, "CONVERSATION", ConversationDao.Properties.IsTop.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION" + " ADD " + ConversationDao.Properties.IsTop.columnName + " INTEGER DEFAULT 0"); //添加一个isTop字段
                }
            }
            if (oldVersion < 8) {
                if (!hasColumn(db, "CONVERSATION_STATE",
                        ConversationStateDao.Properties.Timestamp.columnName)) {
                    //老版本没有timestamp字段,添加后标记需要修复
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" +
                            " ADD " + ConversationStateDao.Properties.Timestamp.columnName + " INTEGER DEFAULT 0");
                    timestampAdded = true;
                }
            }
            // Five separate checks, so whichever of these columns already exist are left alone and
            // only the missing ones are added.
            if (oldVersion < 10) {
                if (!hasColumn(db, "CONVERSATION_STATE",
                        ConversationStateDao.Properties.LastReadMessageId.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" +
                            " ADD " + ConversationStateDao.Properties.LastReadMessageId.columnName + " INTEGER DEFAULT -1");
                }

                if (!hasColumn(db, "CONVERSATION_STATE",
                        ConversationStateDao.Properties.AtStatus.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" +
                            " ADD " + ConversationStateDao.Properties.AtStatus.columnName + " INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "CONVERSATION_STATE",
                        ConversationStateDao.Properties.AtMsgId.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" +
                            " ADD " + ConversationStateDao.Properties.AtMsgId.columnName + " INTEGER DEFAULT 0");
                }

                if (!hasColumn(db, "CHAT_MESSAGE",
                        ChatMessageDao.Properties.AtUids.columnName)) {
                    db.execSQL("ALTER TABLE " + "CHAT_MESSAGE" +
                            " ADD " + ChatMessageDao.Properties.AtUids.columnName + " TEXT");
                }

                if (!hasColumn(db, "CHAT_GROUP",
                        ChatGroupDao.Properties.MemberRole.columnName)) {
                    db.execSQL("ALTER TABLE " + "CHAT_GROUP" +
                            " ADD " + ChatGroupDao.Properties.MemberRole.columnName + " INTEGER DEFAULT 0");
                }
            }

            if (oldVersion < 11) {
                db.execSQL("CREATE TABLE IF NOT EXISTS \"FOLLOW_INFO\" (" +
                        "\"_id\" INTEGER PRIMARY KEY NOT NULL );");
            }
            if (oldVersion < 12) {
                if (!hasColumn(db, "CONVERSATION", ConversationDao.Properties.IsReply.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION" + " ADD " + ConversationDao.Properties.IsReply.columnName + " INTEGER DEFAULT 0"); //标识用户被回复
                }
            }
            if (oldVersion < 13) {
                if (!hasColumn(db, "USER", UserDao.Properties.OfficialVerifyType.columnName)) {
                    db.execSQL("ALTER TABLE " + "USER" + " ADD " + UserDao.Properties.OfficialVerifyType.columnName + " INTEGER DEFAULT -100");
                }
            }
            if (oldVersion < 14) {
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.PendantImage.columnName + " TEXT");
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.Sign.columnName + " TEXT");
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.VipType.columnName + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.Level.columnName + " INTEGER DEFAULT -100");
                db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.Sex.columnName + " INTEGER DEFAULT -100");
            }
            if (oldVersion < 15) {
                if (!hasColumn(db, "CONVERSATION", ConversationDao.Properties.TopTime.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION" + " ADD " + ConversationDao.Properties.TopTime.columnName + " INTEGER DEFAULT 0");
                }
            }
            if (oldVersion < 16) {
                if (!hasColumn(db, "CONVERSATION_STATE", ConversationStateDao.Properties.LastReadSeqno.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" + " ADD " + ConversationStateDao.Properties.LastReadSeqno.columnName + " INTEGER DEFAULT 0");
                }
                if (!hasColumn(db, "CONVERSATION_STATE", ConversationStateDao.Properties.LastSeqno.columnName)) {
                    db.execSQL("ALTER TABLE " + "CONVERSATION_STATE" + " ADD " + ConversationStateDao.Properties.LastSeqno.columnName + " INTEGER DEFAULT -1");
                }
            }
            if (oldVersion < 17) {
                if (!hasColumn(db, "USER", UserDao.Properties.VipLabelPath.columnName)) {
                    db.execSQL("ALTER TABLE USER ADD " + UserDao.Properties.VipLabelPath.columnName + " TEXT");
                }
            }
        }

        /**
         * chk column exists
         *
         * @param db         db
         * @param tableName  tableName
         * @param columnName columnName
         * @return boolean
         */
        boolean hasColumn(Database db, String tableName, String columnName) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // Compared case-insensitively, matching how SQLite treats column names; the
                    // cursor is closed on both the match and no-match paths, and a null cursor
                    // counts as no column.
                    if (columnName.equalsIgnoreCase(name)) {
                        cursor.close();
                        return true;
                    }
                }
                cursor.close();
            }

            return false;
        }
    }

    /**
     * Does nothing without a context or a logged-in account. Everything after reading the uid runs
     * under lock, so concurrent calls, closeDb and reInitDb cannot interleave with opening or
     * swapping the session.
     */
    public static void initDb(Context context) {
        if (context == null) {
            return;
        }
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            return;
        }
        long uid = BiliAccount.getInstance(context).getMid();
        synchronized (lock) {
            // On x86 the library file is located and loaded by absolute path; if no file is found,
            // libLoaded stays false and the database is still opened, so loading is tried again
            // next call. A failed load returns before any database is opened.
            if (!libLoaded) {
                if (isX86Device()) {
                    File x86 = AppLibraryLoader.getInstance(context).findLibrary("ijkffmpeg");
                    if (x86 != null && x86.exists()) {
                        try {
                            System.load(x86.getAbsolutePath());
                        } catch (Exception | UnsatisfiedLinkError e) {
                            libLoaded = false;
                            return;
                        }
                        libLoaded = true;
                    }
                } else {
                    // Any exception from loadLibrary propagates out of initDb with libLoaded still
                    // false and no database opened.
                    AppLibraryLoader.getInstance(context).loadLibrary("ijkffmpeg");
                    libLoaded = true;
                }
            }
            if (session != null) {
                // Same account: the open session is kept as is. A different uid closes the old
                // database first so the block below opens the new account's file.
                if (currentUserId != uid) { // 更换登陆账号在进行db关闭
                    Database database = session.getDatabase();
                    database.close();
                    session = null;
                }
            }
            if (session == null) {
                boolean isNorraRia = IMChatUtils.isNorraRiaApp(context);
                // One file per account and kind: uid 12345 gives IM12345 for the plain database
                // and IM12345-e for the encrypted one.
                DbOpenHelper helper = new DbOpenHelper(context.getApplicationContext(),
                        "IM" + uid + (isNorraRia ? "" : "-e"));

                currentUserId = uid;
                // The encrypted variant's key is a fixed prefix followed by the uid. Opening runs
                // DbOpenHelper.onCreate or onUpgrade, so timestampAdded is meaningful only after
                // this line.
                Database db = isNorraRia ? helper.getWritableDb() : helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER" + uid);

                session = new DaoMaster(db).newSession();

                // Runs with session already assigned and lock still held; Java monitors are
                // reentrant, so getSession called from this thread does not block.
                if (helper.timestampAdded) { // fix ConversationState timestamp needed fix before DB version 8
                    ChatRepository.fixConversationStateTimestamps();
                }
            }
        }
    }

    /**
     * Acts only when a session with a database exists, clearing both the session and its account
     * id.
     */
    public static void closeDb() {
        synchronized (lock) {
            if (session != null && session.getDatabase() != null) {
                session.getDatabase().close();
                session = null;
                currentUserId = 0;
            }
        }
    }

    /**
     * Holds lock for the whole sequence, including the 600 ms sleep, so other threads calling
     * getSession or initDb wait until the reopened session is in place. Unlike initDb, it closes
     * the database even for the same account. An interrupt is reported and the reopen continues;
     * the nested initDb takes the same reentrant lock.
     */
    public static void reInitDb(Context context) {
        synchronized (lock) {
            BLog.w("DbManager", "start reInitDb");
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                ErrorReporter2.report(e);
            }
            if (session != null) {
                Database database = session.getDatabase();
                database.close();
                session = null;
            }
            initDb(context);
        }
    }

    /**
     * Answers false at once unless AbiUtils or CpuUtils reports x86; only then is the APK scanned,
     * with the result cached in isX86. True when x86 survives the filtering in getCapableCpuAbis.
     */
    public static boolean isX86Device() {
        if (AbiUtils.isX86() || isX86Cpu()) {
            if (isX86 != null) {
                return isX86;
            } else {
                Context context = AppHolder.getApplication();
                List<String> list = getCapableCpuAbis(context);
                isX86 = list.contains("x86");
                return isX86;
            }
        }
        return false;
    }

    /** The CPU is an x86 one (the ABI the system prefers for the app). */
    private static boolean isX86Cpu() {
        CpuUtils.ARCH arch = CpuUtils.getArch(AppHolder.getApplication());
        return arch == CpuUtils.ARCH.X86 || arch == CpuUtils.ARCH.X86_64;
    }

    /**
     * Returns the device ABIs, in the device's order, that the APK also ships native code for. If
     * the APK has no lib entries or cannot be opened, nothing is filtered and every device ABI is
     * returned.
     */
    public static List<String> getCapableCpuAbis(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        Set<String> apkAbis = new HashSet<>();

        if (applicationInfo != null) {
            final String apkPath = applicationInfo.sourceDir;
            final String apkCpuIdentifier = "lib" + File.separator;
            final String cpuAbiSplit = File.separator + "";
            ZipFile apkFile = null;

            try {
                apkFile = new ZipFile(apkPath);
                Enumeration<? extends ZipEntry> entries = apkFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName == null) {
                        continue;
                    }
                    // Names containing ../ are skipped, so only plain paths contribute ABI names.
                    if (entryName.contains("../")) {
                        continue;
                    }
                    if (entryName.startsWith(apkCpuIdentifier)) {
                        // Example: lib/x86/libfoo.so gives start 4 and end 7, the first separator
                        // after lib/, so x86 is recorded. A name with no separator after the
                        // folder, such as lib/x86, gives end -1 and is logged instead.
                        final int start = entryName.indexOf(apkCpuIdentifier) + apkCpuIdentifier.length();
                        final int end = entryName.indexOf(cpuAbiSplit, apkCpuIdentifier.length());
                        if (end > start && end < entryName.length()) {
                            apkAbis.add(entryName.substring(start, end));
                        } else {
                            BLog.w("DbManager", "Substring bounded, length = " + entryName.length() + ", start = " + start + ", end = " + end);
                        }
                    }
                }
            } catch (IOException e) {
                BLog.w("DbManager", e);
            } finally {
                if (apkFile != null) {
                    try {
                        apkFile.close();
                    } catch (IOException e) {
                        BLog.w("DbManager", e);
                    }
                }
            }
        }

        List<String> abis = new ArrayList<>();
        // API 21 and up report the full preference-ordered list; older releases only have the
        // primary and secondary ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] cpuAbis = Build.SUPPORTED_ABIS;
            if (cpuAbis != null) {
                Collections.addAll(abis, cpuAbis);
            } else {
                BLog.w("DbManager", "Cpu abis is null.");
            }
        } else {
            abis.add(Build.CPU_ABI);
            abis.add(Build.CPU_ABI2);
        }

        if (isX86Cpu()) {
            // "x86" goes first whenever isX86Cpu() is true, even when the Build fields do not
            // list it.
            abis.add(0, "x86");
        }

        BLog.d("DbManager", "Build cpu abis = " + abis);
        BLog.d("DbManager", "Apk cpu abis = " + apkAbis);

        // Keeps the device order while dropping ABIs the APK has no folder for: device [x86,
        // arm64-v8a, armeabi-v7a] with APK folders {armeabi-v7a} leaves [armeabi-v7a], so
        // isX86Device answers false.
        if (apkAbis.size() > 0) {
            Iterator<String> iterator = abis.iterator();
            while (iterator.hasNext()) {
                String cpAbi = iterator.next();
                if (!apkAbis.contains(cpAbi)) {
                    iterator.remove();
                }
            }
        }
        BLog.d("DbManager", "Capable cpu abis = " + abis);
        return abis;
    }

    /**
     * Read under lock so a caller never sees a session mid-swap; null until initDb opens a
     * database and again after closeDb.
     */
    public static DaoSession getSession() {
        synchronized (lock) {
            return session;
        }
    }

}
