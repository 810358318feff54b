/*
 * Binds a user's payment records to list rows. Each record whose local date differs from the
 * previous record uses a header layout that also shows that date. Row binding picks between a
 * single title line and a title with room and anchor name, and it shows the original price struck
 * through with a discount percent when less was paid. Pay times are seconds since the epoch,
 * formatted in local time. setRecords replaces the whole list and redraws.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds6;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPayRecord;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import app.player.ScreenUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PayRecordAdapter extends RecyclerView.Adapter<PayRecordAdapter.PayRecordViewHolder>
{
  private Context context;
  /**
   * Owned by the adapter; setRecords copies into it rather than keeping the caller's list.
   */
  private List<NorraRiaPayRecord.PayRecord> records = new ArrayList<>();
  // One formatter for the header dates, which getItemViewType also compares on every bind.
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

  public PayRecordAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public PayRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    int layoutId;
    // Type 0 is a record that starts a new date and gets the header layout; type 1 is a plain row.
    if (viewType == 0)
    {
      layoutId = ResourceIds6.layout.bili_app_list_item_pay_record_header;
    }
    else
    {
      layoutId = ResourceIds6.layout.bili_app_list_item_pay_record;
    }
    return PayRecordViewHolder.create(context, parent, layoutId);
  }

  @Override
  public void onBindViewHolder(PayRecordViewHolder holder, int position)
  {
    NorraRiaPayRecord.PayRecord payRecord = records.get(position);
    // bind month
    TextView payMonth = holder.findView(TextView.class, ResourceIds6.id.month);
    if (payMonth != null)
    {
      payMonth.setText(formatDate(payRecord.mPayTime));
    }
    bindPayRecord(holder, payRecord);
  }

  @Override
  public int getItemCount()
  {
    return records == null ? 0 : records.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    // Position 0 is always a header. For example, dates 3rd, 3rd, 2nd give types 0, 1, 0.
    int type = 0;
    if (position != 0)
    {
      // The day is the date shown in the header, in local time. A row on the same date as the
      // previous row gets type 1.
      String curPayTime = formatDate(records.get(position).mPayTime);
      String lastPayTime = formatDate(records.get(position - 1).mPayTime);
      if (curPayTime.equals(lastPayTime))
      {
        type = 1;
      }
    }
    return type;
  }

  private void bindPayRecord(PayRecordViewHolder holder, NorraRiaPayRecord.PayRecord payRecord)
  {
    TextView tvPayName = holder.findView(TextView.class, ResourceIds6.id.pay_name);
    TextView tvPayRoom = holder.findView(TextView.class, ResourceIds6.id.pay_room);
    TextView tvPayRuName = holder.findView(TextView.class, ResourceIds6.id.pay_ru_name);
    TextView tvPayNameWithoutRoom = holder.findView(TextView.class, ResourceIds6.id.pay_name_without_room);
    ImageLoader.getInstance().loadImage(payRecord.mGiftIcon, holder.findView(StaticImageView.class, ResourceIds6.id.pay_icon));
    // A room id of 0 means no room, so only the single title line is shown. Both branches set
    // every view's visibility because holders are reused.
    if (payRecord.mRoomId == 0)
    {
      tvPayName.setVisibility(View.GONE);
      tvPayRoom.setVisibility(View.GONE);
      tvPayRuName.setVisibility(View.GONE);
      tvPayNameWithoutRoom.setText(buildGiftTitle(payRecord));
      tvPayNameWithoutRoom.setVisibility(View.VISIBLE);
    }
    else
    {
      tvPayNameWithoutRoom.setVisibility(View.GONE);
      tvPayName.setText(buildGiftTitle(payRecord));
      tvPayRoom.setText(String.format(context.getString(ResourceIds6.string.live_pay_record_room), payRecord.mRoomId));
      if (payRecord.mRuName != null)
      {
        tvPayRuName.setText(context.getString(ResourceIds6.string.live_pay_record_anchor_name, payRecord.mRuName));
      }
      else
      {
        // Cleared so a reused row does not keep the previous anchor's name.
        tvPayRuName.setText("");
      }
      tvPayName.setVisibility(View.VISIBLE);
      tvPayRoom.setVisibility(View.VISIBLE);
      tvPayRuName.setVisibility(View.VISIBLE);
    }

    TextView realPrice = holder.findView(TextView.class, ResourceIds6.id.original_price);
    TextView payPrice = holder.findView(TextView.class, ResourceIds6.id.present_price);
    TextView discount = holder.findView(TextView.class, ResourceIds6.id.discount);
    // Only a paid price below the list price shows the struck-out original and a discount. For
    // example, list 100 and paid 80 show 20.
    if (payRecord.mPayCoin < payRecord.mCoin)
    {
      realPrice.setVisibility(View.VISIBLE);
      discount.setVisibility(View.VISIBLE);
      SpannableString span = new SpannableString(LiveTextFormatter.formatCount(payRecord.mCoin));
      span.setSpan(new StrikethroughSpan(), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      realPrice.setText(span);
      discount.setText(String.format(context.getString(ResourceIds6.string.live_pay_record_price_discount), discountPercent(payRecord.mCoin, payRecord.mPayCoin)));
    }
    else
    {
      realPrice.setVisibility(View.GONE);
      discount.setVisibility(View.GONE);
    }
    payPrice.setText(LiveTextFormatter.formatCount(payRecord.mPayCoin));

    TextView time = holder.findView(TextView.class, ResourceIds6.id.pay_time);
    time.setText(formatTime(payRecord.mPayTime));
    TextView coinType = holder.findView(TextView.class, ResourceIds6.id.coin_type);
    coinType.setText(payRecord.mPayCoinType);
  }

  public void setRecords(List<NorraRiaPayRecord.PayRecord> data)
  {
    // data must not be null, since addAll would throw on it.
    if (records != null)
    {
      records.clear();
      records.addAll(data);
      this.notifyDataSetChanged();
    }
  }

  private String formatDate(long seconds)
  {
    // Converts seconds to the milliseconds Date expects.
    return dateFormat.format(new Date(seconds * 1000));
  }

  private String formatTime(long seconds)
  {
    // Builds a fresh 24-hour formatter per call, giving the clock time shown on each row.
    return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
  }

  private int discountPercent(int totalPrice, int discountPrice)
  {
    // The percentage is truncated toward zero. For example, 100 and 67 give 33.
    return (int) ((totalPrice - discountPrice) * 1.0f / totalPrice * 100f);
  }

  /**
   * Builds "name  xN", with a guard unit suffix when mIsGuard is 1, and "--" when the name is
   * empty. The name is sized 14dp and the rest 12dp, both in the same text color. For example,
   * "Rose" with 3 spans the name over 0–4 and the rest over 4–8.
   */
  private SpannableString buildGiftTitle(NorraRiaPayRecord.PayRecord payRecord)
  {
    String giftName;
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(payRecord.mGiftName))
    {
      giftName = payRecord.mGiftName;
    }
    else
    {
      giftName = "--";
    }
    builder.append(giftName);
    builder.append("  x").append(payRecord.mGiftNum);
    if (payRecord.mIsGuard == 1)
    {
      builder.append(context.getString(ResourceIds6.string.live_pay_record_guard_unit));
    }
    SpannableString ss = new SpannableString(builder.toString());
    ss.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(context, 14), false), 0, giftName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceIds6.color.daynight_color_text_body_primary)), 0,
            giftName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new AbsoluteSizeSpan(ScreenUtils.dpToPx(context, 12), false), giftName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(ResourceIds6.color.daynight_color_text_body_primary)), giftName.length(),
            builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return ss;
  }

  static class PayRecordViewHolder extends RecyclerView.ViewHolder
  {
    private View itemView;
    /**
     * Per-holder cache of child views by id. A missing view is stored as null, so it is looked up
     * again on each call.
     */
    private SparseArray<View> viewCache;

    private PayRecordViewHolder(View itemView)
    {
      super(itemView);
      this.itemView = itemView;
      viewCache = new SparseArray<>();
    }

    public static PayRecordViewHolder create(Context context, ViewGroup parent, int layoutId)
    {
      // Inflated without attaching, because RecyclerView attaches the item itself.
      View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
      return new PayRecordViewHolder(itemView);
    }

    /**
     * cache the child view which get from itemview by {@link View#findViewById(int)}
     *
     * @param clazz  the target class(child class of {@link View}
     * @param viewId the resource id of view
     * @param <T>    the target child class of {@link View}
     * @return return the target view with correct class type or throw {@link ClassCastException}
     */
    public <T extends View> T findView(Class<T> clazz, int viewId)
    {
      View child = viewCache.get(viewId);
      if (child == null)
      {
        child = itemView.findViewById(viewId);
        viewCache.put(viewId, child);
      }
      // clazz.cast passes null through and throws ClassCastException on a wrong view type.
      return clazz.cast(child);
    }
  }
}
