/*
 * A section that also creates view holders; a null result lets MultiSectionAdapter try the next
 * section.
 */
package app.player;

import android.view.ViewGroup;

public abstract class RenderableSection extends StableIdSection
{
    public abstract RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType);
}
