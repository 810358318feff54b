/*
 * Shows a fixed login picture card that starts the login flow when tapped. All setup happens once
 * per holder in createViewHolder, where the picture is set and a click listener attached, so
 * binding has nothing to do and the Float card data is never used.
 */
package app.player

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder
import com.bilibili.magicasakura.widgets.TintImageView

class LoginPictureAdapter(cardContext: FollowingCardFragment?) : BaseCardDelegate<Float>(cardContext) {

    override fun onBindViewHolder(card: FollowingCard<Float>?, holder: CardViewHolder, payloads: MutableList<Any>) {
    }

    override fun createViewHolder(
            parent: ViewGroup,
            parameter: List<FollowingCard<Float>>?
    ): CardViewHolder {
        val vh = CardViewHolder.create(context, parent, R.layout.item_following_card_login_picture)
        val view = vh.findView<TintImageView>(R.id.login_pic)
        view.setImageResource(R.drawable.login_picture)
        // Each tap opens login from the delegate's fragment with 0 as the second argument, then
        // reports the dt_login_click event with no card attached.
        vh.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AccountLoginHelper.startLoginFromFragment(fragment as Fragment?, 0)
                FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("dt_login_click").followingCard(null).build())
            }
        })
        return vh
    }
}
