/*
 * Stand-in for the streaming SDK's recorder identity: the app name and
 * version that the RTMP muxer puts in its user agent.
 */
package io.lanbevio.sdk.av;

public class RecorderConfig {
    private final String name;
    private final String version;

    public RecorderConfig(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
