/*
 * Draws section headers over a RecyclerView, one for each run of adapter positions that share a
 * header id, and turns taps in the top strip into header clicks. In non-sticky mode getItemOffsets
 * leaves room above the first item of each run, and headers sit in that gap. In sticky mode no
 * room is reserved and headers overlay the items. onDrawOver draws each visible run's header at
 * its first visible child, pins the top one at y 0, and pushes it up as the next run's header
 * arrives. Header holders are created, bound, measured and laid out once per id, then cached until
 * clearCache or release.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {


    private RecyclerView recyclerView;
    private StickyHeaderAdapter adapter;
    /**
     * Header holders keyed by header id; cached entries are never rebound, so clearCache is needed
     * when header content changes.
     */
    private Map<Long, RecyclerView.ViewHolder> viewCache;
    /**
     * When true, headers take no layout space and float over the list.
     */
    private boolean sticky;

    private GestureDetector gestureDetector;

    private RecyclerView.OnItemTouchListener touchListener;

    /**
     * Height of the header last measured by measureHeaderHeight, used as the tap strip at the top
     * of the list; it stays 0 until a header is measured.
     */
    private int headerHeight;

    public StickyHeaderDecoration(
            RecyclerView recyclerView,
            StickyHeaderAdapter adapter,
            boolean sticky) {

        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.viewCache = new HashMap<>();
        this.sticky = sticky;

        gestureDetector = new GestureDetector(
                recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        boolean handled = false;
                        // Any tap in the top strip counts as a header click for the first visible
                        // child's position.
                        if (e.getY() <= headerHeight) {
                            View child = recyclerView.getChildAt(0);
                            if (child != null) {
                                int position = recyclerView.getChildAdapterPosition(child);
                                // The adapter's return value decides whether the tap is consumed.
                                handled = adapter.onHeaderClick(position);
                            }
                        }
                        return handled;
                    }
                });

        touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Intercepts only when the detector reports a handled tap; otherwise events pass
                // on to the items.
                return gestureDetector.onTouchEvent(e);
            }
        };

        this.recyclerView.addOnItemTouchListener(touchListener);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // This local shadows the field; it stays 0 for NO_POSITION, for items that don't start a
        // run, and always in sticky mode.
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION) {
            if (hasHeader(position) && isHeaderPosition(position)) {
                View header = getHeaderView(parent, position).itemView;
                // Fetching the header here creates and caches it, and measuring it updates the
                // tap-strip field.
                headerHeight = measureHeaderHeight(header);
            }
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private boolean isHeaderPosition(int position) {
        // A run starts at position 0 or wherever the id differs from the previous position's; e.g.
        // ids 5, 5, 7 make positions 0 and 2 header positions.
        return position == 0
                || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    public void clearCache() {
        viewCache.clear();
    }

    /**
     * Detaches the decoration and its touch listener and drops cached headers; the recyclerView
     * field is null afterwards.
     */
    public void release() {
        recyclerView.removeItemDecoration(this);
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView = null;
        viewCache.clear();
    }

    private boolean hasHeader(int position) {
        // -1 marks a position with no header.
        return (adapter.getHeaderId(position) != -1);
    }

    private RecyclerView.ViewHolder getHeaderView(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);

        RecyclerView.ViewHolder holder;
        if (viewCache.containsKey(key)) {
            holder = viewCache.get(key);
        } else {
            holder = adapter.createHeader(parent, position);
            View header = holder.itemView;

            adapter.bindHeader(holder, position);

            // Width is exact to the list, while height is unspecified, so the header takes its own
            // wrap or fixed height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);

            int heightSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            // Subtracts the list's padding from the available size and applies the header's own
            // layout params.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);

            // Laid out at the origin, because onDrawOver positions it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            viewCache.put(key, holder);
        }

        return holder;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // Starting at -1, the no-header id, means the first child that has a header always starts
        // a new draw.
        long previousHeaderId = -1;

        for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int adapterPos = parent.getChildAdapterPosition(child);
            if (adapterPos != RecyclerView.NO_POSITION && hasHeader(adapterPos)) {
                long headerId = adapter.getHeaderId(adapterPos);
                // Only the first visible child of each run draws its header; later children with
                // the same id are skipped.
                if (headerId != previousHeaderId) {

                    previousHeaderId = headerId;
                    View header = getHeaderView(parent, adapterPos).itemView;

                    c.save();

                    final int left = child.getLeft();
                    final int top = getHeaderOffset(parent, child, header, adapterPos, layoutPos);
                    c.translate(left, top);
                    header.setTranslationX(left);
                    header.setTranslationY(top);
                    header.draw(c);
                    c.restore();
                }
            }
        }
    }

    private int getHeaderOffset(RecyclerView parent,
                                View child,
                                View header,
                                int adapterPosition,
                                int layoutPosition) {
        int headerHeight = measureHeaderHeight(header);
        // Default position is just above the child; in sticky mode headerHeight is 0, so the
        // header sits on the child's top.
        int headerDrawY = (int) child.getY() - headerHeight;
        // Only the topmost visible child's header is pinned or pushed; the others follow their
        // child.
        if (layoutPosition == 0) {
            final int count = parent.getChildCount();
            long currentId = adapter.getHeaderId(adapterPosition);
            for (int i = 1; i < count; i++) {
                int adapterPos = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPos != RecyclerView.NO_POSITION) {
                    long nextId = adapter.getHeaderId(adapterPos);
                    if (nextId != currentId) {
                        final View next = parent.getChildAt(i);
                        // Overlap between the pinned header and the incoming run's header. E.g.
                        // non-sticky with 40-pixel headers and the next child at y 60 gives 60 -
                        // (40 + 40) = -20, so the pinned header is drawn 20 pixels above the top.
                        final int offset = (int) next.getY()
                                - (headerHeight + getHeaderView(parent, adapterPos).itemView.getHeight());
                        if (offset < 0) {
                            return offset;
                        } else {
                            // Only the first differing run matters; with no overlap the search
                            // stops and the header is pinned at 0.
                            break;
                        }
                    }
                }
            }
            // Clamping keeps the top header at 0 while its run scrolls under it.
            headerDrawY = Math.max(0, headerDrawY);
        }
        return headerDrawY;
    }


    private int measureHeaderHeight(View header) {
        // Records the real height for the tap strip even when sticky mode returns 0 as the layout
        // offset.
        headerHeight = header.getHeight();
        return sticky ? 0 : headerHeight;
    }

    /**
     * Supplies a header id for each position and builds, binds and handles clicks for headers;
     * positions with the same id share one cached header.
     */
    public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
        long getHeaderId(int position);

        T createHeader(ViewGroup parent, int position);

        void bindHeader(T holder, int position);

        boolean onHeaderClick(int position);
    }

}
