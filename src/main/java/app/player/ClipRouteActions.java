package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/** The clip recorder's routes (action://clipVideo/upper-record and upper-record-support). */
public final class ClipRouteActions {
    private ClipRouteActions() {
    }

    /**
     * The recorder page of the publish screen's clip tab, given the request's extras as arguments.
     * It stands in for the camera recorder, which drives the device's camera: there is no camera
     * here, so the page says so and records nothing.
     */
    public static class PublishFragmentAction implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            Fragment fragment = new RecorderFragment();
            fragment.setArguments(request.extras);
            return fragment;
        }
    }

    /** Whether clips can be recorded here: never, with no camera. */
    public static class DraftEnabledAction implements Action<Boolean> {
        @Override
        public Boolean act(RouteRequest2 request) {
            return Boolean.FALSE;
        }
    }

    public static class RecorderFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(AppResources7.StringIds.clip_record_no_camera);
            return text;
        }
    }
}
