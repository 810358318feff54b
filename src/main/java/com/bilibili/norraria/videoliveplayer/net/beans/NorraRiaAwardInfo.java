package com.bilibili.norraria.videoliveplayer.net.beans;

/** The receiver's details of an award, as LiveAwardEditFragment reads them from the award's custom fields. */
public class NorraRiaAwardInfo {
    public String mUserName;
    public String mUserPhone;
    public String mUserAddress;
    public String mUserProvince;
    public String mUserCity;
    public String mUserArea;
    public String mUserPostCode;
}
