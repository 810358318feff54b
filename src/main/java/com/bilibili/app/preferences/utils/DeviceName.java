/*
 * Works out a readable device name from the build's manufacturer, model and device strings, and
 * caches the first result in a static field. getInstance builds it once through createDefault,
 * which reads the build fields and hands them to create. create asks translateBrand to map the
 * lowercased manufacturer to a localized brand through brandMap, then derives brand, fullName,
 * displayName and the two flags from whether that lookup succeeded. brandMap is filled lazily
 * inside translateBrand, one initial's group at a time.
 */
package com.bilibili.app.preferences.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;

import java.util.HashMap;
import java.util.Locale;

@Deprecated
public final class DeviceName {
    /**
     * Set by the first getInstance call and returned unchanged afterwards, so the Context passed
     * to later calls has no effect.
     */
    private static DeviceName instance;
    public String manufacturer;
    public String brand;
    public String model;
    /**
     * Manufacturer, model and device joined as "MANUFACTURER MODEL (DEVICE)"; for example Acme, M1
     * and m1dev give "Acme M1 (m1dev)".
     */
    public String fullName;
    /**
     * Brand followed by model; the brand is the localized one on a hit, for example "Acme M1" when
     * the manufacturer has no mapping.
     */
    public String displayName;
    /**
     * Maps lowercase manufacturer names to localized brand names; only the group for the
     * manufacturer's initial gets loaded.
     */
    public HashMap<String, String> brandMap = new HashMap<>();
    /**
     * Both flags are set together, and only when translateBrand returned a non-empty name. That
     * includes the fixed label for an empty manufacturer and the pass-through for an initial
     * without a group.
     */
    public boolean knownBrand;
    public boolean brandResolved;

    /**
     * Fills only manufacturer and model; create sets every derived field.
     */
    private DeviceName(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }

    public static DeviceName getInstance(Context app) {
        // Reuses the cached instance, so the build fields are read only while no instance is
        // cached yet.
        if (instance != null) {
            return instance;
        } else {
            instance = createDefault(app);
            return instance;
        }
    }


    private static final DeviceName createDefault(Context app) {
        // Only the manufacturer is trimmed, because translateBrand switches on its first
        // character. A leading space would pick the default branch instead of the brand's initial
        // group.
        String manufacturer = StringUtils.nullToEmpty(Build.MANUFACTURER).trim();
        String model = StringUtils.nullToEmpty(Build.MODEL);
        String device = StringUtils.nullToEmpty(Build.DEVICE);
        return DeviceName.create(app, manufacturer, model, device);
    }


    /**
     * fullName is built from the raw values first. The brand lookup comes next, and the fallbacks
     * only after it, because they depend on whether the lookup hit.
     */
    private static final DeviceName create(Context app, String manufacturer, String model, String device) {
        DeviceName self = new DeviceName(manufacturer, model);
        // Locale.US keeps this formatting independent of the device's locale.
        self.fullName = String.format(Locale.US, "%s %s (%s)", manufacturer, model, device);
        self.brand = self.translateBrand(manufacturer);
        // On a hit, for example "Dell Inc." lowered to "dell inc." in the d group, the brand is
        // marked as known and displayName uses the localized brand.
        if (!TextUtils.isEmpty(self.brand)) {
            self.knownBrand = true;
            self.brandResolved = true;
            self.displayName = String.format(Locale.US, "%s %s", self.brand, model);
        }
        // translateBrand returns null on a miss. For example "Acme" loads the a group, finds no
        // "acme", falls back to the raw "Acme" and leaves both flags false.
        if (TextUtils.isEmpty(self.brand)) {
            self.brand = manufacturer;
        }
        // displayName is still empty here only when the lookup missed. This format call uses the
        // default locale, unlike the one inside the hit branch.
        if (TextUtils.isEmpty(self.displayName)) {
            self.displayName = String.format("%s %s", self.brand, model);
        }
        return self;
    }

