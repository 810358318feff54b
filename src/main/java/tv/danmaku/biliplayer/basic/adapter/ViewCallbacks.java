package tv.danmaku.biliplayer.basic.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link ViewCallbacks} contains methods from {@link Fragment} and {@link ActivityCallbacks}.
 */
public interface ViewCallbacks extends ActivityCallbacks {

    /**
     * @see Fragment#onCreate(Bundle)
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * @see Fragment#onViewCreated(View, Bundle)
     */
    void onViewCreated(View view, @Nullable Bundle savedInstanceState);
}
