/*
 * Stacks Section views in one vertical LinearLayout inside a NestedScrollView. addSection creates
 * a section's view once, attaches it when the section is shown or spans one column, binds it and
 * records the section; reloadSections empties the layout and replays addSection for every recorded
 * section. show and hide forward visibility to the sections and set the flag that isInEditMode
 * returns.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SectionNestedScrollView extends NestedScrollView
{
	private List<Section> sections;
	private LinearLayout container;
	private boolean visible;

	public SectionNestedScrollView(Context context)
	{
		this(context, null);
	}

	public SectionNestedScrollView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SectionNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initContainer(context);
	}

	public void addSection(@NonNull Section section)
	{
		if (container == null)
		{
			throw new IllegalStateException("Null content view!! Is ScrollView not initialized?");
		}

		View sectionView = section.getOrCreateView(container);
		if (sectionView == null)
		{
			return;
		}
		final int spanSize = section.getSpanSize();
		// getSpanSize defaults to 1, so a section is left unattached only if it overrides the span
		// and is not shown.
		if (section.shown || spanSize == 1)
		{
			// A view can have only one parent, so a cached view still attached from an earlier
			// pass is detached before it is added.
			if (sectionView.getParent() instanceof ViewGroup)
			{
				((ViewGroup) sectionView.getParent()).removeView(sectionView);
			}
			container.addView(sectionView);
		}
		// Binding happens only while the section is not marked shown; for an unattached view the
		// index passed is -1.
		section.bindIfShown(sectionView, container.indexOfChild(sectionView));
		sections.add(section);
	}
	
	public void reloadSections()
	{
		if (container != null)
		{
			container.removeAllViews();
			// Iterates a copy because addSection appends back to sections.
			List<Section> tempList = new ArrayList<>(sections);
			sections.clear();
			for (Section section : tempList)
			{
				addSection(section);
			}
		}
	}

	@Override
	public boolean isInEditMode()
	{
		return visible;
	}

	/**
	 * Only deferred sections get onShow, while hide calls onHide on every section.
	 */
	public void show()
	{
		for (Section section : sections)
		{
			if (section.isDeferred())
			{
				section.onShow();
			}
		}
		visible = true;
	}
	
	public void hide()
	{
		for (Section pos : sections)
		{
			pos.onHide();
		}
		visible = false;
	}
	
	public static abstract class Section 
	{
		boolean shown;
		private View contentView;

		public boolean isDeferred()
		{
			return false;
		}

		public abstract View createView(ViewGroup parent);

		public abstract void bindView(View sectionView, int position);

		public View getTitleView()
		{
			return null;
		}

		public void onPosition(int position)
		{
		}

		@CallSuper
		public void onShow() 
		{
			shown = true;
		}

		@CallSuper
		public void onHide() 
		{
			shown = false;
		}

		public void onDetach()
		{
		}

		/**
		 * The view is created once and cached, so reloads reuse it instead of calling createView
		 * again.
		 */
		private View getOrCreateView(ViewGroup container)
		{
			if (contentView == null)
			{
				contentView = createView(container);
			}
			return contentView;
		}
		
		public int getSpanSize()
		{
			return 1;
		}

		private void bindIfShown(View view, int position)
		{
			if (!shown)
			{
				bindView(view, position);
			}
		}
		
	}

	private void initContainer(Context context)
	{
		sections = new ArrayList<>();
        container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
		addView(container);
	}
}
