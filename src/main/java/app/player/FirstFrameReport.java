/*
 * Collects timestamps for the stages from opening a live room to the first frame and serializes
 * them with fastjson as stage durations. setFirstFrameState sets the layout type. toJson then
 * builds the detail, copies the start time, jump source, type and session id, and subtracts
 * adjacent timestamps. Callers fill the public time fields before toJson; a field left at 0
 * distorts every duration that uses it, e.g. start 1000 with end 0 gives -1000.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.norraria.blps.liveplayer.report.bean.LiveAbnormalFirstFrameDetail;
import com.bilibili.norraria.blps.liveplayer.report.bean.LiveFirstFrameDetail;
import com.bilibili.norraria.blps.liveplayer.report.bean.LiveNormalFirstFrameDetail;

/**
 * 首帧的详情
 * 根据{@link #abnormalState}生成正常或者异常的详情
 *
 */
public class FirstFrameReport {

    /**
     * These values go into the detail's type field; 0, the initial value, means setFirstFrameState
     * was never called.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ABNORMAL = 2;
    public static final int STATE_NORMAL_HLS = 3;

    /**
     * 房间初始化的三次回调时间
     * 1 start
     * 2 end
     * 3 roomInfo end
     */
    public long  roomInitStartTime;
    public long  roomInitEndTime;
    public long  roomRequestEndTime;

    public long  playViewStartTime;
    public long  playViewLoadedTime;
    public long  playUrlRequestTime;
    public long playUrlResponseTime;
    public long playUrlCtrlTime;
    public long cdnConnectTime;
    public long playUrlParsedTime;
    public long firstFrameTime;
    public long ijkInitTime;
    public String sessionId = "";
    /**
     * Wall-clock time at construction, copied into every detail.
     */
    private long startTime;
    public int  jumpFrom;
    private  int  abnormalState;

    public void setFirstFrameState(boolean isFirstFrame, boolean isHls) {
        // HLS takes precedence, so (false, true) still gives STATE_NORMAL_HLS.
        if(isHls) {
            abnormalState = STATE_NORMAL_HLS;
        }else if(isFirstFrame) {
            abnormalState = STATE_NORMAL;
        }else{
            abnormalState = STATE_ABNORMAL;
        }
    }

    public FirstFrameReport() {
        this.startTime = System.currentTimeMillis();
    }

    public String toJson() {
        LiveFirstFrameDetail detail = createDetail();
        String jsonValue;
        // The cast matches createDetail: the abnormal state yields the abnormal class, and every
        // other state yields the normal one.
        if(detail instanceof LiveNormalFirstFrameDetail) {
            jsonValue = fillNormalDetail((LiveNormalFirstFrameDetail) detail);
        }else {
            jsonValue = fillAbnormalDetail((LiveAbnormalFirstFrameDetail) detail);
        }
        return jsonValue;
    }

    private LiveFirstFrameDetail createDetail() {
        LiveFirstFrameDetail detail ;
        // Only the abnormal state selects the abnormal layout. Normal, HLS and unset states all
        // use the normal layout.
        if(abnormalState == STATE_ABNORMAL) {
            detail = new LiveAbnormalFirstFrameDetail();
        }else {
            detail = new LiveNormalFirstFrameDetail();
        }
        detail.startTime = startTime;
        detail.jumpFrom = jumpFrom;
        detail.type = abnormalState;
        detail.sessionId = sessionId;
        return detail;
    }

    private String fillNormalDetail(LiveNormalFirstFrameDetail detail) {
        // Each duration is a later timestamp minus an earlier one, e.g. init start 1000 and end
        // 1250 give roomInitDuration 250.
        detail.roomInitDuration = this.roomInitEndTime - this.roomInitStartTime;
        detail.requestRoomInitDuration = this.roomRequestEndTime - this.roomInitEndTime;
        detail.startloadPlayViewDuration= this.playViewStartTime-   this.roomRequestEndTime;
        detail.loadPlayViewDuration=  this.playViewLoadedTime - this.playViewStartTime  ;
        detail.loadPlayViewToWillRequestPlayUrlDuration=  this.playUrlRequestTime -  this.playViewLoadedTime ;
        detail.requestPlayUrlDuration=this.playUrlResponseTime- this.playUrlRequestTime;
        detail.requestPlayUrlToCtrlWillParsePlayUrlDuration=this.playUrlCtrlTime- this.playUrlResponseTime;
        detail.ctrlWillParsePlayUrlToWillParsePlayUrlDuration=  this.cdnConnectTime- this.playUrlCtrlTime ;
        detail.parsePlayUrlDuration= this.playUrlParsedTime- this.cdnConnectTime;
        detail.showFrameDuration=this.firstFrameTime-   this.playUrlParsedTime;
        // These span ijk init: room init start to ijkInitTime, then ijkInitTime to CDN connect;
        // cdnTime runs from CDN connect to the first frame.
        detail.startToIjkInitTime= this.ijkInitTime-this.roomInitStartTime   ;
        detail.ijkInitToCdnConnectTime= this.cdnConnectTime-this.ijkInitTime  ;
        detail.cdnTime = this.firstFrameTime - this.cdnConnectTime;
        // Total runs from room init start to the first frame, e.g. 1000 to 4000 gives 3000.
        detail.total =this.firstFrameTime- this.roomInitStartTime;
        return JSON.toJSONString(detail);
    }



    private String fillAbnormalDetail(LiveAbnormalFirstFrameDetail detail) {
        detail.roomInitDuration = this.roomInitEndTime - this.roomInitStartTime;
        detail.requestRoomInitDuration = this.roomRequestEndTime - this.roomInitEndTime;
        detail.startLoadPlayViewDuration= this.playViewStartTime-   this.roomRequestEndTime;
        detail.loadPlayViewDuration=  this.playViewLoadedTime - this.playViewStartTime  ;
        // The abnormal layout has no play-URL request, control or CDN stages and measures straight
        // from view loaded to URL parsed.
        detail.loadPlayViewToParsePlayUrl=  this.playUrlParsedTime - this.playViewLoadedTime ;
        detail.showFrameDuration=this.firstFrameTime-   this.playUrlParsedTime;
        detail.startToIjkInitTime= this.ijkInitTime-this.roomInitStartTime   ;
        detail.ijkInitToCdnConnectTime= this.cdnConnectTime-this.ijkInitTime  ;
        detail.cdnTime = this.firstFrameTime - this.cdnConnectTime;
        detail.total =this.firstFrameTime- this.roomInitStartTime;
        return JSON.toJSONString(detail);
    }


}
