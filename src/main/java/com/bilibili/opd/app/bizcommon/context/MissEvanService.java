package com.bilibili.opd.app.bizcommon.context;

/**
 * Stands in for the MissEvan account link: the client that the MissEvan audio app (an outside
 * app and sign-in service) registers for this app. No MissEvan app or sign-in is here, so no
 * client is registered: getClient() is null, and its callers go on without a client id.
 */
public class MissEvanService {

    /** A registered client: its id. */
    public static class Client {
        public String clientId;
    }

    public Client getClient() {
        return null;
    }
}
