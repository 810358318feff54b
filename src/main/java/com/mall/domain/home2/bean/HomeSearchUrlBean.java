/*
 * Carries the home page's search settings: separate search links for mall, ticket and combined
 * search, a title and list of titles, a timestamp, and a flag for the newer search screen. It is a
 * plain getter and setter holder, and @Keep shields it from removal and renaming by code
 * shrinking.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HomeSearchUrlBean {

    /**
     * Stored as text rather than a number, and nothing in this class parses it.
     */
    private String  timestamp;

    /**
     * 是否可以使用最新的 SearchV2 界面
     */
    private int isSearchV2;

    private String urlTicketSearch;
    private String urlMallSearch;
    private String title;

    private List<String> titleList;

    private String urlMallAndTicketSearch;

    private long version;

    public String getUrlTicketSearch() {
        return urlTicketSearch;
    }

    public void setUrlTicketSearch(String urlTicketSearch) {
        this.urlTicketSearch = urlTicketSearch;
    }

    public String getUrlMallSearch() {
        return urlMallSearch;
    }

    public void setUrlMallSearch(String urlMallSearch) {
        this.urlMallSearch = urlMallSearch;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * 是否可以使用SearchV2
     */
    public int isSearchV2(){
        return isSearchV2;
    }

    public void setIsSearchV2(int isSearchV2){
        this.isSearchV2 = isSearchV2;
    }

    public String getUrlMallAndTicketSearch() {
        return urlMallAndTicketSearch;
    }

    public void setUrlMallAndTicketSearch(String urlMallAndTicketSearch) {
        this.urlMallAndTicketSearch = urlMallAndTicketSearch;
    }

    public List<String> getTitleList() {
        return titleList;
    }

    public void setTitleList(List<String> titleList) {
        this.titleList = titleList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
