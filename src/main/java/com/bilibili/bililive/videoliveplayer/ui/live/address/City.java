package com.bilibili.bililive.videoliveplayer.ui.live.address;

import java.io.Serializable;
import java.util.ArrayList;

/** A city of the award address picker, with the names of its districts (the picker's last step). */
public class City implements Serializable {
    public String name;
    public ArrayList<String> areas = new ArrayList<>();
}
