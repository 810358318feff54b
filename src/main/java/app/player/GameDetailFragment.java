package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.ui.gamedetail.widget.GameDetailData;
import com.bilibili.biligame.widget.ContentFragment;

/**
 * The game detail page's first tab: the game's sections (booking guide, scores, description,
 * update, information...) from the page's detail; opened from an ad placement it shows the
 * details expanded. A comment row opens the comment tab through the host's TabSwitchListener.
 */
public class GameDetailFragment extends ContentFragment implements Bindable, ItemAdapter2.ItemListener {

    /** Tab keys of the detail page; 1 is the comment tab. */
    private static final int SECTION_COMMENT = 1;

    private GameDetailAdapter adapter;
    private GameDetailData gameDetail;
    private boolean adPut;

    public static GameDetailFragment newInstance(GameDetailData gameDetail, boolean adPut) {
        GameDetailFragment fragment = new GameDetailFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("key_game_info", gameDetail);
        args.putBoolean("key_ad_put", adPut);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            gameDetail = (GameDetailData) args.getSerializable("key_game_info");
            adPut = args.getBoolean("key_ad_put", false);
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_layout_recyclerview, container, false);
    }

    @Override
    protected void onBindContentView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GameDetailAdapter(getLayoutInflater());
        adapter.setListener(this);
        adapter.setExpanded(adPut);
        recyclerView.setAdapter(adapter);
        showDetail();
    }

    /** The detail comes from the page (bind), not from a load of this tab: no loading over it. */
    @Override
    protected void reload() {
        showContent();
    }

    @Override
    public void bind(Object object) {
        gameDetail = (GameDetailData) object;
        showDetail();
    }

    private void showDetail() {
        if (adapter != null && gameDetail != null) {
            adapter.setDetail(gameDetail.info, gameDetail.detail);
        }
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof TitleHolder || holder instanceof CommentListHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (getActivity() instanceof TabSwitchListener) {
                        ((TabSwitchListener) getActivity()).openSection(SECTION_COMMENT);
                    }
                }
            });
        }
    }

    /** The detail page's tabs: a section asks for another tab by its key. */
    public interface TabSwitchListener {
        void openSection(int section);
    }
}
