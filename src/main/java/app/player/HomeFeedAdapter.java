/*
 * Supplies the home feed list: each feed item's template id becomes a view type, and that type
 * picks a card holder and layout. Newer v3 layouts are chosen when displayMode is nonzero and
 * feedType is 0. updateFeeds fills, replaces or extends the feeds list from a loaded page, and
 * filters goods and show cards first when displayMode is 0. Holders that run a barrage or auto
 * scroll are started and stored in sets when attached to the window, and stopped and removed when
 * detached, so setAllHoldersActive reaches only attached cards. IP items are also gathered in
 * ipBeans so that each IP card gets a color index from its order.
 */
package app.player;

import com.mall.ui.base.BaseViewHolder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mall.domain.home2.bean.HomeFeedTemplateIdEnum;
import com.mall.domain.home2.bean.HomeFeedsBean;
import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.home2.event.HomeSubViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.android.util.StringParseUtils;

public class HomeFeedAdapter extends BaseFeedAdapter {
    private MallBaseFragment fragment;
    private List<HomeFeedsListBean> feeds;
    private LayoutInflater inflater;
    private HomeSubViewModel viewModel;
    /**
     * Feed type 0 turns on the v3 layouts, the INFO_THREE remap and full-span headers and footers;
     * feed type 2 turns on the INFO_ONE remap in getItemViewType.
     */
    private int feedType;
    //active item list
    private Set<HomeHotCommentHolder> hotHolders = new HashSet<>();
    /**
     * goodsHolders holds attached HotCommentCardHolder cards, which in v3 mode serve both GOOD and
     * HOT; ipHolders holds attached IP cards whose auto scroll follows their attach state.
     */
    private Set<HotCommentCardHolder> goodsHolders = new HashSet<>();
    private Set<IpCardHolder> ipHolders = new HashSet<>();
    /**
     * IP beans keyed 0, 1, 2 and so on in the order they were collected; used only to derive each
     * IP card's color number.
     */
    private SparseArray ipBeans = new SparseArray();
    /**
     * A nonzero value together with feedType 0 selects the v3 card layouts; a value of 0 makes
     * updateFeeds run filterFeeds.
     */
    private int displayMode;

    /**
     * Every holder this adapter creates is a BaseViewHolder, so the cast holds for all rows it
     * produces.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        attachHolder((BaseViewHolder) holder);
    }

    /**
     * Detach is routed through detachHolder so that the card's barrage or auto scroll stops and
     * the card leaves its active set.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachHolder((BaseViewHolder) holder);
    }

    /**
     * feedType and templateDisplay are set only here; the layout choices in onCreateViewHolder and
     * the filtering in updateFeeds read them.
     */
    public HomeFeedAdapter(MallBaseFragment fragment, HomeSubViewModel viewModel, int feedType, int templateDisplay) {
        inflater = LayoutInflater.from(fragment.getContext());
        this.viewModel = viewModel;
        this.feedType = feedType;
        this.fragment = fragment;
        this.displayMode = templateDisplay;
    }

