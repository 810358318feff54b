package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mall.base.context.MallContext;
import com.mall.base.widget.citypicker.model.CityInfosModel;
import com.mall.base.widget.citypicker.model.CityPickerModel;
import com.mall.base.widget.citypicker.model.DistrictInfoModel;
import com.mall.base.widget.citypicker.model.ProvinceInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The regions of the city picker: provinces, their cities and the cities' districts. They come
 * from the district data that the mall keeps up to date ({@code AddressInfoHelper}), or, before
 * any has been downloaded, from the data that ships with the app (assets/mall_district.json).
 */
public final class CityDataManager {
    private static final CityDataManager INSTANCE = new CityDataManager();

    private volatile ProvinceInfoModel[] provinces = new ProvinceInfoModel[0];

    public static CityDataManager getInstance() {
        return INSTANCE;
    }

    /** Reads the regions; runs off the main thread. */
    public void loadData() {
        String json = PreferenceStore.getInstance().getString("MALL_SUBMIT_ADDRESS_JSON_STR_KEY", "");
        if (TextUtils.isEmpty(json)) {
            json = readAsset(MallContext.getInstance().getApplication(), "mall_district.json");
        }
        CityPickerModel model = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, CityPickerModel.class);
        provinces = model == null || model.data == null ? new ProvinceInfoModel[0] : model.data;
    }

    public ProvinceInfoModel[] getProvinces() {
        return provinces;
    }

    public String[] getProvinceNames(ProvinceInfoModel[] provinces) {
        String[] names = new String[provinces.length];
        for (int i = 0; i < provinces.length; i++) {
            names[i] = provinces[i].fullname;
        }
        return names;
    }

    /** The id of the province of that name; 0 for none. */
    public int getProvinceId(String name) {
        for (ProvinceInfoModel province : provinces) {
            if (TextUtils.equals(province.fullname, name)) {
                return province.id;
            }
        }
        return 0;
    }

    public CityInfosModel[] getCities(int provinceId) {
        for (ProvinceInfoModel province : provinces) {
            if (province.id == provinceId) {
                return province.children;
            }
        }
        return null;
    }

    /** The cities' names; null for no cities. */
    public String[] getCityNames(CityInfosModel[] cities) {
        if (cities == null || cities.length == 0) {
            return null;
        }
        String[] names = new String[cities.length];
        for (int i = 0; i < cities.length; i++) {
            names[i] = cities[i].fullname;
        }
        return names;
    }

    public DistrictInfoModel[] getDistricts(int provinceId, int cityId) {
        CityInfosModel[] cities = getCities(provinceId);
        if (cities != null) {
            for (CityInfosModel city : cities) {
                if (city.id == cityId) {
                    return city.children;
                }
            }
        }
        return null;
    }

    /** The districts' names; null for no districts. */
    public String[] getDistrictNames(DistrictInfoModel[] districts) {
        if (districts == null || districts.length == 0) {
            return null;
        }
        String[] names = new String[districts.length];
        for (int i = 0; i < districts.length; i++) {
            names[i] = districts[i].fullname;
        }
        return names;
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
