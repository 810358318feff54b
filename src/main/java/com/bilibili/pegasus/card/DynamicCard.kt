/*
 * Binds feed items to views built by a template engine and routes their clicks to the action
 * helper. createHolder picks an engine by style and builds the host view; bindData hands the
 * item's JSON to that view's virtual tree, then wires listeners and finds the video container.
 * refresh later uses that container to resume the list player, start inline playback or load an
 * overlay via DanmakuOverlayManager. One shared eventListener dispatches every click by the
 * clicked virtual view's id.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.player.DanmakuOverlayManager
import app.player.ErrorLogger2
import app.player.FeedEngine
import app.player.IdGenerator
import app.player.ListPlayerManager
import app.player.addEventListener
import app.player.addLongClickListener
import app.player.isListEmpty
import app.player.putData
import com.alibaba.fastjson.JSON
import com.bilibili.bilifeed.FeedManager
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.PlayerArgs
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardContainer
import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor

class DynamicCard(viewType : Int) : BaseCard<DynamicCard.DynamicCardHolder, BasicIndexItem>() {
  override val viewType: Int = viewType

  class DynamicCardHolder(itemView : View) : BaseCardHolder<BasicIndexItem>(itemView), CardContainer {

    /**
     * Native view of virtual child 51, set in bindVirtualView; it stays null until a bind with
     * item JSON, and refresh then has no container to compare or play into.
     */
    private var container : ViewGroup? = null
    /**
     * Shared by the root and children 1 to 4; it returns false only when the event or its view is
     * missing, true otherwise.
     */
    private val eventListener : IEventProcessor = IEventProcessor {
      if (it == null) {
        return@IEventProcessor false
      }
      val v : ViewBase? = it.mVB
      if (v == null) {
        return@IEventProcessor false
      }
      val ctx : Context = itemView.context
      when (v.id) {
        // Ids 106 and 107 play from the item's player_args; a parse failure is logged and the
        // listener still returns true without playing.
        106, 107 -> {
          var playerArgs : PlayerArgs? = null
          try {
            playerArgs = JSON.parseObject(item.getStringValue("player_args"), PlayerArgs::class.java)
          } catch (e : java.lang.Exception) {
            ErrorLogger2.log(e)
          }
          if (playerArgs == null) {
            return@IEventProcessor true
          }
          // Live items play by room id, others by aid: isLive 1 with roomId 5 passes 5, isLive 0
          // with aid 9 passes 9.
          var param : Long = if (playerArgs.isLive == 1) playerArgs.roomId else playerArgs.aid
          actionHelper?.playBangumi(this@DynamicCardHolder, playerArgs.isLive == 1, param, playerArgs.cid, playerArgs.epid, playerArgs.pgcSeasonId, playerArgs.isPreview, playerArgs.subtype, playerArgs.videoType, playerArgs.fakeDuration,
              false, false)
        }
        // Ids 1 to 4 match the children wired in bindVirtualView and jump to URIs stored under the
        // child's name.
        1, 2, 3, 4 -> handleJsonEvent(v, ctx)
        5 -> actionHelper?.showThreePointMenu(this@DynamicCardHolder, v.nativeView)
        else -> actionHelper?.jumpWithUri(ctx, this@DynamicCardHolder.item)
      }
      return@IEventProcessor true
    }
    private var virtualView : ViewBase? = null

    private fun handleJsonEvent(v : ViewBase, ctx : Context?) {
      // The item keeps a JSON object per child name; when it is missing, nulls are passed for
      // event, event_v2 and uri.
      val obj = item.getJsonObj(v.name)
      actionHelper?.jumpWithUriDefaults(ctx, obj?.getString("event"), obj?.getString("event_v2"), obj?.getString("uri"),
          item)
    }

    override fun bindData() {
      // Only an IContainer host can bind; any other view leaves the holder unbound.
      val hostView = itemView as? IContainer ?: return
      data = item
      // Without a virtual view nothing is stored; without item JSON no listeners are added and
      // container keeps its earlier value.
      hostView.getVirtualView()?.let {
        this.virtualView = it
        if (item.jsonObj != null) {
          virtualView?.putData("create_tyoe", item.createType)
          virtualView?.setData(org.json.JSONObject(item.jsonObj as Map<String, Any>?))
          bindVirtualView()
        }
      }
    }

    private fun bindVirtualView() {
      virtualView?.addEventListener(eventListener)
      // Child 5 is the anchor for the three-point menu opened by the long press below; a click on
      // id 5 opens it from eventListener.
      var menuChild : ViewBase? = virtualView?.getChild(5)
      bindMoreButton(menuChild?.nativeView)
      // Long press opens the menu only when the item has three-point entries.
      if (!item.threePoint.isListEmpty()) {
        virtualView?.addLongClickListener(IEventProcessor {
          actionHelper?.showThreePointMenu(this@DynamicCardHolder, menuChild?.nativeView, true)
          return@IEventProcessor true
        })
      }
      for (index in 1..4) {
        virtualView?.getChild(index)?.addEventListener(eventListener)
      }
      // Child 51 hosts the player and gets a fresh id from IdGenerator on each bind.
      var videoChild : ViewBase? = virtualView?.getChild(51)
      container = videoChild?.nativeView as? ViewGroup
      container?.setId(IdGenerator.nextId())
    }

    public override fun refresh() {

      // If the list player already plays in this container, resume it instead of starting again.
      if (ListPlayerManager.getInstance().isSameContainer(container)) {
        ListPlayerManager.getInstance().resume()
        return
      }

      // can_play 1 starts inline playback; any other value releases the list player and loads the
      // overlay, unless one is already attached to this container.
      val play = item.getIntValue("can_play")

      var args : PlayerArgs? = null
      try {
        args = JSON.parseObject<PlayerArgs>(item.getStringValue("player_args"), PlayerArgs::class.java)
      } catch (e : java.lang.Exception) {
        ErrorLogger2.log(e)
      }

      // Missing or unparsable player_args leaves the card idle.
      if (args!=null) {
        var param : Long = if (args.isLive == 1) args.roomId else args.aid
        if (play == 1) {
          actionHelper?.playBangumi(this@DynamicCardHolder, args.isLive == 1, param, args.cid, args.epid, args.pgcSeasonId, args.isPreview, args.subtype, args.videoType,
              args.fakeDuration, true, true)
        } else {
          if (!DanmakuOverlayManager.isAttached(container)) {
            ListPlayerManager.getInstance().release()
            DanmakuOverlayManager.loadAndShow(args.aid, container)
          }

        }
      }
    }

    override fun getContainer() : ViewGroup? {
      return container
    }
  }

  companion object {
    /**
     * Style 3 uses the channel_detail engine; every other style, listed or not, uses main_aty. A
     * missing engine or view throws IllegalStateException, so the caller gets no holder.
     */
    fun createHolder(parent : ViewGroup, itemViewType : Int, style: Int): DynamicCardHolder {
      var engineName ="main_aty"
      when (style) {
        1, 2, 4, 32->
              engineName ="main_aty"
        3 ->
            engineName ="channel_detail"
      }
      var engine: FeedEngine? = FeedManager.instance.getTemplate(engineName)
          ?: throw java.lang.IllegalStateException("engine can not be null in DynamicCardV2")
      var view : View = engine?.createView(itemViewType)?:throw java.lang.IllegalStateException("engine can not be null in DynamicCardV2")
      return DynamicCardHolder(view)
    }
  }
}
