/*
 * Abstract base for shop fragments that holds shopId, shoperMid and status. onCreate reads them
 * from the fragment arguments and falls back to saved state. onSaveInstanceState writes them back,
 * so they survive recreation. onViewCreated sets the mall_base_view_bg_night color on the refresh
 * layout and content view when ThemePreferences.isLightTheme returns true.
 */
package com.mall.ui.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.ResourceIds10;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.mall.ui.base.MallSwiperRefreshFragment;

public abstract class ShopBaseFragment extends MallSwiperRefreshFragment {


  public long shopId  = 0L;
  public long shoperMid  = 0L;
  public int status = 0;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      Bundle b = getArguments();
      shopId = b.getLong("shopId");
      shoperMid = b.getLong("shoperMid");
      status = b.getInt("status");
    }

    // Saved state only fills fields that are still 0 after the arguments, so arguments take
    // precedence. For example, arguments without shopId give getLong's default of 0, and a saved
    // shopId of 42 is then used. A field whose real value is 0 is likewise taken from saved state.
    if (savedInstanceState != null) {
      if (shopId == 0L) {
        shopId = savedInstanceState.getLong("shopId");
      }
      if (shoperMid == 0L) {
        shoperMid = savedInstanceState.getLong("shoperMid");
      }
      if (status == 0) {
        status = savedInstanceState.getInt("status");
      }
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (ThemePreferences.isLightTheme(getContext())) {
      // Each view is null-checked separately, so a missing one is skipped without affecting the
      // other.
      if (getSwipeRefreshLayout() != null) {
        getSwipeRefreshLayout().setBackgroundColor(
            UiUtils.getColor(ResourceIds10.ColorRes2.mall_base_view_bg_night));
      }
      if (contentView != null) {
        contentView.setBackgroundColor(
            UiUtils.getColor(ResourceIds10.ColorRes2.mall_base_view_bg_night));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putLong("shopId", shopId);
      outState.putLong("shoperMid", shoperMid);
      outState.putInt("status", status);
    }
  }
}
