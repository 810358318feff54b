/*
 * Carries replaceUrl's outcome: the url to request and whether an enabled rule applied.
 */
package com.bilibili.fd_service.telecom.filter;

public class FdUrlResult {

    public boolean replaced;
    public String url;

    @Override
    public String toString() {
        return "FdUrlResult{" +
                "tf=" + replaced +
                ", url='" + url + '\'' +
                '}';
    }
}
