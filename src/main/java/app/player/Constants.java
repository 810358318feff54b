package app.player;

import java.nio.charset.Charset;

public final class Constants {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private Constants() {
    }
}
