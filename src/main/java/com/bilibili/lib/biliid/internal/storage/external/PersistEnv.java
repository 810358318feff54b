/*
 * Holds one snapshot of persisted environment values: fixed fields plus a string map for extra
 * entries whose keys are the KEY_PUB_* constants listed in mapKeys. PersistEnvCache keeps one live
 * instance behind a lock and gives a clone of it to the file writer.
 */
package com.bilibili.lib.biliid.internal.storage.external;

import android.support.annotation.Keep;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for fields in persist environment.
 */
@Keep
public class PersistEnv implements  Cloneable {

    public static final String KEY_PUB_MODEL = "model";
    public static final String KEY_PUB_BRAND = "brand";


    public static final String KEY_PUB_OAID = "msa_oaid";
    public static final String KEY_PUB_UDID = "msa_udid";
    public static final String KEY_PUB_VAID = "msa_vaid";

    public static final String KEY_PUB_AAID = "msa_aaid";



    public static final String KEY_PUB_APP_VERSION_CHECKED = "msa_app_versin_checked";


    /**
     * Fixed-size list of all seven map keys above, in declaration order; a new key constant is not
     * part of it until it is added here.
     */
    public static final List<String> mapKeys = Arrays.asList(KEY_PUB_MODEL, KEY_PUB_BRAND, KEY_PUB_OAID, KEY_PUB_UDID, KEY_PUB_VAID, KEY_PUB_AAID, KEY_PUB_APP_VERSION_CHECKED);

    public String buvid;
    public String buvid2;
    public long fts;

    public String androidid;

    public String imei;
    public String guid;

    public String did;

    public String buvidBackup;
    public int fiv;
    public String buvidLocal;
    public String buvidServer;

    public Map<String, String> mapPersistEnv = new HashMap<>();


    @Override
    public PersistEnv clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares this mapPersistEnv
            // instance with the original. The catch only satisfies the checked exception, since
            // the class implements Cloneable.
            return  (PersistEnv) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

    }
}