    /**
     * Maps the view type back to a template enum and inflates the matching card. While no feeds
     * are loaded, or when the type maps to no enum, a bare TextView holder is returned so
     * RecyclerView still gets a holder.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        HomeFeedTemplateIdEnum homeFeedEnum = HomeFeedTemplateIdEnum.getHomeFeedEnum(viewType);
        if (feeds == null || homeFeedEnum == null) {
            holder = new BaseViewHolder(new TextView(parent.getContext()));
            return holder;
        }
        switch (homeFeedEnum) {
            case INFO_ONE:
                // A nonzero displayMode on feed type 0 selects the v3 layout; the same test
                // repeats for each template below that has a v3 card.
                if (displayMode != 0 && feedType == 0) {
                    holder = new ReviewCardHolder2(inflater.inflate(R.layout.mall_home_feed_review_item_v3, parent, false), fragment, viewModel, feedType);
                } else {
                    holder = new ReviewCardHolder(inflater.inflate(R.layout.mall_home_feed_review_item, parent, false), fragment, viewModel, feedType);
                }
                break;
            case INFO_THREE:
            case PICTURE_ONE:
            case PICTURE_THREE:
                // In v3 mode these three templates share ReviewCardHolder2 with INFO_ONE;
                // otherwise they use the article card.
                if (displayMode != 0 && feedType == 0) {
                    holder = new ReviewCardHolder2(inflater.inflate(R.layout.mall_home_feed_review_item_v3, parent, false), fragment, viewModel, feedType);
                } else {
                    holder = new ArticleCardViewHolder(inflater.inflate(R.layout.mall_home_article_item_v2, parent, false), fragment, viewModel, feedType);
                }
                break;
            case ARTICLE_LITTLE:
                holder = new LittleArticleViewHolder(inflater.inflate(R.layout.mall_home_article_little, parent, false), fragment, viewModel, feedType);
                break;
            case GOOD:
                // In v3 mode GOOD and HOT both build HotCommentCardHolder, so attachHolder tracks
                // both in goodsHolders.
                if (displayMode != 0 && feedType == 0) {
                    holder = new HotCommentCardHolder(fragment, inflater.inflate(R.layout.mall_home_feed_hot_commend_goods_item_v3, parent, false), feedType);
                } else {
                    holder = new HomeGoodsCardHolder(fragment, inflater.inflate(R.layout.mall_home_feed_good_item_v2, parent, false), feedType);
                }
                break;
            case SHOW:
                if (displayMode != 0 && feedType == 0) {
                    holder = new ShowCardHolder2(fragment, inflater.inflate(R.layout.mall_home_feed_show_item_v3, parent, false), feedType);
                } else {
                    holder = new ShowCardHolder(fragment, inflater.inflate(R.layout.mall_home_feed_show_item, parent, false), feedType);
                }
                break;
            case HOT:
                if (displayMode != 0 && feedType == 0) {
                    holder = new HotCommentCardHolder(fragment, inflater.inflate(R.layout.mall_home_feed_hot_commend_goods_item_v3, parent, false), feedType);
                } else {
                    holder = new HomeHotCommentHolder(fragment, inflater.inflate(R.layout.mall_home_feed_hot_commend_goods_item_v2, parent, false), feedType);
                }
                break;
            case COMMENT:
                if (displayMode != 0 && feedType == 0) {
                    holder = new HomeFeedCommentHolder2(inflater.inflate(R.layout.mall_home_feed_comment_item_v3, parent, false), fragment, feedType);
                } else {
                    holder = new HomeFeedCommentHolder(inflater.inflate(R.layout.mall_home_feed_comment_item_v2, parent, false), fragment, feedType);
                }
                break;
            // AD, ARTICLE_LITTLE, IP and BANNER use a single layout whatever the display mode.
            case AD:
                holder = new HomeFeedAdHolder(fragment, inflater.inflate(R.layout.mall_home_feed_ad_item_v2, parent, false));
                break;
            case IP:
                holder = new IpCardHolder(inflater.inflate(R.layout.mall_home_feed_ip_item, parent, false), fragment, feedType);
                break;
            case BANNER:
                holder = new BannerHolder(inflater.inflate(R.layout.mall_home_feed_banner_item, parent, false), fragment, feedType);
                break;
            default:
                holder = new BaseViewHolder(new TextView(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is normally the template id parsed as an int, or 0 when it does not parse.
        // Two cases are remapped first: INFO_ONE on feed type 2 returns 101, and INFO_THREE on
        // feed type 0 returns 1. onCreateViewHolder then resolves these numbers to an enum like
        // any other type. Positions past the list fall back to the base adapter's type.
        int viewType;
        if (feeds != null && feeds.size() > position) {
            HomeFeedsListBean homeFeedsListBean = feeds.get(position);
            if (homeFeedsListBean != null && homeFeedsListBean.getTemplateId().equals(HomeFeedTemplateIdEnum.INFO_ONE.getValue()) && 2 == feedType) {
                return 101;
            }
            if (homeFeedsListBean != null && homeFeedsListBean.getTemplateId().equals(HomeFeedTemplateIdEnum.INFO_THREE.getValue()) && feedType == 0) {
                return 1;
            }
            viewType = StringParseUtils.parseIntOrDefault(feeds.get(position).getTemplateId(), 0);
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the first page arrives.
        return feeds != null ? feeds.size() : 0;
    }

    /**
     * Returns the live list held by the adapter, so a caller that changes it must also notify the
     * adapter.
     */
    public List<HomeFeedsListBean> getFeeds() {
        return feeds;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (feeds == null && holder == null) {
            return;
        }
        // The holder's view type, not the bean's template, picks the branch below. The instanceof
        // checks then bind with whichever of the v3 or older holder classes onCreateViewHolder
        // built for that type.
        HomeFeedsListBean bean = feeds.get(position);
        HomeFeedTemplateIdEnum homeFeedEnum = HomeFeedTemplateIdEnum.getHomeFeedEnum(holder.getItemViewType());
        if (homeFeedEnum == null) {
            return;
        }
        switch (homeFeedEnum) {
            case INFO_ONE:
                if (holder instanceof ReviewCardHolder2) {
                    ((ReviewCardHolder2) holder).bind(bean, position);
                }
                if (holder instanceof ReviewCardHolder) {
                    ((ReviewCardHolder) holder).bind(bean, position);
                }
                break;
            case INFO_THREE:
            case PICTURE_ONE:
            case PICTURE_THREE:
                //新测评卡片
                if (holder instanceof ReviewCardHolder2) {
                    ((ReviewCardHolder2) holder).bind(bean, position);
                }
                //旧卡片
                if (holder instanceof ArticleCardViewHolder) {
                    ((ArticleCardViewHolder) holder).bind(bean, position);
                }
                break;
            case ARTICLE_LITTLE:
                if (holder instanceof LittleArticleViewHolder) {
                    ((LittleArticleViewHolder) holder).bind(bean, position);
                }
                break;
            case GOOD:
                //新卡片
                if (holder instanceof HotCommentCardHolder) {
                    ((HotCommentCardHolder) holder).bind(bean, position);
                }
                //旧卡片
                if (holder instanceof HomeGoodsCardHolder) {
                    ((HomeGoodsCardHolder) holder).bind(bean, position);
                }
                break;
            case SHOW:
                //旧卡片
                if (holder instanceof ShowCardHolder) {
                    ((ShowCardHolder) holder).bind(bean, position);
                }
                //新卡片
                if (holder instanceof ShowCardHolder2) {
                    ((ShowCardHolder2) holder).bind(bean, position);
                }
                break;
            case HOT:
                //新卡片
                if (holder instanceof HotCommentCardHolder) {
                    ((HotCommentCardHolder) holder).bind(bean, position);
                }
                //旧卡片
                if (holder instanceof HomeHotCommentHolder) {
                    ((HomeHotCommentHolder) holder).bind(bean, position);
                }
                break;
            case COMMENT:
                //旧卡片
                if (holder instanceof HomeFeedCommentHolder) {
                    ((HomeFeedCommentHolder) holder).bind(bean, position);
                }
                //新卡片
                if (holder instanceof HomeFeedCommentHolder2) {
                    ((HomeFeedCommentHolder2) holder).bind(bean, position);
                }
                break;
            case AD:
                if (holder instanceof HomeFeedAdHolder) {
                    ((HomeFeedAdHolder) holder).bind(bean, position);
                }
                break;
            case IP:
                if (holder instanceof IpCardHolder) {
                    // ipBeans keeps IP beans in load order, so the color number cycles from 0 to 3
                    // across IP cards: the fifth IP bean, at index 4, gets 4 % 4 = 0 again.
                    bean.setColorNum(ipBeans.indexOfValue(bean) % 4);
                    ((IpCardHolder) holder).bindData(bean, position);
                }
                break;
            case BANNER:
                if (holder instanceof BannerHolder) {
                    ((BannerHolder) holder).bind(bean, position);
                }
                break;
            default:
                break;
        }

    }

