/*
 * Holds the root of the creator home response, one object that fastjson fills from keys such as
 * up, portal_list, banner, stat, archives and audits. It gathers the profile, entry tiles,
 * banners, statistics, videos, comments, rankings and review queue items. The last three fields,
 * upMessageBean, tasks and draftList, carry no @JSONField, so they bind only to JSON keys with
 * exactly those names; otherwise they are assigned in code through their public fields.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.draft.DraftItemBean;
import com.bilibili.upper.flipperinfo.model.FlipperInfoItemBean;
import com.bilibili.upper.manuscript.bean.ArcAudit;

import java.util.List;

@Keep
public class UpperCenterIndexBean {

    @JSONField(name = "up")
    public UserUpInfo up;
    @JSONField(name = "portal_list")
    public List<Portal> portals;

    @JSONField(name = "banner")
    public List<UpperMainBanner> banners;

    @Nullable
    @JSONField(name = "scrolls")
    public List<FlipperInfoItemBean> scrolls;
    /**
     * 公告
     */
    @JSONField(name = "latestone_notice")
    public LatestNotice latestNotice;
    /**
     * 阶段数据
     */
    @JSONField(name = "stat")
    public MainStat stat;
    /**
     * 视频列表
     */
    @JSONField(name = "archives")
    public List<VideoItem> archives;
    @JSONField(name = "art_stat")
    public ArticleStat articleStat;
    @JSONField(name = "replies")
    public Replies replies;

    /**
     * 近期排行榜
     */
    @JSONField(name = "recent_elec_rank")
    public List<Charge> recentElecRanks;
    /**
     * tips
     */
    @JSONField(name = "tip")
    public String tip;
    /**
     * 专栏图片
     */
    @JSONField(name = "block_intros")
    public LinkTo link;
    /**
     * 小黄圈
     */
    @JSONField(name = "interact_test")
    public boolean interactTest;

    /**
     * 学院，七彩虹首页配置
     */
    @JSONField(name = "aca_banner")
    public List<Academy> academyList;

    /**
     * 稿件的审核队列，审核中（status=0）在顶层，打回（status=2）和锁定（锁定块）在tip概览，
     * 审核失败（status = 16）为一个提示性文泽转跳申诉，审核中（ stauts=65）只保留了最近一条数据（若不止一条展示ui上有“更多”底色）
     */
    @JSONField(name = "audits")
    public List<ArcAudit> auditList;

    /**
     * 小光光聊天
     */
    public UpMessageBean upMessageBean;

    /**
     * 创作中心任务
     */
    public TaskBean tasks;

    /**
     * 首页的联投状态保存修改请求回来的草稿
     */
    public List<DraftItemBean> draftList;
}
