package com.bilibili.bililive.videoliveplayer.ui.live.address;

import java.io.Serializable;
import java.util.ArrayList;

/** A province of the award address picker, with its cities (ProvinceListFragment hands them to CityListFragment). */
public class Province implements Serializable {
    public String name;
    public ArrayList<City> cities = new ArrayList<>();
}