    //上拉加载更多
    @Override
    public void loadNextPage() {
        // Sends the same feedType and displayMode this adapter was built with, so the requested
        // page matches the layouts and filtering used here.
        if (viewModel != null) {
            viewModel.loadFeeds(feedType, displayMode);
        }
    }

    /**
     * type 0 replaces the list, as on pull to refresh, and type 1 appends a page; any other type
     * leaves the list unchanged. A null result, or one whose feed type differs from this
     * adapter's, marks the load failed and ends loading.
     */
    public void updateFeeds(int type, HomeFeedsBean homeFeeds) {
        if (homeFeeds == null || homeFeeds.getFeedType() != feedType) {
            setLoadFailed(true);
            finishLoading();
            return;
        }
        List<HomeFeedsListBean> list = homeFeeds.getList();
        if (displayMode == 0) {
            list = filterFeeds(homeFeeds.getList());
        }
        setLoadFailed(false);
        // An empty page after filtering counts as success with no more pages. For example, a page
        // holding one lone GOOD card filters to nothing and stops further loading.
        if (list == null || list.size() == 0) {
            setHasMore(false);
            finishLoading();
            return;
        }
        setHasMore(true);
        //第一次加载
        if (feeds == null) {
            // The first page becomes the list itself, so later clear and addAll calls change that
            // same list object.
            feeds = list;
            collectIpBeans(feeds);
            notifyFeedsChanged();
        } else {
            //如果是下拉刷新，刷新所有
            if (type == 0) {
                feeds.clear();
                // ipBeans is cleared along with the feeds, so IP color numbering restarts at 0 for
                // the refreshed list.
                ipBeans.clear();
                feeds.addAll(list);
                collectIpBeans(feeds);
                notifyFeedsChanged();
                //如果是上拉加载,刷新新数据
            } else if (type == 1) {
                // Only the new page is scanned for IP beans. Its keys continue after the existing
                // ones, so color numbering runs on across pages, and notifyFeedsAppended receives
                // the number of rows just added.
                feeds.addAll(feeds.size(), list);
                collectIpBeans(list);
                notifyFeedsAppended(list.size());
            }
        }

    }

