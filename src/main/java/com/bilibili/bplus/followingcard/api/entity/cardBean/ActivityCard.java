/*
 * Holds the JSON-mapped data of an activity card: the posting user, a sketch with cover, text,
 * link and tags, and an optional vest with content and control entries. Each nested type also
 * implements Parcelable; its write order and its Parcel constructor's read order must stay
 * identical, or fields shift. The vest alone supplies the card description. @Keep stops code
 * shrinking from removing the classes that fastjson fills by reflection.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.CardDescHolder;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class ActivityCard extends CardDescHolder {
    public UserBean user;

    public Sketch sketch;

    public Vest vest;

    public ActivityCard() {
    }

    public ActivityCard(UserBean user, Sketch sketch, Vest vest) {
        this.user = user;
        this.sketch = sketch;
        this.vest = vest;
    }

    @Override
    public CardDesc getCardDesc() {
        // Returns null when there is no vest; otherwise the vest's content is the text and its
        // ctrl list the control entries.
        return vest != null ? new CardDesc(vest.content, vest.ctrl) : null;
    }

    @Keep
    public static class UserBean implements Parcelable {
        @JSONField(name = "uid")
        public long uid;

        @JSONField(name = "uname")
        public String name;

        @JSONField(name = "face")
        public String face;


        public UserBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as uid, name, face; the Parcel constructor reads back in this same order.
            dest.writeLong(this.uid);
            dest.writeString(this.name);
            dest.writeString(this.face);
        }

        protected UserBean(Parcel in) {
            this.uid = in.readLong();
            this.name = in.readString();
            this.face = in.readString();
        }

        /**
         * Parcel uses CREATOR to rebuild instances and typed arrays from a parcel.
         */
        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {return new UserBean(source);}

            @Override
            public UserBean[] newArray(int size) {return new UserBean[size];}
        };
    }

    @Keep
    public static class Sketch implements Parcelable {

        @JSONField(name = "cover_url")
        public String cover;
        @JSONField(name = "desc_text")
        public String desc;
        @JSONField(name = "target_url")
        public String targetUrl;

        @JSONField(name = "biz_type")
        public int bizType;

        @JSONField(name = "tags")
        public List<Tag> tags;
        /**
         * text and title carry no JSONField, so they bind to JSON keys of the same name.
         */
        public String text;
        public String title;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is title, text, desc, cover, targetUrl, bizType, tags, and the
            // constructor below mirrors it; a new field must be added at the same place in both.
            dest.writeString(this.title);
            dest.writeString(this.text);
            dest.writeString(this.desc);
            dest.writeString(this.cover);
            dest.writeString(this.targetUrl);
            dest.writeInt(this.bizType);
            // writeTypedList writes a length prefix, and createTypedArrayList reads it back,
            // rebuilding each Tag through Tag.CREATOR.
            dest.writeTypedList(this.tags);
        }

        public Sketch() {
        }

        protected Sketch(Parcel in) {
            this.title = in.readString();
            this.text = in.readString();
            this.desc = in.readString();
            this.cover = in.readString();
            this.targetUrl = in.readString();
            this.bizType = in.readInt();
            this.tags = in.createTypedArrayList(Tag.CREATOR);
        }

        public static final Creator<Sketch> CREATOR = new Creator<Sketch>() {
            @Override
            public Sketch createFromParcel(Parcel source) {return new Sketch(source);}

            @Override
            public Sketch[] newArray(int size) {return new Sketch[size];}
        };

        @Keep
        public static class Tag implements Parcelable {
            public int type;
            public String name;
            public String color;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Tag is written as type, name, color, the order its Parcel constructor reads.
                dest.writeInt(this.type);
                dest.writeString(this.name);
                dest.writeString(this.color);
            }

            public Tag() {
            }

            protected Tag(Parcel in) {
                this.type = in.readInt();
                this.name = in.readString();
                this.color = in.readString();
            }

            public static final Creator<Tag> CREATOR = new Creator<Tag>() {
                @Override
                public Tag createFromParcel(Parcel source) {return new Tag(source);}

                @Override
                public Tag[] newArray(int size) {return new Tag[size];}
            };
        }
    }

    @Keep
    public static class Vest implements Parcelable {
        public Vest() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.uid);
            dest.writeString(this.content);
            // ctrl is written as a typed list and rebuilt through ControlIndex.CREATOR in the
            // Parcel constructor.
            dest.writeTypedList(this.ctrl);
        }

        protected Vest(Parcel in) {
            this.uid = in.readLong();
            this.content = in.readString();
            this.ctrl = in.createTypedArrayList(ControlIndex.CREATOR);
        }

        @JSONField(name = "uid")
        public long uid;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "ctrl")
        public List<ControlIndex> ctrl;


        public static final Creator<Vest> CREATOR = new Creator<Vest>() {
            @Override
            public Vest createFromParcel(Parcel source) {return new Vest(source);}

            @Override
            public Vest[] newArray(int size) {return new Vest[size];}
        };

        /**
         * Parses a JSON array string into the control entries; a null or empty string leaves ctrl
         * as it was, and on a JSONException the error is reported and ctrl is left unchanged.
         */
        public void setCtrl(String ctrlString) {
            if (!TextUtils.isEmpty(ctrlString)) {
                try {
                    ctrl = JSON.parseArray(ctrlString, ControlIndex.class);
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }
}
