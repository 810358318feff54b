/*
 * Forwards the player lifecycle callbacks it overrides to an optional delegate that setDelegate
 * can replace or clear. When no delegate is set, the void callbacks are dropped and the two
 * Boolean callbacks return false.
 */
package app.player

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks

class ForwardingPlayerListener : PlayerLifecycleCallbacks
{
    private var delegate: PlayerLifecycleCallbacks? = null
    
    fun setDelegate(listener: PlayerLifecycleCallbacks?) 
    {
        delegate = listener
    }
    
    override fun onCreate(savedInstanceState: Bundle?) 
    {
        delegate?.onCreate(savedInstanceState)
    }
    
    override fun onStart() 
    {
        delegate?.onStart()
    }
    
    override fun onResume() 
    {
        delegate?.onResume()
    }
    
    override fun onPause() 
    {
        delegate?.onPause()
    }
    
    override fun onStop() 
    {
        delegate?.onStop()
    }
    
    override fun onSaveInstanceState(outState: Bundle?) 
    {
        delegate?.onSaveInstanceState(outState)
    }
    
    override fun onDestroy() {
        delegate?.onDestroy()
    }
    
    override fun onTouchEvent(event: MotionEvent?): Boolean 
    {
        // Without a delegate the touch is reported as not handled.
        return delegate?.onTouchEvent(event) ?: false
    }
    
    override fun onConfigurationChanged(newConfig: Configuration?) 
    {
        delegate?.onConfigurationChanged(newConfig)
    }
    
    override fun onBackPressed(): Boolean 
    {
        // Likewise false without a delegate, so back handling is left to the caller.
        return delegate?.onBackPressed() ?: false
    }
}