    /**
     * Adds each IP-template item under key ipBeans.size(), so keys run 0, 1, 2 in feed order; with
     * two IP beans already stored, the next one gets key 2.
     */
    private void collectIpBeans(List<HomeFeedsListBean> homefeeds) {
        for (int i = 0; i < homefeeds.size(); i++) {
            if (HomeFeedTemplateIdEnum.IP.getValue().equals(homefeeds.get(i).getTemplateId())) {
                int size = ipBeans.size();
                ipBeans.append(size, homefeeds.get(i));
            }
        }
    }

    public void detachHolder(@NonNull BaseViewHolder holder) {
        //active holder
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof HomeHotCommentHolder) {
            ((HomeHotCommentHolder) holder).setBarrageRunning(false);
            hotHolders.remove((HomeHotCommentHolder) holder);
        }
        if (holder instanceof HotCommentCardHolder) {
            ((HotCommentCardHolder) holder).setBarrageRunning(false);
            goodsHolders.remove((HotCommentCardHolder) holder);
        }
        if (holder instanceof IpCardHolder) {
            ((IpCardHolder) holder).stopAutoScroll();
            ipHolders.remove((IpCardHolder) holder);
        }
    }

    public void attachHolder(@NonNull BaseViewHolder holder) {
        // The base adapter's attach handling runs first; then the card's barrage or auto scroll
        // starts and the card is recorded so setAllHoldersActive can reach it.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof HomeHotCommentHolder) {
            ((HomeHotCommentHolder) holder).setBarrageRunning(true);
            hotHolders.add((HomeHotCommentHolder) holder);
        }
        if (holder instanceof HotCommentCardHolder) {
            ((HotCommentCardHolder) holder).setBarrageRunning(true);
            goodsHolders.add((HotCommentCardHolder) holder);
        }
        if (holder instanceof IpCardHolder) {
            ((IpCardHolder) holder).startAutoScroll();
            ipHolders.add((IpCardHolder) holder);
        }
        // On feed type 0, header and footer rows under a StaggeredGridLayoutManager are made to
        // span every column. The adapter position is first converted to a data position for the
        // header and footer tests, and layout params of any other type are left alone.
        if (feedType == 0) {
            int pos = toDataPosition(holder.getAdapterPosition());
            if (isHeaderPosition(pos) || isFooterPosition(pos)) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    //设置占满整行
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            }
        }
    }

    /**
     * Only holders currently attached are in hotHolders, goodsHolders and ipHolders, so only
     * visible cards follow the fragment's visibility.
     */
    public void setAllHoldersActive(boolean isFragmentShow) {
        // true resumes and false pauses every tracked barrage and IP auto scroll.
        if (hotHolders != null) {
            for (HomeHotCommentHolder holder : hotHolders) {
                holder.setBarrageRunning(isFragmentShow);
            }
        }
        if (goodsHolders != null) {
            for (HotCommentCardHolder holder : goodsHolders) {
                holder.setBarrageRunning(isFragmentShow);
            }
        }
        if (ipHolders != null) {
            for (IpCardHolder holder : ipHolders) {
                if (isFragmentShow) {
                    holder.startAutoScroll();
                } else {
                    holder.stopAutoScroll();
                }

            }
        }
    }

    /**
     * 创意浏览列表，商品卡和秀卡连续出现，以及相邻位置商品卡过滤
     */
    private List<HomeFeedsListBean> filterFeeds(List<HomeFeedsListBean> feeds) {
        // Keeps every item that is neither GOOD nor SHOW, and keeps a GOOD or SHOW card only when
        // the next item has the same template, adding the two as a pair. Example: GOOD, GOOD,
        // SHOW, INFO, SHOW gives GOOD, GOOD, INFO, because the SHOW before INFO is unpaired and
        // the last SHOW has no neighbour.
        if (feeds == null) {
            return null;
        }
        List<HomeFeedsListBean> temp = new ArrayList<>();
        for (int i = 0; i < feeds.size(); i++) {
            // Null items are dropped, and a null following a GOOD or SHOW leaves that card
            // unpaired.
            if (feeds.get(i) == null) {
                continue;
            }
            int before = i;
            int after = i + 1;
            String beforeTemplate = feeds.get(i).getTemplateId();
            // A GOOD or SHOW reached as the last item has no neighbour, so it is dropped.
            if (after >= feeds.size()) {
                if (!HomeFeedTemplateIdEnum.GOOD.getValue().equals(beforeTemplate) && !HomeFeedTemplateIdEnum.SHOW.getValue().equals(beforeTemplate)) {
                    temp.add(feeds.get(before));
                }
                break;
            }
            if (HomeFeedTemplateIdEnum.GOOD.getValue().equals(beforeTemplate) || HomeFeedTemplateIdEnum.SHOW.getValue().equals(beforeTemplate)) {
                // The i++ skips the partner, so with three GOOD cards in a row the first two are
                // kept and the third is judged against the item after it.
                if (feeds.get(after) != null && beforeTemplate.equals(feeds.get(after).getTemplateId())) {
                    temp.add(feeds.get(before));
                    temp.add(feeds.get(after));
                    //成对加入后跳过下一个
                    i++;
                }
            } else {
                temp.add(feeds.get(before));
            }

        }
        return temp;
    }

}
