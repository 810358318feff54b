package tv.danmaku.bili.ui.video.api;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.bilibili.okretro.GeneralResponse;

import java.lang.reflect.Type;

import app.player.GeneralResponseConverter;

/** Parses the detail request's answer (code, message and the video's detail as data). */
public class VideoDetailCallback extends GeneralResponseConverter<BiliVideoDetail> {
    public VideoDetailCallback() {
        super(new ParameterizedTypeImpl(new Type[]{BiliVideoDetail.class}, null, GeneralResponse.class));
    }
}
