/*
 * Builds request bodies from strings, encoding the text with the media type's charset or falling
 * back to the default charset.
 */
package com.bilibili.lib.bilipay.domain.api;

import app.player.Constants;
import app.player.ResponseTransformer;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBodyFactory implements ResponseTransformer {

    @Override
    public Request transform(Request request) {
        request.url();

        request.method();

        request.headers();

        return null;
    }
    public static RequestBody buildBody(MediaType mediaType, String src){
        Charset charset = Constants.DEFAULT_CHARSET;
        // A null media type encodes with the default charset and passes null on. A type without a
        // charset also encodes with the default charset, and the type is rewritten to declare
        // utf-8.
        if (mediaType != null) {
            charset = mediaType.charset();
            if (charset == null) {
                charset = Constants.DEFAULT_CHARSET;
                mediaType = MediaType.parse(mediaType + "; charset=utf-8");
            }
        }
        byte[] content = src.getBytes(charset);
        return RequestBody.create(mediaType, content);
    }
}
