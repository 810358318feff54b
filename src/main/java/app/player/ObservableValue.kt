/*
 * Base class for named values that keep a current value and a default, and notify one listener
 * whenever setValue runs. Which of the two the value getter returns is fixed once per process by
 * preferCurrent. When the app key equals "test", it returns the current value and falls back to
 * the default; otherwise it always returns the default.
 */
package app.player

import com.bilibili.api.BiliConfig

abstract class ObservableValue<T> 
{
    lateinit var name: String
        private set
    
    private var currentValue: T? = null
    
    private var defaultValue: T? = null
    
    private var listener: ((T?) -> Unit)? = null
    
    val value: T?
        get() = if (preferCurrent) currentValue ?: defaultValue else defaultValue
    
    protected fun setValue(value: T?) 
    {
        currentValue = value
        // The listener receives the value just set, even when the value getter would still return
        // the default.
        listener?.invoke(currentValue)
    }
    
    companion object 
    {
        private val debugFlag: Boolean = false
        private val isTestEnv: Boolean = "test" == BiliConfig.getAppKey()
        private val preferCurrent: Boolean = debugFlag or isTestEnv
        private val allValues: ArrayList<ObservableValue<*>> = ArrayList()
        
        fun getAllValues(): ArrayList<ObservableValue<*>> 
        {
            return allValues
        }
    }
}
