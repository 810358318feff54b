/*
 * Shows the gift statement as tabbed pages: a ViewPager with a PagerSlidingTabStrip, whose pages
 * are driven by GiftStatementPagerHelper. As the gift listener of a DanmakuRoomManager, it turns
 * combo-end and guard-buy messages into ValueHolder records and passes them to the helper. The
 * selected page is saved in GiftStatementPrefs on each change. It is read back in onCreate and
 * applied in onViewCreated once the helper exists. Messages that arrive before onViewCreated are
 * dropped, because the helper is still null.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GiftComboEndMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardBuyMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.ValueHolder;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;
import com.bilibili.lib.ui.BaseFragment;

public class GiftStatementFragment extends BaseFragment implements DanmakuRoomManager.GiftListener {
    public static final String TAG = GiftStatementFragment.class.getSimpleName();
    private TabPagerAdapter pagerAdapter;
    private GiftStatementPagerHelper presenter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int currentPage;
    private GiftStatementPrefs statementManager;
    private DanmakuRoomManager listener;

    public static GiftStatementFragment newInstance() {
        return new GiftStatementFragment();
    }

    /**
     * A non-null manager gets this fragment as its gift listener; null only clears the field.
     */
    public void setStatementListener(@Nullable DanmakuRoomManager statementListener) {
        listener = statementListener;
        if (listener != null) {
            listener.setGiftListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statementManager = GiftStatementPrefs.getInstance(getActivity());
        currentPage = statementManager.getPosition();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds3.LayoutIds.fragment_gift_statement,
                container,
                false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
        setupGiftList();
    }

    @Override
    public void onGiftComboEnd(GiftComboEndMessage message) {
        // Kind 0 marks a combo, and endTime is the arrival time. count takes the unit price and
        // startTime the total: comboNum 3 × price 100 gives 300. The 1L factor makes the product a
        // long, so it can't overflow int. With null data, only kind, value and endTime are set.
        if (presenter != null) {
            ValueHolder holder = new ValueHolder<>();
            holder.kind = 0;
            holder.value = message.data;
            holder.endTime = System.currentTimeMillis();
            if (message.data != null) {
                holder.count = message.data.price;
                holder.startTime = 1L * message.data.comboNum * message.data.price;
            }
            presenter.onGiftStatement(holder);
        }
    }

    @Override
    public void onGuardBuy(GuardBuyMessage message) {
        // Same layout as a combo, with kind 1 and a total of num × price.
        if (presenter != null) {
            ValueHolder holder = new ValueHolder<>();
            holder.kind = 1;
            holder.value = message.data;
            holder.endTime = System.currentTimeMillis();
            if (message.data != null) {
                holder.count = message.data.price;
                holder.startTime = 1L * message.data.num * message.data.price;
            }
            presenter.onGiftStatement(holder);
        }
    }

    private void setupViewPager() {
        FragmentManager childFragmentManager = getChildFragmentManager();

        pagerAdapter = new TabPagerAdapter(getContext(), childFragmentManager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps four pages on each side of the current one alive, so switching tabs doesn't
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter.notifyDataSetChanged();

        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The position saved here is what onCreate reads back the next time.
                statementManager.setPosition(position);
                if (presenter != null) {
                    presenter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void setupGiftList() {
        // Must follow setupViewPager, which creates the adapter passed in here; the saved page is
        // selected only after the helper is set up.
        presenter = new GiftStatementPagerHelper();
        presenter.setup(getChildFragmentManager(),
                pagerAdapter,
                tabStrip);
        viewPager.setCurrentItem(currentPage);
    }

    private void bindViews(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds3.ViewIds.tabs);
        viewPager = (ViewPager) view.findViewById(ResourceIds3.ViewIds.pager);
    }

    public void refreshCurrentTab() {
        // Replays the current page selection to the helper, as a tab change would.
        if (presenter != null) {
            presenter.onPageSelected(currentPage);
        }
    }

}
