/*
 * Stores and reads preference values in one SharedPreferences file named SharedUtil, obtained
 * through XprefManager. Each public method builds a PrefsRequest with neutral defaults, sets the
 * action string and the relevant value fields directly, then passes it to execute. For SET actions
 * and REMOVE, execute switches on the action and writes through the editor. For GET actions it
 * writes the stored or default value back into the request. The same object therefore carries both
 * the input and the result. The group argument travels along but never selects a different file.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.xpref.XprefManager;

public final class PrefsHelper {
    /**
     * A mutable carrier for one call. The enclosing class can reach its private fields, so after
     * build() the public methods overwrite action and value fields, and execute overwrites value
     * fields with read results.
     */
    private static class PrefsRequest {
        private Context context;
        private String group;
        /**
         * The builder has no setter for action, so it stays null until the calling method assigns
         * one. A null action makes the string switch in execute throw NullPointerException, which
         * the catch there reports.
         */
        private String action;
        private String key;


        /**
         * Each xValue field holds the value to write for SET actions and receives the read value
         * for GET actions.
         */
        private String stringValue;
        /**
         * Each defaultX field is the fallback that a GET action passes to SharedPreferences for a
         * missing key.
         */
        private String defaultString;

        private int intValue;
        private int defaultInt;

        private long longValue;
        private long defaultLong;

        private float floatValue;
        private float defaultFloat;

        private double doubleValue;
        private double defaultDouble;

        private boolean booleanValue;
        private boolean defaultBoolean;


        /**
         * Copies every builder field, so later changes to the builder do not affect a request that
         * has already been built.
         */
        private PrefsRequest(PrefsRequestBuilder builder) {
            this.context = builder.context;
            this.group = builder.group;
            this.action = builder.action;
            this.key = builder.key;


            this.stringValue = builder.stringValue;
            this.defaultString = builder.defaultString;

            this.intValue = builder.intValue;
            this.defaultInt = builder.defaultInt;

            this.longValue = builder.longValue;
            this.defaultLong = builder.defaultLong;

            this.floatValue = builder.floatValue;
            this.defaultFloat = builder.defaultFloat;

            this.doubleValue = builder.doubleValue;
            this.defaultDouble = builder.defaultDouble;

            this.booleanValue = builder.booleanValue;
            this.defaultBoolean = builder.defaultBoolean;

        }

        public Context getContext() {
            return context;
        }

        public String getGroup() {
            return group;
        }

        public String getAction() {
            return action;
        }

        public String getKey() {
            return key;
        }

        public String getStringValue() {
            return stringValue;
        }

        public String getDefaultString() {
            return defaultString;
        }

        public int getIntValue() {
            return intValue;
        }

        public int getDefaultInt() {
            return defaultInt;
        }

        public long getLongValue() {
            return longValue;
        }

        public long getDefaultLong() {
            return defaultLong;
        }

        public float getFloatValue() {
            return floatValue;
        }

        public float getDefaultFloat() {
            return defaultFloat;
        }

        public boolean getBooleanValue() {
            return booleanValue;
        }

        /**
         * A fluent builder: every with-method stores its argument and returns the same builder so
         * calls can be chained.
         */
        public static class PrefsRequestBuilder {
            private Context context;
            private String group;
            private String action;
            private String key;


            private String stringValue;
            private String defaultString;

            private int intValue;
            private int defaultInt;

            private long longValue;
            private long defaultLong;

            private float floatValue;
            private float defaultFloat;

            private double doubleValue;
            private double defaultDouble;

            private boolean booleanValue;
            private boolean defaultBoolean;

            /**
             * The application context is kept instead of the given one, so a request does not hold
             * a reference to a shorter-lived context. A null argument leaves the field null, and
             * execute then does nothing.
             */
            public PrefsRequestBuilder withContext(Context context) {
                if (context != null) {
                    this.context = context.getApplicationContext();
                }
                return this;
            }

            public PrefsRequestBuilder withGroup(String group) {
                this.group = group;
                return this;
            }

            public PrefsRequestBuilder withKey(String key) {
                this.key = key;
                return this;
            }

            public PrefsRequestBuilder withStringValue(String stringValue) {
                this.stringValue = stringValue;
                return this;
            }

            public PrefsRequestBuilder withDefaultString(String defaultString) {
                this.defaultString = defaultString;
                return this;
            }

            public PrefsRequestBuilder withIntValue(int intValue) {
                this.intValue = intValue;
                return this;

            }

            public PrefsRequestBuilder withDefaultInt(int defaultInt) {
                this.defaultInt = defaultInt;
                return this;
            }

            public PrefsRequestBuilder withLongValue(long longValue) {
                this.longValue = longValue;
                return this;

            }

            public PrefsRequestBuilder withDefaultLong(long defaultLong) {
                this.defaultLong = defaultLong;
                return this;
            }

            public PrefsRequestBuilder withFloatValue(float floatValue) {
                this.floatValue = floatValue;
                return this;

            }

            public PrefsRequestBuilder withDefaultFloat(float defaultFloat) {
                this.defaultFloat = defaultFloat;
                return this;
            }

            public PrefsRequestBuilder withDoubleValue(double doubleValue) {
                this.doubleValue = doubleValue;
                return this;

            }

            public PrefsRequestBuilder withDefaultDouble(double defaultDouble) {
                this.defaultDouble = defaultDouble;
                return this;
            }

            public PrefsRequestBuilder withBooleanValue(boolean booleanValue) {
                this.booleanValue = booleanValue;
                return this;
            }

            public PrefsRequestBuilder withDefaultBoolean(boolean defaultBoolean) {
                this.defaultBoolean = defaultBoolean;
                return this;
            }

            /**
             * Each call produces a new, independent PrefsRequest from the builder's current
             * fields.
             */
            public PrefsRequest build() {
                return new PrefsRequest(this);
            }
        }
    }

    /**
     * Each action name is matched by string equality in the switch inside execute; a value
     * matching none of them does nothing.
     */
    private static final String ACTION_SET_STRING = "ACTION_SET_STRING";
    private static final String ACTION_GET_STRING = "ACTION_GET_STRING";
    private static final String ACTION_SET_INT = "ACTION_SET_INT";
    private static final String ACTION_GET_INT = "ACTION_GET_INT";
    private static final String ACTION_SET_LONG = "ACTION_SET_LONG";
    private static final String ACTION_GET_LONG = "ACTION_GET_LONG";

    private static final String ACTION_SET_FLOAT = "ACTION_SET_FLOAT";
    private static final String ACTION_GET_FLOAT = "ACTION_GET_FLOAT";
    private static final String ACTION_SET_BOOL = "ACTION_SET_BOOL";
    private static final String ACTION_GET_BOOL = "ACTION_GET_BOOL";
    private static final String ACTION_REMOVE = "ACTION_REMOVE";

    /**
     * The single preferences file name used for every key, whatever group is passed.
     */
    private static final String DEFAULT_PREF_SHARED_UTIL = "SharedUtil";


    /**
     * Each typed value is used as both the value and the default for its type, so a GET that finds
     * nothing returns what was put in.
     */
    private static PrefsRequest buildRequest(Context context,
                                             String group,
                                             String key,
                                             String stringValue,
                                             int intValue,
                                             long longValue,
                                             double doubleValue,
                                             float floatValue,
                                             boolean booleanValue) {
        Preconditions2.checkNotNull(context, "The Context is null!");

        return new PrefsRequest.PrefsRequestBuilder()
                .withContext(context)
                .withGroup(group)
                .withKey(key)
                .withStringValue(stringValue)
                .withDefaultString(stringValue)
                .withIntValue(intValue)
                .withDefaultInt(intValue)
                .withLongValue(longValue)
                .withDefaultLong(longValue)
                .withDoubleValue(doubleValue)
                .withDefaultDouble(doubleValue)
                .withFloatValue(floatValue)
                .withDefaultFloat(floatValue)
                .withBooleanValue(booleanValue)
                .withDefaultBoolean(booleanValue)
                .build();
    }

    /**
     * Fills every type with a neutral value (empty string, zeros, false). Callers then overwrite
     * only the fields their action uses.
     */
    private static PrefsRequest buildDefaultRequest(Context context,
                                                    String group,
                                                    String key) {

        return buildRequest(context,
                group,
                key,
                "",
                0,
                0,
                0,
                0,
                false);
    }


    /**
     * Returns the request untouched when there is no context or the key is blank. StringUtils2
     * also treats the text "null" as blank, so for such a key a GET keeps its preset default and a
     * SET writes nothing.
     */
    private static PrefsRequest execute(PrefsRequest request) {
        if (request == null
                || request.getContext() == null) {
            return request;
        }


        if (StringUtils2.isBlank(request.getKey())) {
            return request;
        }

        // the group is read but not used; all values live in the shared file
        if (!StringUtils2.isBlank(request.getGroup())) {
            request.getGroup();
        }

        final Context context = request.getContext();
        final String key = request.getKey();

        try {
            SharedPreferences sharedPreferences = XprefManager.getSharedPreferences(
                    context,
                    DEFAULT_PREF_SHARED_UTIL);

            // An editor is created even for GET actions. Only the SET actions and REMOVE call
            // apply, which updates the in-memory preferences at once and writes to disk
            // asynchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            switch (request.getAction()) {
                case ACTION_REMOVE:
                    editor.remove(key);
                    editor.apply();
                    break;
                case ACTION_SET_STRING:
                    editor.putString(key, request.getStringValue());
                    editor.apply();
                    break;
                case ACTION_GET_STRING:
                    String value = sharedPreferences.getString(key, request.getDefaultString());
                    // The read value replaces stringValue in the request, which is how the result
                    // reaches the caller.
                    request.stringValue = value;
                    break;
                case ACTION_SET_INT:
                    editor.putInt(key, request.getIntValue());
                    editor.apply();
                    break;
                case ACTION_GET_INT:
                    request.intValue = sharedPreferences.getInt(key, request.getDefaultInt());
                    break;
                case ACTION_SET_LONG:
                    editor.putLong(key, request.getLongValue());
                    editor.apply();
                    break;
                case ACTION_GET_LONG:
                    request.longValue = sharedPreferences.getLong(key, request.getDefaultLong());
                    break;
                case ACTION_SET_FLOAT:
                    editor.putFloat(key, request.getFloatValue());
                    editor.apply();
                    break;
                case ACTION_GET_FLOAT:
                    request.floatValue = sharedPreferences.getFloat(key, request.getDefaultFloat());
                    break;
                case ACTION_SET_BOOL:
                    editor.putBoolean(key, request.getBooleanValue());
                    editor.apply();
                    break;
                case ACTION_GET_BOOL:
                    // Reads the defaultBoolean field directly because PrefsRequest has no getter
                    // for it.
                    request.booleanValue = sharedPreferences.getBoolean(key, request.defaultBoolean);
                    break;
            }
        } catch (Exception e) {
            // Any failure, including a null action, is reported, and the request is returned with
            // its preset values. A GET therefore yields its default.
            ErrorReporter2.report(e);
        }
        return request;
    }


    /**
     * Sets both defaultBoolean and booleanValue to defaultValue. If execute returns early or
     * fails, the value read back is still defaultValue. For example, a blank key returns
     * defaultValue without touching the file.
     */
    public static boolean getBoolean(Context context, String group, String key,
                                     boolean defaultValue) {
        PrefsRequest request = buildDefaultRequest(context, group, key);
        request.action = ACTION_GET_BOOL;
        request.defaultBoolean = defaultValue;
        request.booleanValue = defaultValue;

        execute(request);
        return request != null ? request.getBooleanValue() : false;
    }

    /**
     * Sets only booleanValue for writing. The write goes through apply, so it returns before the
     * value reaches disk.
     */
    public static void putBoolean(Context context, String group, String key, boolean value) {
        PrefsRequest request = buildDefaultRequest(context, group, key);
        request.action = ACTION_SET_BOOL;
        request.booleanValue = value;

        execute(request);
    }
}
