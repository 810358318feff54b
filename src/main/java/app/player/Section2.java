/*
 * One data source inside a RecyclerAdapterBase. It reports its item count, items, ids and view
 * types, and the adapter records where its range starts.
 */
package app.player;

/**
 * 多数据源中的一个
 */

public abstract class Section2
{
    private int firstPosition = -1;

    public abstract int getCount5();

    public abstract Object getItem2(int position);

    public abstract long getItemId8(int position);

    public abstract int getItemViewType(int position);

    public final void setFirstPosition(int firstPosition)
    {
        this.firstPosition = firstPosition;
    }

    public final int getFirstPosition()
    {
        return firstPosition;
    }

    public final int toLocalPosition(int globalPosition)
    {
        // Returns -1 until the adapter has set firstPosition. With a first position of 3, global
        // position 4 maps to 1.
        return firstPosition != -1 ? globalPosition - firstPosition : -1;
    }
}
