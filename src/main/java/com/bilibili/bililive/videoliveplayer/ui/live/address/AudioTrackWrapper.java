package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.player.CityDataManager;

import com.mall.base.widget.citypicker.model.CityInfosModel;
import com.mall.base.widget.citypicker.model.DistrictInfoModel;
import com.mall.base.widget.citypicker.model.ProvinceInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the award address picker's provinces (ProvinceListFragment names it so): the app's
 * region data (CityDataManager, the mall's districts), read off the main thread and answered on
 * it. One load at a time; cancel drops the answer of the pending one.
 */
public final class AudioTrackWrapper {

    public interface Companion2 {
        void onProvincesLoaded(List<Province> provinces);

        void onLoadFailed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Companion2 pending;

    private AudioTrackWrapper() {
    }

    public static void load(Activity activity, final Companion2 listener) {
        pending = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Province> provinces = null;
                try {
                    CityDataManager manager = CityDataManager.getInstance();
                    manager.loadData();
                    provinces = toProvinces(manager.getProvinces());
                } catch (RuntimeException e) {
                    provinces = null;
                }
                final List<Province> result = provinces;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending != listener) {
                            return;
                        }
                        pending = null;
                        if (result == null || result.isEmpty()) {
                            listener.onLoadFailed();
                        } else {
                            listener.onProvincesLoaded(result);
                        }
                    }
                });
            }
        }, "live-address-load").start();
    }

    public static void cancel() {
        pending = null;
    }

    private static List<Province> toProvinces(ProvinceInfoModel[] models) {
        List<Province> provinces = new ArrayList<>();
        for (ProvinceInfoModel model : models) {
            Province province = new Province();
            province.name = model.fullname;
            if (model.children != null) {
                for (CityInfosModel cityModel : model.children) {
                    City city = new City();
                    city.name = cityModel.fullname;
                    if (cityModel.children != null) {
                        for (DistrictInfoModel district : cityModel.children) {
                            city.areas.add(district.fullname);
                        }
                    }
                    province.cities.add(city);
                }
            }
            provinces.add(province);
        }
        return provinces;
    }
}
