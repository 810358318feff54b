/*
 * Dialog that lets the user pick one of three sex options (secret, male, female) and saves a
 * change through a PersonInfoLoadFragment shared on the same fragment manager. selectedSex indexes
 * sexViews, so the view order must match the 0/1/2 codes. Clicks move the selected state between
 * views and recolor the secret option. On confirm, the choice is compared with the stored account
 * info, and only a real change is saved and announced with SexChangeEvent before the dialog
 * closes.
 */
package tv.danmaku.bili.ui.personinfo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BaseDialogFragment;
import app.player.R;
import app.player.ThemeUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class SexSelectDialog extends BaseDialogFragment {
    // 0 保密, 1 男, 2 女
    int selectedSex;

    /**
     * Views in index order: 0 secret, 1 male, 2 female. The list is set to null in onDestroyView.
     */
    private List<View> sexViews;
    private TextView   grayLabel;
    private ImageView  graySexIcon;

    private PersonInfoLoadFragment loadFragment;

    @Override
    public void show(FragmentManager manager, String tag) {
        // Reads the manager's private mStateSaved flag by reflection and skips showing once the
        // state has been saved. If the field can't be read, the dialog shows normally.
        try {
            Field field = manager.getClass().getDeclaredField("mStateSaved");
            field.setAccessible(true);
            if (!field.getBoolean(manager)) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_AppCompat_Dialog);
        // Reuses a load fragment already attached to this manager, so repeated dialogs share one
        // instance instead of attaching another.
        loadFragment = PersonInfoLoadFragment.findFragment(getFragmentManager());
        if (loadFragment == null) {
            loadFragment = new PersonInfoLoadFragment();
            PersonInfoLoadFragment.attachFragment(getFragmentManager(), loadFragment);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_perinfo_sex, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //配置sex view
        sexViews = Arrays.asList(view.findViewById(R.id.fl_sex_gray),
                view.findViewById(R.id.sex_male),
                view.findViewById(R.id.sex_female));
        grayLabel = (TextView) view.findViewById(R.id.tv_gray);
        graySexIcon = (ImageView) view.findViewById(R.id.sex_gray);

        for (View v : sexViews) {
            v.setOnClickListener((View v_) ->{
                onSexClicked(v_);
            });
        }

        //配置ok button
        View ok = view.findViewById(R.id.sex_ok);
        ok.setOnClickListener((View v)->{
                onConfirmClicked(v);
        });

        //设置选择状态
        sexViews.get(selectedSex).setSelected(true);
        updateSexViews();
    }

    private void onSexClicked(View v) {
        // The old view is deselected first, using the previous index. For example, from 1 (male),
        // a click on female clears sex_male and then selects index 2. An unmatched id leaves the
        // index unchanged and reselects the same view.
        sexViews.get(selectedSex).setSelected(false);
        int id = v.getId();
        if(id == R.id.sex_male) {
            selectedSex = 1;
        } else if(id == R.id.sex_female) {
            selectedSex = 2;
        } else if(id == R.id.fl_sex_gray) {
            selectedSex = 0;
        }
        sexViews.get(selectedSex).setSelected(true);

        updateSexViews();
    }

    private void updateSexViews() {
        int res = R.drawable.vector_sex_gray;
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), res, null);
        // Only the secret option is recolored: white when chosen, dark gray otherwise. The male
        // and female views show their state through setSelected alone.
        if(selectedSex == 0) {
            //绘制选中的灰色按钮，保密
            DrawableCompat.setTint(drawable, ThemeUtils.getColorById(getActivity(), R.color.white));
            graySexIcon.setImageDrawable(drawable);
            grayLabel.setTextColor(ThemeUtils.getColorById(getActivity(), R.color.white));
        }
        else {
            DrawableCompat.setTint(drawable, ThemeUtils.getColorById(getActivity(), R.color.gray_dark_2));
            graySexIcon.setImageDrawable(drawable);
            grayLabel.setTextColor(ThemeUtils.getColorById(getActivity(), R.color.gray_dark_2));


        }
    }

    private void onConfirmClicked(View v) {
        //如果数据没变, 直接关闭对话框即可
        final int oldSex = AccountInfoHelper.getAccountInfo(v.getContext()).getSex();
        // Compared against the stored account sex, so reselecting the current value saves nothing
        // and posts no event.
        if(selectedSex != oldSex) {
            loadFragment.setSex(selectedSex);

            //通知外部sex change
            getBus().post(SexChangeEvent.INSTANCE);
        }
        // Closes in every case, allowing state loss so that confirming after the state is saved
        // does not throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sexViews = null;
    }
}
