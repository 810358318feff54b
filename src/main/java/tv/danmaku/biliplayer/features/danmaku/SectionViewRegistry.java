/*
 * Keeps a list of sections and applies one shared visibility to their title views. The stored
 * visibility starts as GONE and is also applied to sections added later.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.features.danmaku.view.SectionNestedScrollView;

public class SectionViewRegistry {
    private List<SectionNestedScrollView.Section> sections;
    private int visibility = View.GONE;

    /**
     * Creates the list on first use; a null section is ignored and returned unchanged.
     */
    public SectionNestedScrollView.Section addSection(SectionNestedScrollView.Section section) {
        if (section != null) {
            if (sections == null) {
                sections = new ArrayList<>();
            }
            sections.add(section);
            View titleView = section.getTitleView();
            if (titleView != null) {
                titleView.setVisibility(visibility);
            }
        }
        return section;
    }

    /**
     * Stores the value first, so sections added later get it too.
     */
    public void setSectionsVisibility(int visibility) {
        this.visibility = visibility;
        if (sections != null && !sections.isEmpty()) {
            for (SectionNestedScrollView.Section section : sections) {
                View titleView = section.getTitleView();
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }
        }
    }
}
