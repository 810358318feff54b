/*
 * Base ViewModel bound to the Application passed in, which sets a private flag when the framework
 * clears it.
 */
package com.mall.base;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

public class BaseAndroidViewModel extends AndroidViewModel {
    private boolean cleared = false;

    public BaseAndroidViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        cleared = true;
        super.onCleared();
    }

}
