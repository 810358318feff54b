/*
 * A section whose item id is -1, RecyclerView's NO_ID value, for every position unless overridden.
 */
package app.player;

public abstract class StableIdSection extends Section2
{
    @Override
    public long getItemId8(int position)
    {
        return -1;
    }
}
