/*
 * Keeps a single client id in a static field, null until setClientId runs.
 */
package com.bilibili.api;

public class ClientIdStore {
    private static String clientId;

    public static void setClientId(String clientId) {
        ClientIdStore.clientId = clientId;
    }

    public static String getClientId() {
        return clientId;
    }
}
