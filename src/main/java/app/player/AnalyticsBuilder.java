/*
 * Collects per-type collection settings and shared flags through a fluent nested builder, then
 * create() turns them into one tag config registered under the default tag. Four CollectConfig
 * builders are kept, one each for types 0, 1 and 3 plus an extra one. The URL setter reaches only
 * the three typed builders, while the flag setters reach all four. create() builds every config,
 * initialises ConfigStore and ContextManager with the saved context, and stores the tag config. It
 * then applies the tag and report settings.
 */
package app.player;

import android.content.Context;

public class AnalyticsBuilder {
  public static class Builder {
    CollectConfig.Builder type1Builder;
    CollectConfig.Builder type0Builder;
    CollectConfig.Builder type3Builder;
    CollectConfig.Builder extraBuilder;

    /**
     * Both are handed as they stand to AnalyticsManager.setTag and ConfigStore.applyReportConfig
     * when create() runs, and nothing in this builder assigns them.
     */
    String tag;
    ReportConfig reportConfig;

    Context context;

    public Builder(Context mContext) {
      context = mContext;
      type1Builder = new CollectConfig.Builder();
      type0Builder = new CollectConfig.Builder();
      type3Builder = new CollectConfig.Builder();
      extraBuilder = new CollectConfig.Builder();
    }

    /**
     * Routes the URL by type: 0, 1 and 3 each have their own builder. Any other value, including
     * 2, is logged as a warning and dropped. The extra builder never receives a URL here.
     */
    public Builder setCollectURL(int type, String collectURL) {
      SdkLog.info("HianalyticsSDK", "Builder.setCollectURL(int type,String collectURL) is execute.TYPE : " + type);
      switch (type) {
        case 0:
          type0Builder.setCollectUrl(collectURL);
          break;
        case 1:
          type1Builder.setCollectUrl(collectURL);
          break;
        case 3:
          type3Builder.setCollectUrl(collectURL);
          break;
        default:
          SdkLog.warn("HianalyticsSDK", "Builder.setCollectURL(int type,String collectURL): invalid type!");
          break;
      }
      return this;
    }

    @Deprecated
    public Builder setEnableUDID(boolean isReportUDID) {
      SdkLog.info("HianalyticsSDK", "Builder.setEnableUDID(boolean isReportUDID) is execute.");
      type1Builder.setEnableUDID(isReportUDID);
      type0Builder.setEnableUDID(isReportUDID);
      type3Builder.setEnableUDID(isReportUDID);
      extraBuilder.setEnableUDID(isReportUDID);
      return this;
    }

    @Deprecated
    public Builder setEnableSN(boolean isReportSN) {
      SdkLog.info("HianalyticsSDK", "Builder.setEnableSN(boolean isReportSN) is execute.");
      type1Builder.setEnableSN(isReportSN);
      type0Builder.setEnableSN(isReportSN);
      type3Builder.setEnableSN(isReportSN);
      extraBuilder.setEnableSN(isReportSN);
      return this;
    }

    @Deprecated
    public Builder setEnableImei(boolean isReportAndroidImei) {
      SdkLog.info("HianalyticsSDK", "Builder.setEnableImei(boolean isReportAndroidImei) is execute.");
      type0Builder.setEnableImei(isReportAndroidImei);
      type1Builder.setEnableImei(isReportAndroidImei);
      type3Builder.setEnableImei(isReportAndroidImei);
      extraBuilder.setEnableImei(isReportAndroidImei);
      return this;
    }

    public void create() {
      // Without a context nothing is built or registered, so the whole call is a logged no-op.
      if (context == null) {
        SdkLog.error("HianalyticsSDK", "analyticsConf create(): context is null,create failed!");
        return;
      }
      SdkLog.info("HianalyticsSDK", "Builder.create() is execute.");
      CollectConfig type1Config = type1Builder.build();
      CollectConfig type0Config = type0Builder.build();
      CollectConfig type3Config = type3Builder.build();
      CollectConfig extraConfig = extraBuilder.build();
      TagConfig tagConfig = new TagConfig("_default_config_tag");
      tagConfig.setType0Config(type0Config);
      tagConfig.setType1Config(type1Config);
      tagConfig.setType3Config(type3Config);
      tagConfig.setExtraConfig(extraConfig);
      ConfigStore.getInstance().init(this.context);
      ContextManager.getInstance().init(this.context);
      // Stored under the same default tag that AnalyticsProxy looks up, after both stores were
      // initialised with the context.
      ConfigStore.getInstance().putConfig("_default_config_tag", tagConfig);

      AnalyticsManager.setTag(this.tag);
      ConfigStore.getInstance().applyReportConfig(this.context, reportConfig);
    }
  }
}