    // Loads the localized names for the manufacturer's initial; an unlisted name under a known initial yields null.
    private synchronized String translateBrand(String maybeBrand) {
        // An empty manufacturer never reaches charAt(0). It gets a fixed non-empty label, which
        // create then treats as a known brand.
        if (TextUtils.isEmpty(maybeBrand)) {
            return "未知";
        }
        // The whole lowercase name is the lookup key, and only its first character chooses the
        // group to load. Keys must match exactly, spaces and punctuation included, as with "bn
        // llc" or "dell inc.".
        final String sep = maybeBrand.toLowerCase(Locale.US);
        switch (sep.charAt(0)) {
            // Each case only adds entries and then breaks. Reloading a group rewrites the same
            // keys with the same values, so the map stays consistent.
            case 'a':
                brandMap.put("apanda", "首派");
                brandMap.put("aigo_aigopad", "爱国者");
                brandMap.put("aux", "奥克斯");
                brandMap.put("amlogic", "晶晨");
                brandMap.put("archos", "爱可视");
                brandMap.put("acer", "宏碁");
                brandMap.put("asus", "华硕");
                brandMap.put("alps", "alps");
                brandMap.put("alcatel", "阿尔卡特");
                brandMap.put("allwinner", "全志");
                brandMap.put("ainol", "艾诺");
                brandMap.put("aocos", "奥可视");
                brandMap.put("amazon", "亚马逊");
                brandMap.put("ainol", "艾诺");
                brandMap.put("amoi", "夏新");
                brandMap.put("android", "安卓");
                break;
            case 'b':
                brandMap.put("bbk", "步步高");
                brandMap.put("benwee", "本为");
                brandMap.put("boway", "邦华");
                brandMap.put("blephone", "百立丰");
                brandMap.put("blw", "葳朗");
                // Several spellings of one vendor map to the same display name, so variant
                // manufacturer strings resolve alike.
                brandMap.put("bn llc", "Barnes & Noble");
                brandMap.put("basewin", "盛本");
                brandMap.put("bn", "Barnes & Noble");
                brandMap.put("bird", "波导");
                brandMap.put("bungbungame", "戏智");
                brandMap.put("bfb", "百分百");
                brandMap.put("bror", "铂锐");
                brandMap.put("baidu", "百度");
                brandMap.put("barnes&noble", "Barnes & Noble");
                brandMap.put("barnes & noble", "Barnes & Noble");
                break;
            case 'c':
                brandMap.put("colorfly", "七彩虹");
                brandMap.put("chinafuture", "ChinaFuture");
                brandMap.put("cth", "CTH");
                brandMap.put("changhong", "长虹");
                brandMap.put("chaoxing", "超星");
                brandMap.put("chinaleap", "本易");
                brandMap.put("chinaleap_armm3v", "本易");
                brandMap.put("chuvi v99", "漫音");
                brandMap.put("commtiva", "康法");
                brandMap.put("coolpad", "酷派");
                brandMap.put("cowon", "爱欧迪");
                brandMap.put("ctyon", "世纪天元");
                brandMap.put("cube", "酷比魔方");
                break;
            case 'd':
                brandMap.put("dell", "戴尔");
                brandMap.put("dell inc", "戴尔");
                brandMap.put("dell inc.", "戴尔");
                brandMap.put("dakele", "大可乐");
                brandMap.put("doov", "朵唯");
                brandMap.put("dbror", "铂锐");
                break;
            case 'e':
                brandMap.put("ephone", "易丰");
                brandMap.put("ergotech", "人因");
                brandMap.put("eavoo", "奕虎");
                brandMap.put("ebest", "E派");
                brandMap.put("ereneben", "E人E本");
                brandMap.put("epade", "易派");
                brandMap.put("eton", "易通");
                break;
            case 'f':
                brandMap.put("freescale", "飞思卡尔");
                brandMap.put("foreverdragon", "ForeverDragon");
                brandMap.put("fih", "富士康");
                brandMap.put("fdt", "锋达通");
                brandMap.put("fujitsu", "富士通");
                brandMap.put("five", "五元素");
                break;
            case 'g':
                brandMap.put("greenorange", "青橙");
                brandMap.put("gadmei", "佳的美");
                brandMap.put("garmin-asus", "Garmin-Asus");
                brandMap.put("guangxin", "广信");
                brandMap.put("gionee", "金立");
                brandMap.put("galaxy", "Galaxy");
                brandMap.put("gt-g2", "佳通");
                brandMap.put("gt-i9220", "GT-I9220");
                brandMap.put("gt-i9300", "GT-I9300");
                break;
            case 'h':
                brandMap.put("hp", "惠普");
                brandMap.put("htc", "HTC");
                brandMap.put("huawei", "华为");
                brandMap.put("hisense", "海信");
                brandMap.put("hesens", "和信");
                brandMap.put("haier", "海尔");
                brandMap.put("hualu", "华录");
                brandMap.put("hosin", "欧新");
                brandMap.put("huaqin", "华勤");
                brandMap.put("hyundai", "HYUNDAI");
                break;
            case 'i':
                brandMap.put("infotmic", "盈方微");
                brandMap.put("intel", "英特尔");
                brandMap.put("ifive", "五元素");
                brandMap.put("ireadygo", "瑞高");
                break;
            case 'j':
                brandMap.put("jy", "佳域");
                brandMap.put("jiayu", "佳域");
                brandMap.put("jyt", "佳域");
                brandMap.put("jsr", "JSR");
                break;
            case 'k':
                brandMap.put("koobee", "酷比");
                brandMap.put("kingpad", "森密");
                brandMap.put("kyocera", "京瓷");
                brandMap.put("konka", "康佳");
                brandMap.put("kttech", "KTTECH");
                brandMap.put("k-touch", "天语");
                break;
            case 'l':
                brandMap.put("lenovo", "联想");
                brandMap.put("lge", "LG");
                brandMap.put("lovme", "爱我");
                brandMap.put("longcheer", "齐乐");
                break;
            case 'm':
                brandMap.put("mt6515m", "MT6515M");
                brandMap.put("mtk6515m", "MTK6515M");
                brandMap.put("moto", "摩托罗拉");
                brandMap.put("mot", "摩托罗拉");
                brandMap.put("motorola", "摩托罗拉");
                brandMap.put("mimi", "米米");
                brandMap.put("mid", "MID");
                brandMap.put("matsunichi", "松日");
                break;
            // The u group sits out of alphabetical order; case order has no effect on which group
            // is chosen.
            case 'u':
                brandMap.put("umi", "优米");
                brandMap.put("utime", "联代");
                brandMap.put("u9gt v", "U9GT V");
                brandMap.put("upad", "UPad");
                brandMap.put("unknown", "未知");
                break;
            case 'n':
                brandMap.put("newman", "纽曼");
                brandMap.put("noahedu", "诺亚舟");
                brandMap.put("neo", "里奥");
                brandMap.put("njx", "南极星");
                brandMap.put("nvidia", "英伟达");
                brandMap.put("nec", "NEC");
                brandMap.put("n90 dual core fhd", "原道");
                break;
            case 'o':
                brandMap.put("ozzo", "奥卓");
                brandMap.put("onda", "昂达");
                brandMap.put("odys", "Odys");
                brandMap.put("oppo", "OPPO");
                brandMap.put("oushang", "欧尚");
                break;
            case 'p':
                brandMap.put("pipo", "品铂");
                brandMap.put("panasonic", "松下");
                brandMap.put("pantech", "泛泰");
                brandMap.put("philips", "飞利浦");
                break;
            case 'r':
                brandMap.put("rockchip", "瑞芯微");
                brandMap.put("renesas", "优派");
                brandMap.put("ramos", "蓝魔");
                brandMap.put("raymond", "高仿iPhone4S");
                brandMap.put("roma", "roma");
                break;
            case 's':
                brandMap.put("sony", "索尼");
                brandMap.put("sony_nw", "索尼");
                brandMap.put("sony corporation", "索尼");
                brandMap.put("sony ericsson", "索爱");
                brandMap.put("sonyericsson", "索爱");
                brandMap.put("sprd", "展讯");
                brandMap.put("suning", "苏宁");
                brandMap.put("snd", "SND");
                brandMap.put("sxz", "SXZ");
                brandMap.put("se", "索爱");
                brandMap.put("snda.com", "盛大");
                brandMap.put("samsung", "三星");
                brandMap.put("saihon", "赛鸿");
                brandMap.put("saf", "SAF");
                brandMap.put("semc", "索爱");
                brandMap.put("sharp", "夏普");
                brandMap.put("simdo", "心动");
                brandMap.put("smartdevice", "智器");
                brandMap.put("smartdevices", "智器");
                brandMap.put("sk telesys", "SK Telesys");
                brandMap.put("sh-06d", "SH-06D");
                brandMap.put("simcom", "simcom");
                break;
            case 't':
                brandMap.put("toshiba", "东芝");
                brandMap.put("teclast", "台电");
                brandMap.put("tct", "阿尔卡特");
                brandMap.put("tcl", "TCL");
                brandMap.put("thl", "ThL");
                brandMap.put("tianyu", "天语");
                brandMap.put("tooky", "京崎");
                brandMap.put("tonewin", "同威");
                brandMap.put("t-smart", "天迈");
                brandMap.put("technicolor", "Technicolor");
                brandMap.put("telechips", "Telechips");
                brandMap.put("thl-v12", "ThL");
                brandMap.put("tripndroid mobile eng", "TripNDroid Mobile Engineering");
                brandMap.put("tegra", "Tegra");
                break;
            case 'v':
                brandMap.put("vollo", "唯乐");
                brandMap.put("viewsonic", "优派");
                brandMap.put("vanilla", "七彩虹");
                brandMap.put("vinus", "维纳斯");
                break;
            case 'w':
                brandMap.put("wondermedia", "WonderMedia");
                break;
            case 'y':
                brandMap.put("yusun", "语信");
                brandMap.put("yuandao", "原道");
                brandMap.put("yulong", "宇龙");
                break;
            case 'z':
                brandMap.put("zopo", "卓普");
                brandMap.put("zte", "中兴");
                brandMap.put("zhiqi", "ZhiQi");
                break;
            // Initials without a group, such as digits, q or x, store the name under its lowercase
            // key and return it in its original case. For example "Qwerty" returns "Qwerty", so
            // such manufacturers always count as known.
            default:
                brandMap.put(sep, maybeBrand);
                break;
        }
        // Within a loaded group only exact keys hit. For example "Zeta Labs" lowers to "zeta
        // labs", which the z group lacks, so the result is null.
        return brandMap.get(sep);
    }
}
