/*
 * Declares the fragment lifecycle hooks for create, view creation, start and stop that
 * ForwardingFragmentLifecycle relays.
 */
package app.player

import android.os.Bundle
import android.view.View

interface FragmentLifecycle 
{
    fun onCreate2(savedInstanceState: Bundle?)
    
    fun onViewCreated(view: View, savedInstanceState: Bundle?)
    
    fun onStart2()
    
    fun onStop2()
}
