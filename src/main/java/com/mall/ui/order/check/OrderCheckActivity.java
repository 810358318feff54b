/*
 * Hosts the order check fragment and copies the fragment name from the launch URI into the intent
 * extras before the base loader activity starts.
 */
package com.mall.ui.order.check;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.mall.base.context.MallFragmentLoaderActivity;

/**
 * Activity of order check.
 */
public class OrderCheckActivity extends MallFragmentLoaderActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Below Android O the page is forced to portrait; newer versions keep their default
    // orientation.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    if (getIntent() != null && getIntent() != null) {
      if (getIntent().getData() != null) {
        // Must run before super.onCreate so that the "_fragment" extra is already in the intent
        // when the superclass's onCreate runs.
        String fragmentTag = Uri.decode(getIntent().getData().getQueryParameter("order_check_fragment"));
        Intent intent = getIntent();
        intent.putExtra("_fragment", fragmentTag);
        setIntent(intent);
      }
    }
    super.onCreate(savedInstanceState);
  }

}
