/*
 * Models a feedback panel parsed from JSON by fastjson: a type label, a list of Panel entries, and
 * inside each Panel an optional list of SecondaryPanel entries pairing a reason id with text. All
 * three classes are Parcelable so the whole tree can be flattened into an Android Parcel and
 * rebuilt. Each writeToParcel passes its list to Parcel.writeList, which writes every element
 * through that element's own writeToParcel, and the matching constructor reads the values back in
 * the same order.
 */
package com.bilibili.adcommon.basic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FeedbackPanel implements Parcelable {
    public static final int DISLIKE = 1;
    public static final int H5 = 2;

    @JSONField(name = "panel_type_text")
    public String panelTypeText;

    @JSONField(name = "feedback_panel_detail")
    public List<Panel> panels;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string is written before the list, and the Parcel constructor reads them in that
        // order.
        dest.writeString(this.panelTypeText);
        dest.writeList(this.panels);
    }

    public FeedbackPanel() {
    }

    protected FeedbackPanel(Parcel in) {
        this.panelTypeText = in.readString();
        // The list is created first because readList fills an existing list; a null panels list
        // written by writeList therefore comes back as an empty list rather than null.
        this.panels = new ArrayList<>();
        // Passing Panel's class loader lets the Parcel resolve Panel.CREATOR for each element.
        in.readList(this.panels, Panel.class.getClassLoader());
    }

    public static final Creator<FeedbackPanel> CREATOR = new Creator<FeedbackPanel>() {

        @Override
        public FeedbackPanel createFromParcel(Parcel in) {
            return new FeedbackPanel(in);
        }

        @Override
        public FeedbackPanel[] newArray(int size) {
            return new FeedbackPanel[size];
        }
    };

    @Keep
    public static class SecondaryPanel implements Parcelable {
        @JSONField(name = "reason_id")
        public int reasonId;

        @JSONField(name = "text")
        public String text;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here, int then string, must match the SecondaryPanel Parcel constructor.
            dest.writeInt(this.reasonId);
            dest.writeString(this.text);
        }

        public SecondaryPanel() {
        }

        protected SecondaryPanel(Parcel in) {
            this.reasonId = in.readInt();
            this.text = in.readString();
        }

        public static final Creator<SecondaryPanel> CREATOR = new Creator<SecondaryPanel>() {

            @Override
            public SecondaryPanel createFromParcel(Parcel in) {
                return new SecondaryPanel(in);
            }

            @Override
            public SecondaryPanel[] newArray(int size) {
                return new SecondaryPanel[size];
            }
        };
    }

    @Keep
    public static class Panel implements Parcelable {

        @JSONField(name = "module_id")
        public int moduleId;

        @JSONField(name = "icon_url")
        public String iconUrl;

        @JSONField(name = "jump_type")
        public int jumpType;

        @JSONField(name = "jump_url")
        public String jumpUrl;

        @JSONField(name = "text")
        public String text;

        @JSONField(name = "secondary_panel")
        public List<SecondaryPanel> secondaryPanels;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ints and strings are interleaved in a fixed order; the Parcel constructor below must
            // read them in exactly this order, or every later field would be read from the wrong
            // slot.
            dest.writeInt(this.moduleId);
            dest.writeString(this.iconUrl);
            dest.writeInt(this.jumpType);
            dest.writeString(this.jumpUrl);
            dest.writeString(this.text);
            dest.writeList(this.secondaryPanels);
        }

        public Panel() {
        }

        protected Panel(Parcel in) {
            this.moduleId = in.readInt();
            this.iconUrl = in.readString();
            this.jumpType = in.readInt();
            this.jumpUrl = in.readString();
            this.text = in.readString();
            // As with panels, a null secondaryPanels list is restored as an empty list, and
            // SecondaryPanel's class loader is used to find its CREATOR.
            this.secondaryPanels = new ArrayList<>();
            in.readList(this.secondaryPanels, SecondaryPanel.class.getClassLoader());
        }

        public static final Creator<Panel> CREATOR = new Creator<Panel>() {

            @Override
            public Panel createFromParcel(Parcel in) {
                return new Panel(in);
            }

            @Override
            public Panel[] newArray(int size) {
                return new Panel[size];
            }
        };
    }
}
