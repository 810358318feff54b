/*
 * Base LinearLayout for a gift package panel, which subclasses fill either with a horizontal
 * RecyclerView through initRecyclerView or with a paged ViewPager plus BannerIndicator through
 * initViewPager. Assigning giftCallback or packageCallback stores the value and then calls an
 * overridable hook, so subclasses can react to the new listener. Subclasses must assign
 * mScreenMode before calling initViewPager, because that method reads it to choose the indicator
 * colors. getPageCount turns an item count into a page count at eight items per page, and
 * setIndicator uses a page count to show or hide the indicator.
 */
package app.player

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager

import tv.danmaku.bili.widget.BannerIndicator

/**
 * 礼物背包布局基类
 */
abstract class GiftPackageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    //recyclerview，横屏和竖屏模式子类实现
    lateinit var mRecyclerView: RecyclerView

    /**
     * These stay null until initViewPager runs, so the safe calls in setIndicator and
     * setPageChangeListener do nothing before then.
     */
    var mIndicator: BannerIndicator? = null
    var viewPager: WrapHeightViewPager? = null

    lateinit var mScreenMode: PlayerScreenMode

    /**
     * 礼物回调，设置后通知子类
     */
    var giftCallback: GiftPanelListener? = null
        set(value) {
            // The field is assigned before the hook runs, so an override of onGiftCallbackChanged
            // already sees the new listener.
            field = value
            onGiftCallbackChanged()
        }

    /**
     * Page size used by getPageCount.
     */
    val ITEM_COUNT_PER_PAGE = 8

    var packageData: ArrayList<Any>? = null

    /**
     * 礼物背包回调到上层，设置后通知子类
     */
    var packageCallback: GiftSelectionListener? = null
        set(value) {
            // The value is stored first, so onPackageCallbackChanged reads the new listener.
            field = value
            onPackageCallbackChanged()
        }


    /**
     * 初始化recyclerview，子类调用，自己的item分配
     * @param adapter recyclerview的adapter
     */
    fun initRecyclerView(adapter: ScreenModeAdapter){
        gravity = Gravity.CENTER
        mRecyclerView = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // The list fills the whole layout in both directions.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRecyclerView, lp);
        //设置布局管理器
        mRecyclerView.layoutManager = layoutManager;
        // 为RecyclerView设置Adapter
        mRecyclerView.adapter = adapter
    }


    /**
     * 初始化ViewPager，子类调用，自己的item分配
     * @param adapter ViewPager的分页adapter
     */
    fun initViewPager(adapter: GridPageCounter) {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        viewPager = WrapHeightViewPager(context)
        val vpParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewPager?.layoutParams = vpParam

        mIndicator = BannerIndicator(context, null)
        val indicatorParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 2dp on each side is converted to pixels and truncated by toInt.
        indicatorParam.topMargin = DensityUtils.dpToPx(context, 2f).toInt()
        indicatorParam.leftMargin = DensityUtils.dpToPx(context, 2f).toInt()
        indicatorParam.bottomMargin = DensityUtils.dpToPx(context, 2f).toInt()
        indicatorParam.rightMargin = DensityUtils.dpToPx(context, 2f).toInt()
        mIndicator?.layoutParams = indicatorParam

        // The order of addView stacks the pager above the indicator in this vertical layout.
        addView(viewPager)

        addView(mIndicator)

        viewPager?.adapter = adapter
        // The pager's adapter is set on the line above, before the indicator is bound to the
        // pager.
        mIndicator?.setViewPager(viewPager, 0)
        // Reading the lateinit mScreenMode throws if a subclass has not assigned it yet.
        // VERTICAL_THUMB picks colors by night mode, and every other mode uses the white set.
        if (mScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
            if (ThemeManager.isNightMode()) {
                mIndicator?.setFillColor(context.resources.getColor(R.color.white_alpha20))
                mIndicator?.setIndicatorColorId(R.color.white_alpha50)
            } else {
                mIndicator?.setFillColor(context.resources.getColor(R.color.black_alpha10))
                mIndicator?.setIndicatorColorId(R.color.black_alpha40)
            }
        } else {
            mIndicator?.setFillColor(context.resources.getColor(R.color.white_alpha20))
            mIndicator?.setIndicatorColorId(R.color.white_alpha90)
        }
    }

    /**
     * 刷新，子类实现
     */
    abstract fun refresh()

    /**
     * 子类处理对应的屏幕模式
     */
    abstract fun onScreenModeChanged(mode: PlayerScreenMode)


    // 页数不超过1时隐藏指示器
    internal fun setIndicator(pageSize: Int) {
        // With zero or one page the indicator is hidden; INVISIBLE still keeps its space in the
        // layout.
        if (pageSize <= 1) {
            mIndicator?.visibility = View.INVISIBLE
        } else {
            mIndicator?.visibility = View.VISIBLE
            mIndicator?.setRealSize(pageSize)
        }
    }

    /**
     * 设置ViewPager的页面切换监听，直接到每个子类当中调用
     */
    fun setPageChangeListener(listener: ViewPager.SimpleOnPageChangeListener) {
        // Listeners are added rather than replaced, and if initViewPager was never called the
        // listener is dropped.
        viewPager?.addOnPageChangeListener(listener)
    }


    // 按每页数量计算页数，不足一页按一页计
    fun getPageCount(itemCount: Int): Int {
        // A partial page counts as a full one: 17 items gives 17/8 = 2 plus 1 for the remainder,
        // so 3 pages; 16 gives exactly 2; 0 gives 0.
        return itemCount / ITEM_COUNT_PER_PAGE + if (itemCount % ITEM_COUNT_PER_PAGE == 0) 0 else 1
    }


    /**
     * 视情况重写
     */
    open fun onGiftCallbackChanged() {

    }

    /**
     * 礼物面板数据变化后的处理
     * 子类中重写
     */
    open fun onPackageDataChanged(giftPackage: NorraRiaPackage) {

    }

    /**
     * 背包回调变化后的处理，子类重写
     */
    open fun onPackageCallbackChanged(){

    }

    /**
     * 通过礼物id选择选中项，子类重写
     */
    open fun setSelectItem(giftId: Long) {

    }

}
