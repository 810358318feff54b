package com.bilibili.search.main.data;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

/**
 * The search page's shared state, one per search activity: whether the result page is built and
 * loaded, whether a refresh should happen in place, the search bar's elevation, and the page's
 * reopen and page-change events.
 */
public class SearchPageStateModel extends ViewModel {

    /** The search bar's elevation for each page state. */
    public enum ElevationValue {
        RESULT_ELEVATION(2f);

        public final float value;

        ElevationValue(float value) {
            this.value = value;
        }
    }

    private final MutableLiveData<Boolean> refreshInSelf = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resultPageHasBuild = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resultLoaded = new MutableLiveData<>();
    private final MutableLiveData<Float> elevation = new MutableLiveData<>();
    private final SingleLiveData<Boolean> reopenState = new SingleLiveData<>();
    private final SingleLiveData<Boolean> pageChanged = new SingleLiveData<>();

    public MutableLiveData<Boolean> getRefreshInSelf() {
        return refreshInSelf;
    }

    public MutableLiveData<Boolean> getResultPageHasBuild() {
        return resultPageHasBuild;
    }

    public MutableLiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public MutableLiveData<Boolean> getResultLoaded() {
        return resultLoaded;
    }

    public MutableLiveData<Float> getElevation() {
        return elevation;
    }

    public SingleLiveData<Boolean> getReopenState() {
        return reopenState;
    }

    public SingleLiveData<Boolean> getPageChanged() {
        return pageChanged;
    }
}
