package com.bilibili.nativelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@RunWith(RobolectricTestRunner.class)
public class LibBiliTest {

    @Test
    public void signsSortedQueryAndRoundTripsTokens() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("ts", "100");
        params.put("appkey", "a b");
        SignedQuery signed = LibBili.signQuery(params);
        assertEquals("appkey=a%20b&ts=100", signed.query);
        assertTrue(signed.toString().matches("appkey=a%20b&ts=100&sign=[0-9a-f]{32}"));
        assertEquals(signed.sign, LibBili.signQuery(params).sign);

        String key = LibBili.signString("secret");
        byte[] token = "access-token".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = LibBili.aesEncrypt(key, token);
        assertFalse(Arrays.equals(token, sealed));
        assertArrayEquals(token, LibBili.aesDecrypt(key, sealed));
    }
}
