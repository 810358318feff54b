/*
 * Shows a three-wheel province, city and district picker in an AlertDialog and reports the chosen
 * names and ids to OnCitySelectedListener when the user confirms. Construction starts a background
 * load of the city data. Only when that load finishes is the dialog built, its wheels bound and
 * filled, so show() does nothing until then. The selection lives in the protected fields.
 * updateCities resets the city and district state and fills the city wheel for the current
 * province, and updateDistricts fills the district wheel for the current city. Turning a wheel
 * reruns the matching step, so a province change cascades down to city and district.
 */
package app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import app.player.MallResources.IdRes2;
import app.player.MallResources.LayoutRes2;

import com.mall.base.widget.citypicker.OnWheelChangedListener;
import com.mall.base.widget.citypicker.WheelView;
import com.mall.base.widget.citypicker.model.CityInfosModel;
import com.mall.base.widget.citypicker.model.DistrictInfoModel;
import com.mall.base.widget.citypicker.model.ProvinceInfoModel;

/**
 * FEATURE 城市选择对话框
 */

public class CityPickerDialog implements OnWheelChangedListener { // 城市选择对话框

    /**
     * Zero ids and empty or null names mean no choice at that level. updateCities restores these
     * values before each refill.
     */
    protected int provinceId = 0;
    protected String provinceName;
    protected String[] provinceNames;

    protected String cityName;
    protected int cityId = 0;

    protected String districtName = "";
    protected int districtId = 0;

    /**
     * If this is null, no dialog is ever built and show does nothing.
     */
    Activity activity;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private View dialogView;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    private ProvinceInfoModel[] provinces; // 省级信息
    private CityInfosModel[] cities; // 城市列表
    private DistrictInfoModel[] districts; // 区域列表

    private OnCitySelectedListener listener;

    public CityPickerDialog(Activity activity) { // 构造函数
        this.activity = activity;
        // The dialog cannot exist until this task's onPostExecute calls createDialog on the UI
        // thread.
        new CityDataLoadTask().execute();
    }

    private void createDialog() { // 创建对话框
        if (activity != null) {
            dialogBuilder = new AlertDialog.Builder(activity);

            dialogView = activity.getLayoutInflater().inflate(LayoutRes2.mall_city_picker, null);
            dialogBuilder.setView(dialogView);

            dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  // 对话框按钮：确定
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes first. Then the listener gets the current fields, so a
                    // province with no cities reports a null city name, city id 0 and an empty
                    // district.
                    dialog.dismiss();
                    if (listener != null) { // 返回城市选择事件接口值
                        listener.onCitySelected(provinceName, provinceId, cityName, cityId, districtName, districtId);
                    }
                }
            });

            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() { // 对话框按钮：取消
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog = dialogBuilder.create();

            // The order matters: the wheels must be found before listeners are added and data is
            // loaded into them.
            bindViews();
            bindListeners();
            initData(); // 加载数据
        }
    }

    private void bindViews() { // 绑定控件
        provinceWheel = (WheelView) dialogView.findViewById(IdRes2.id_province);
        cityWheel = (WheelView) dialogView.findViewById(IdRes2.id_city);
        districtWheel = (WheelView) dialogView.findViewById(IdRes2.id_district);
    }

    private void bindListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
    }

    private void initData() { // 加载数据
        provinces = getDataSource().getProvinces();
        // updateCities reads this array at the province wheel's current index, so it needs an
        // entry there.
        provinceNames = getDataSource().getProvinceNames(provinces);

        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, provinceNames));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);

        updateCities();
        // Runs the district step once more for the current city, after updateCities may already
        // have done so.
        updateDistricts();
    }

    public void show() {
        if (isActivityAlive() && dialog != null) {
            dialog.show();
        }
    }

    private void updateDistricts() { // 更新区域
        int curCityIndex = cityWheel.getCurrentItem();

        // When no city list is held, it is fetched for the current province. If none comes back,
        // or the wheel index is past its end, the district state is left unchanged.
        if (cities == null) {
            cities = getDataSource().getCities(provinceId);
            if (cities == null || curCityIndex >= cities.length) {
                return;
            }
        }

        cityName = cities[curCityIndex].fullname;
        cityId = cities[curCityIndex].id;
        Log.i("SelectCityDialog", "updateAreas  mCurCityId:" + cityId + "---mCurCityName: " + cityName);
        districts = getDataSource().getDistricts(provinceId, cityId);

        String[] names = getDataSource().getDistrictNames(districts);
        if (names != null) {
            districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, names));
            districtWheel.setCurrentItem(0);
            // The first district becomes the selection. Names {"D1","D2"} give districtName "D1"
            // and the id of districts[0].
            districtName = names[0];
            if (districts != null) {
                districtId = districts[0].id;
            }
        } else {
            districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{}));
            districtName = "";
            // A city with no districts reports its own id as the district id, with an empty name.
            districtId = cityId;
        }
    }

    /**
     * Updates the city wheel
     */
    private void updateCities() {
        int curProvIndex = provinceWheel.getCurrentItem();
        this.provinceName = provinceNames[curProvIndex];
        // The province id is looked up by the displayed name, not by the wheel index.
        this.provinceId = getDataSource().getProvinceId(provinceName);
        cities = getDataSource().getCities(provinceId);
        Log.i("SelectCityDialog", "updateCities proId:" + provinceId + "---proName: " + provinceName);

        // Both wheels and all the lower fields are cleared first. A province without cities
        // therefore leaves empty wheels and reset values rather than stale ones.
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{}));
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[]{}));
        cityName = null;
        cityId = 0;
        districts = null;
        districtName = "";
        districtId = 0;

        if (cities != null && cities.length > 0) {
            String[] names = getDataSource().getCityNames(cities);

            if (names != null) {
                cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, names));
                // Jumps to the first city and fills its districts, so every province change starts
                // at city 0 and district 0.
                cityWheel.setCurrentItem(0);
                updateDistricts();
            }
        }
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            // A district change only reads the list already loaded. An index past its end leaves
            // the previous district in place.
            if (districts != null && newValue < districts.length) {
                districtName = districts[newValue].fullname;
                districtId = districts[newValue].id;
                Log.i("SelectCityDialog", "onChanged  mCurDistrictId:" + districtId + "---mCurDistName: " + districtName);
            }
        }
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    private CityDataManager getDataSource() {
        return CityDataManager.getInstance();
    }

    public interface OnCitySelectedListener {
        void onCitySelected(String provinceName, int proId, String cityName, int cityId, String distName, int distId);
    }

    /**
     * A non-static inner class, so it keeps a reference to this picker until it finishes.
     */
    public class CityDataLoadTask extends AsyncTask { // 异步线程
        @Override
        protected Object doInBackground(Object[] params) {
            CityDataManager.getInstance().loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            createDialog();
        }
    }

    private boolean isActivityAlive() {
        // show uses this to skip a missing or finishing activity.
        return activity != null && !activity.isFinishing();
    }
}
