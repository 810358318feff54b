/*
 * Wraps a form input row so that, in the address style, tapping or focusing the field opens a city
 * picker instead of a keyboard. The chosen province, city and district become an AddressEditBean,
 * and the field shows them joined with spaces. setAddress sets the bean and the hint text.
 * onCitySelected replaces the bean, onClearClicked drops it, and getAddressEdit returns whichever
 * is current, which may be null.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.mall.domain.create.submit.address.AddressEditBean;
import com.mall.ui.widget.SubmitEditText;

public class AddressEditViewHolder extends SubmitEditText implements CityPickerDialog.OnCitySelectedListener {
    private Context context;
    private AddressEditBean addressEdit; // 地址
    /**
     * Kept so that onCitySelected can pass the same hint text back into setTextAndHint.
     */
    private String addressText;

    private CityPickerDialog cityPicker; // 城市选择

    public AddressEditViewHolder(View view, int style, Context context) { // 构造函数
        super(view);
        this.context = context;

        // Style 101 switches to the numeric input class. Other styles keep the default input
        // type.
        switch (style) {
            case 101: // 手机号码
                setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 102: // 地址
                // Making the field unfocusable keeps the soft keyboard away, so in this style the
                // text can only come from the picker.
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                setFocusListener(new FocusListener() {
                    @Override
                    public void onFocusChange2(View view, boolean hasFocus) {
                        if (hasFocus) {
                            showCityPicker(view);
                        }
                    }
                });
                editText.setOnClickListener(this);
                break;
        }

        // The context must be an Activity, or the cast throws. With a null context there is no
        // picker and showCityPicker only calls hideView.
        if (this.context != null) {
            cityPicker = new CityPickerDialog(((Activity) this.context));
            cityPicker.setOnCitySelectedListener(this);
        }
    }

    @Override
    public void onExtraClick(View view) {
        // Only clicks on the inner edit text open the picker.
        if (view == editText) {
            showCityPicker(view);
        }
    }

    @Override
    public void onClearClicked() {
        addressEdit = null;
    }

    public void setAddress(AddressEditBean addressEdit, String address) {
        this.addressEdit = addressEdit;
        this.addressText = address;
        // With a null bean the text is empty. With province "A", city "B" and district "C" it
        // reads "A B C".
        setTextAndHint(this.addressEdit != null ? addressEdit.provinceName + " " + addressEdit.cityName + " " + addressEdit.distName : "", address);
    }

    public AddressEditBean getAddressEdit() {
        return addressEdit;
    }

    private void showCityPicker(View view) {
        if (cityPicker != null) {
            cityPicker.show();
        }
        UiUtils.hideView(view);
    }

    @Override
    public void onCitySelected(String province, int proId, String city, int cityId, String dist, int distId) {
        // Each pick builds a new bean from the ids the picker reports. Any earlier bean is
        // replaced, not merged.
        addressEdit = new AddressEditBean(province, proId, city, cityId, dist, distId);
        setTextAndHint(province + " " + city + " " + dist, addressText);
    }
}
