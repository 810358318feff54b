package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.SparseArray;

import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The live playurl answer turned into the player's media resource: one quality resolved, the rest listed. */
@RunWith(RobolectricTestRunner.class)
public class PlayUrlResponseTest {

    private static SparseArray<StreamQuality> qualities() {
        SparseArray<StreamQuality> qualities = new SparseArray<>();
        qualities.put(1, new StreamQuality("bl2api", "1", "low", "MPEG-4", "MP4A", "H264", 1, 100));
        qualities.put(2, new StreamQuality("bl2api", "2", "high", "MPEG-4", "MP4A", "H264", 2, 200));
        qualities.put(3, new StreamQuality("bl2api", "3", "super", "FLV", "MP4A", "H264", 3, 400));
        return qualities;
    }

    private static PlayUrlResponse response(String body) {
        PlayUrlResponse response = new PlayUrlResponse();
        response.setStatusCode(200);
        response.setBody(body.getBytes(StandardCharsets.UTF_8));
        return response;
    }

    @Test
    public void resolvesTheAskedQualityAndListsTheOthersTheServerAccepts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveMediaResourceParams params = new ResolveMediaResourceParams(10001, 200, null, "live", false, 0, 0);
        MediaResource resource = response("{\"accept_quality\":[3,2],\"durl\":["
                + "{\"url\":\"http://127.0.0.1/1.flv\",\"length\":60000,\"size\":1000},"
                + "{\"url\":\"http://127.0.0.1/2.flv\",\"length\":30000,\"size\":500}]}")
                .resolve(context, params, 2, qualities(), new int[]{1, 2, 3});

        assertEquals("quality 1 is not accepted by the server", 2, resource.getPlayIndexCount());
        assertEquals(0, resource.getResolvedIndex());
        PlayIndex index = resource.getPlayIndex();
        assertEquals("lua.flv.bl2api.2", index.typeTag);
        assertEquals("live", index.from);
        assertEquals(2, index.segments.size());
        assertEquals("http://127.0.0.1/2.flv", index.getSegment(1).url);
        assertEquals(90000, index.getTotalDuration());
        assertTrue(resource.isPlayable());
        assertFalse("the other quality waits for its own resolve", resource.vodIndex.videoList.get(1).isResolved);
    }

    @Test
    public void anAnswerWithoutSegmentsFails() throws Exception {
        ResolveMediaResourceParams params = new ResolveMediaResourceParams(10001, 200, null, "live", false, 0, 0);
        try {
            response("{\"accept_quality\":[2],\"durl\":[]}")
                    .resolve(RuntimeEnvironment.getApplication(), params, 2, qualities(), new int[]{2});
            fail();
        } catch (ResolveMediaSourceException e) {
            assertEquals(ResolveMediaSourceException.MR_RESOLVE_ERROR_RESOLVE_DURLS, e.getCode());
        }
    }
}
