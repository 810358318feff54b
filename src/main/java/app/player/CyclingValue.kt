/*
 * Steps through a fixed list of values in a loop, publishing each one through the inherited
 * setValue.
 */
package app.player

open class CyclingValue<T>(private val values: List<T>) : ObservableValue<T>() 
{
    private var index = 0
    
    fun next() 
    {
        index++
        index %= values.size
        setValue(values[index])
    }
}
