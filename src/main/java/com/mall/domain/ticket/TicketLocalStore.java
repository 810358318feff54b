/*
 * Caches the home ticket list in one preference file and answers which screenings to show.
 * saveHomeBean writes the JSON, the user id and an init flag. getHomeBean parses that JSON once
 * and then serves it from memory. Per-screening seen flags live in the same file, keyed by
 * screenId text, so clearAll removes them together with the cached list.
 */
package com.mall.domain.ticket;

import app.player.PreferenceStore;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 边看边领的缓存管理
 */
public class TicketLocalStore {
    private static final String TICKET_LOCAL_SP = "TICKET_LOCAL_SP";
    private static final String TICKET_LOCAL_IS_INIT = "TICKET_LOCAL_IS_INIT";
    private static final String TICKET_LOCAL_USER_ID = "TICKET_LOCAL_USER_ID";
    private static final String TICKET_LOCAL_BEAN = "TICKET_LOCAL_BEAN";

    /**
     * Loaded lazily from prefs by getHomeBean and then kept in memory; clearAll resets it.
     */
    private TicketScreenHomeBean homeBean = null;

    public TicketLocalStore() {
    }

    /**
     * Updates the in-memory copy before it writes, so a later getHomeBean returns this object
     * without parsing the stored JSON.
     */
    public void saveHomeBean(Long userId, TicketScreenHomeBean ticketBean) {
        ensureInitialized();
        homeBean = ticketBean;
        String sendBean = JSON.toJSONString(homeBean);
        PreferenceStore.getInstance().putString(TICKET_LOCAL_SP, TICKET_LOCAL_BEAN, sendBean);
        PreferenceStore.getInstance().putLong(TICKET_LOCAL_SP, TICKET_LOCAL_USER_ID, userId);
    }

    /**
     * Clears the whole preference file, including seen flags, the init flag and the user id, and
     * drops the cached bean so the next read finds nothing.
     */
    public void clearAll() {
        PreferenceStore.getInstance().clearPrefs(TICKET_LOCAL_SP);
        homeBean = null;
    }

    /**
     * An empty stored string means nothing was saved, so it returns null. Once parsed, the result
     * is reused until clearAll.
     */
    public TicketScreenHomeBean getHomeBean() {
        if (homeBean == null) {
            String sendBean = PreferenceStore.getInstance().getString(TICKET_LOCAL_SP, TICKET_LOCAL_BEAN, "");
            if (!"".equals(sendBean)) {
                homeBean = JSON.parseObject(sendBean, TicketScreenHomeBean.class);
            }
        }
        return homeBean;
    }

    /**
     * Linear scan that returns the first entry whose screenBean.screenId equals the argument, or
     * null when there is no match or no data.
     */
    public TicketScreenBean findScreenBean(long screenId) {
        TicketScreenHomeBean bean = this.getHomeBean();
        if (bean == null || bean.ticketScreenBeans == null) {
            return null;
        }

        for(TicketScreenBean find : bean.ticketScreenBeans) {
            if (find != null && find.screenBean != null && find.screenBean.screenId.equals(screenId)) {
                return find;
            }
        }

        return null;
    }

    /**
     * Returns a list of at most one item. It walks the screenings in stored order, skips any
     * outside the time window or already seen, and takes the first one left that still has an
     * unused ticket. For example, currentTime 1700000000123 ms becomes currSec 1700000000.
     */
    public List<TicketScreenBean> getValidScreenBeans(long currentTime) {

        List<TicketScreenBean> screenBeanList = new ArrayList<>();

        long currSec = currentTime / 1000;

        TicketScreenHomeBean bean = this.getHomeBean();
        if (bean == null || bean.ticketScreenBeans == null) {
            return screenBeanList;
        }

        for(TicketScreenBean find : bean.ticketScreenBeans) {
            // 每一个item都包含screen和tickets信息
            if (this.isInTimeRange(find, currSec)) {
                // Seen screenings are skipped before hasUnusedTicket runs, so their seen flags are
                // not cleared on this pass.
                if( isSeen(find.screenBean.screenId) ) {
                    continue ;
                }
                if( hasUnusedTicket(find)) {
                    // 只取第一个符合条件的场次
                    screenBeanList.add(find);
                    break;
                }
            }
        }

        return screenBeanList;
    }

    // 从开场前6小时到结束之间
    private boolean isInTimeRange(TicketScreenBean find,long currSec){
        // 21600 seconds is 6 hours. With beginTime 1000000, the window runs from 978400 inclusive
        // up to endTime, exclusive.
        return find != null && find.screenBean != null && (currSec >= find.screenBean.beginTime-21600 && currSec < find.screenBean.endTime);
    }

    //是否包含未使用的票
    public boolean hasUnusedTicket(TicketScreenBean find) {
        // Has a side effect: every non-null ticket checked before the first one with status 0 has
        // its screenId's seen flag removed. The loop stops at the first unused ticket.
        for (TicketBean unUseTickets : find.ticketBeans) {
            if (unUseTickets != null && unUseTickets.status == 0) {
                return true;
            }
            // 非未使用的票，移除其场次的查看标记
            if (unUseTickets != null) {
                removeSeen(unUseTickets.screenId);
            }
        }
        return false;
    }

    //取查看标签
    public boolean isSeen(long screenId) {
        // Flags are stored as booleans in the same preference file; String.valueOf gives the same
        // key text as the screenId + "" used by markSeen and removeSeen.
        return PreferenceStore.getInstance().getBoolean(TICKET_LOCAL_SP, String.valueOf(screenId), false);
    }

    /**
     * Looser than getValidScreenBeans: it ignores seen flags and ticket status and only asks
     * whether any screening is inside the time window.
     */
    public boolean hasScreenInRange(long currentTime) {
        long currSec = currentTime / 1000;

        TicketScreenHomeBean bean = this.getHomeBean();
        if (bean == null || bean.ticketScreenBeans == null) {
            return false;
        }

        for(TicketScreenBean find : bean.ticketScreenBeans) {
            // 只要有一场演出在有效期内就为true
            if (this.isInTimeRange(find, currSec)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Becomes true after the first saveHomeBean and stays true until clearAll.
     */
    public boolean isInitialized() {
        return PreferenceStore.getInstance().getBoolean(TICKET_LOCAL_SP, TICKET_LOCAL_IS_INIT, false);
    }

    /**
     * Writes the flag only when it is not yet set.
     */
    private void ensureInitialized() {
        if (!PreferenceStore.getInstance().getBoolean(TICKET_LOCAL_SP, TICKET_LOCAL_IS_INIT, false)) {
            PreferenceStore.getInstance().putBoolean(TICKET_LOCAL_SP, TICKET_LOCAL_IS_INIT, true);
        }
    }

    /**
     * Returns 0 when no user id has been saved, or after clearAll.
     */
    public long getUserId() {
        return PreferenceStore.getInstance().getLong(TICKET_LOCAL_SP, TICKET_LOCAL_USER_ID, 0L);
    }

    //取消查看标签
    public void removeSeen(Long screenId) {
        PreferenceStore.getInstance().remove(TICKET_LOCAL_SP, screenId + "");
    }

    //标记查看过
    public void markSeen(Long screenId) {
        PreferenceStore.getInstance().putBoolean(TICKET_LOCAL_SP, screenId + "", true);
    }
}
