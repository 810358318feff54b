/*
 * Declares start and stop for a player component and a way to attach a BasePlayerBusiness
 * observer.
 */
package app.player

import com.bilibili.norraria.blps.core.business.BasePlayerBusiness

interface PlayerCallback 
{
    fun setObserver(observer: BasePlayerBusiness?)
    
    fun start()
    
    fun stop()
}
