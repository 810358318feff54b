package com.bilibili.comm.bbc.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bilibili.comm.bbc.JsonOpMessage;
import com.bilibili.comm.bbc.OpMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

/** The broadcast client's frames on the wire. */
@RunWith(RobolectricTestRunner.class)
public class BbcCodecTest {

    @Test
    public void aJsonMessageComesBackFromItsFrame() throws Exception {
        JSONObject body = new JSONObject().put("room", 7);
        Buffer wire = new Buffer();
        MessageUtils.writeMessage(BbcCodec.instance.encode(5, new JsonOpMessage(1001, body, false)), wire);

        MessageFrame frame = BbcCodec.instance.decode(wire);
        assertEquals(5, frame.getHeader().getSequence());
        OpMessage message = JsonMessageDecoder.INSTANCE.decode(frame);
        assertEquals(1001, message.getOp());
        assertEquals(7, ((JSONObject) message.getBody()).getInt("room"));
    }

    @Test
    public void anUnsupportedFrameIsDroppedAndTheNextOneStillReads() throws Exception {
        Buffer wire = new Buffer();
        // content type 9 is neither JSON (0) nor raw (1)
        new Header2(1, 1002, (byte) 9, false, 3, (short) 18).write(wire);
        wire.writeUtf8("xyz");
        MessageUtils.writeMessage(BbcCodec.instance.encode(2, new JsonOpMessage(1003, "{}", false)), wire);

        assertNull(BbcCodec.instance.decode(wire));
        assertEquals(1003, BbcCodec.instance.decode(wire).getHeader().getOp());
    }
}
