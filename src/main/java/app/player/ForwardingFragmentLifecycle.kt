/*
 * Relays four fragment lifecycle callbacks to whichever FragmentLifecycle was last passed to
 * setDelegate, so the receiver can be swapped or cleared at any time; with no delegate set, each
 * call does nothing.
 */
package app.player

import android.os.Bundle
import android.view.View

class ForwardingFragmentLifecycle : FragmentLifecycle
{
    private var delegate: FragmentLifecycle? = null
    
    fun setDelegate(listener: FragmentLifecycle?) 
    {
        delegate = listener
    }
    
    override fun onCreate2(savedInstanceState: Bundle?) 
    {
        delegate?.onCreate2(savedInstanceState)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) 
    {
        delegate?.onViewCreated(view, savedInstanceState)
    }
    
    override fun onStart2() 
    {
        delegate?.onStart2()
    }
    
    override fun onStop2() 
    {
        delegate?.onStop2()
    }
}
