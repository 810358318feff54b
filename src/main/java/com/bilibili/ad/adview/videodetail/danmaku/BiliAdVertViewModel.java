/*
 * Activity-scoped ViewModel with two LiveData channels: the filtered advert and the icon Bundle.
 * The static helpers look it up through ViewModelProviders, so every caller using the same
 * FragmentActivity shares one instance. Each helper does nothing when the activity is not a
 * FragmentActivity. Observers are bound to the activity's lifecycle.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bilibili.ad.adview.videodetail.panel.model.DmAdvert;

/**
 * 在 Activity 范围内共享弹幕广告数据和 icon 状态
 */
public class BiliAdVertViewModel extends ViewModel {
    /**
     * Created with the ViewModel, so these hold no value until the first post.
     */
    private MutableLiveData<DmAdvert> advertData = new MutableLiveData<>();
    private MutableLiveData<Bundle> bundleData = new MutableLiveData<>();

    /**
     * Registers with the activity as lifecycle owner, so the observer gets updates only while the
     * activity is active and is removed when it is destroyed.
     */
    static void observeAdvert(Activity activity, Observer<DmAdvert> observer2) {
        if (activity instanceof FragmentActivity) {
            getViewModel(activity).advertData.observe((FragmentActivity) activity, observer2);
        }
    }

    static void observeBundle(Activity activity, Observer<Bundle> observer2) {
        if (activity instanceof FragmentActivity) {
            getViewModel(activity).bundleData.observe((FragmentActivity) activity, observer2);
        }
    }

    static void postAdvert(Activity activity, DmAdvert advert) {
        if (activity instanceof FragmentActivity) {
            // Writes go through postValue on the shared advertData, so every observer registered through
            // observeAdvert for this activity is reached.
            getViewModel(activity).advertData.postValue(advert);
        }
    }

    static void postBundle(Activity activity, Bundle bundle) {
        if (activity instanceof FragmentActivity) {
            getViewModel(activity).bundleData.postValue(bundle);
        }
    }

    /**
     * Returns null for a non-FragmentActivity. Every caller above checks the type first, so none
     * of them dereferences that null.
     */
    static BiliAdVertViewModel getViewModel(Activity activity) {
        BiliAdVertViewModel viewModel = null;
        if (activity instanceof FragmentActivity) {
            viewModel = ViewModelProviders.of((FragmentActivity) activity).get(BiliAdVertViewModel.class);
        }
        return viewModel;
    }

}
