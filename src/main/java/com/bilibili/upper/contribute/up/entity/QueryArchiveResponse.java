/*
 * Mirrors a JSON response for one archive: the archive record, its videos, dpub timing data,
 * description formats, per-field rule flags, user_elec and arc_elec state, the type list,
 * activities and a watermark. Fields use the wire names as Java names, so renaming one breaks
 * deserialization unless a @JSONField name is added. PoiObject, VoteBean and WaterMark come from
 * RequestAdd, so values read here have the same types as those a request sends.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import com.bilibili.upper.api.bean.Type;

import java.io.Serializable;
import java.util.List;

@Keep
public class QueryArchiveResponse implements Serializable {
    public ArchiveBean archive ;
    public List<VideosBean> videos ;
    public DpubBean dpub ;
    public List<DescFormatBean> desc_format ;
    public RulesBean rules ;
    public UserElecBean user_elec ;
    public ArcElecBean arc_elec ;
    public List<Type> typelist ;
    public List<ActivitiesBean> activities;
    /**
     * Reuses RequestAdd.WaterMark, so the type read here is the same type that is sent in a
     * request.
     */
    public RequestAdd.WaterMark watermark;

    @Keep
    public static class ArchiveBean implements Serializable{
        public long aid ;
        public long mid ;
        public long tid ;
        public String title ;
        public String cover ;
        public String desc ;
        public String dynamic ;
        public String tag ;
        public int copyright ;
        public String source ;
        public int no_reprint ;
        public long dtime ;
        public int attribute ;
        public int state ;
        public String state_desc ;
        public int duration ;
        public String author ;
        public int mission_id;
        public String mission_name;
        public int ctime;
        public int ptime;
        public int state_panel;
        /**
         * poi_object and vote use RequestAdd's nested types, which keeps the read and write shapes
         * identical.
         */
        public RequestAdd.PoiObject poi_object ;
        public RequestAdd.VoteBean vote;
    }

    @Keep
    public static class VideosBean implements Serializable{
        public long aid;
        public long cid  ;
        public String filename;
        public String title;
        public String desc;
        public int index;
        public int status;
        public String status_desc;
        public int ctime;
        public int fail_code;
        public String fail_desc;
    }

    @Keep
    public static class DpubBean implements Serializable{
        public String deftime_msg  ;
        public long deftime ;
        public long deftime_end;
    }

    @Keep
    public static class DescFormatBean implements Serializable{
        public int copyright ;
        public int typeid;
        public int id;
    }

    /**
     * Each flag is a boolean named after an archive field or action; a key absent from the JSON
     * leaves its flag false.
     */
    @Keep
    public static class RulesBean implements Serializable{
        public boolean desc  ;
        public boolean title  ;
        public boolean tag  ;
        public boolean tid  ;
        public boolean cover  ;
        public boolean source  ;
        public boolean dtime  ;
        public boolean copyright  ;
        public boolean no_reprint  ;
        public boolean add_video  ;
        public boolean del_video  ;
        public boolean mission_tag  ;
        public boolean elec  ;
        public boolean bind_lottery  ;

    }

    @Keep
    public static class UserElecBean implements Serializable{
        public String reason  ;
        /**
         * mid and state are declared as String here, unlike the long mid in ArchiveBean.
         */
        public String mid  ;
        public String state;
    }

    @Keep
    public static class ArcElecBean implements Serializable{
        /**
         * When their keys are absent, show defaults to false and state to 0.
         */
        public boolean show  ;
        public int state;
    }

    @Keep
    public static class ActivitiesBean implements Serializable{
        public String name;
        public int id;
    }
}
