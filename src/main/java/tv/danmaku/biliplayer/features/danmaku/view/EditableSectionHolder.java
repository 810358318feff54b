/*
 * Wraps another section so it can show an edit mode with a checkbox and a clickable cover over the
 * section's own view. createView inflates the frame, puts the delegate's view inside its content
 * layout and makes cover taps toggle the checkbox. onShow and onHide use the checkbox that
 * bindView looks up, so bindView has to run before either of them. Checking the box passes 1 to
 * the delegate's onPosition and unchecking passes 2. onShow and onHide switch the checkbox, cover
 * and padding on or off, then pass the delegate's span size to onPosition.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import player.AppResources;

public class EditableSectionHolder extends SectionNestedScrollView.Section implements
        CompoundButton.OnCheckedChangeListener {
    private SectionNestedScrollView.Section delegate;

    private CheckBox checkBox;
    private View rootView;
    private ViewGroup contentLayout;
    private ViewGroup coverLayout;
    private View sectionView;
    private int padding;

    public EditableSectionHolder(@NonNull SectionNestedScrollView.Section delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(
                AppResources.Layouts.bili_app_player_bg_editable_setion, parent, false);
        contentLayout = (ViewGroup) rootView.findViewById(AppResources.Ids.content_layout);
        coverLayout = (ViewGroup) rootView.findViewById(AppResources.Ids.cover);
        // Tapping the cover flips the checkbox, which reaches the delegate through
        // onCheckedChanged; the null check covers taps before bindView has found the checkbox.
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        sectionView = delegate.createView(contentLayout);
        // Index 0 places the delegate's view before any children the inflated content layout
        // already holds.
        contentLayout.addView(sectionView, 0);
        padding = 0;

        return rootView;
    }

    @Override
    public void bindView(View view, int position) {
        checkBox = (CheckBox) view.findViewById(AppResources.Ids.checkbox);
        checkBox.setOnCheckedChangeListener(this);
        delegate.bindView(sectionView, position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked maps to 1 and unchecked to 2.
        delegate.onPosition(isChecked ? 1 : 2);
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public int getSpanSize() {
        return delegate.getSpanSize();
    }

    @Override
    public void onShow() {
        super.onShow();
        delegate.onShow();

        // A span size of exactly 1 counts as checked and any other value as unchecked; setChecked
        // only fires onCheckedChanged when the state actually changes, and onPosition below is
        // called either way.
        boolean isChecked = delegate.getSpanSize() == 1;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(isChecked);

        coverLayout.setVisibility(View.VISIBLE);
        contentLayout.setPadding(0, padding, 0, padding);
        delegate.onPosition(delegate.getSpanSize());
    }

    @Override
    public void onHide() {
        super.onHide();
        delegate.onHide();

        checkBox.setVisibility(View.GONE);
        coverLayout.setVisibility(View.GONE);
        contentLayout.setPadding(0, 0, 0, 0);
        delegate.onPosition(delegate.getSpanSize());
    }

    @Override
    public View getTitleView() {
        return rootView;
    }
}
