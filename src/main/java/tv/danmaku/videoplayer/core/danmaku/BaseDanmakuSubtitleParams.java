package tv.danmaku.videoplayer.core.danmaku;

import java.util.List;

/** The subtitle tracks of a page, one language each, as the page's danmaku answer lists them. */
public class BaseDanmakuSubtitleParams {
    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    /** One subtitle track: its id, language key ("lan", e.g. "zh-CN"), label ("lan_doc") and file. */
    public static class Language {
        private long id;
        private String lan;
        private String lanDoc;
        private String subtitleUrl;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getKey() {
            return lan;
        }

        public void setLan(String lan) {
            this.lan = lan;
        }

        public String getLabel() {
            return lanDoc;
        }

        public void setLanDoc(String lanDoc) {
            this.lanDoc = lanDoc;
        }

        public String getSubtitleUrl() {
            return subtitleUrl;
        }

        public void setSubtitleUrl(String subtitleUrl) {
            this.subtitleUrl = subtitleUrl;
        }
    }
}
