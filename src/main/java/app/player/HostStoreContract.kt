/*
 * Holds the column names of the host_store table and a process-wide map from host to network
 * state, together with the HostStore interface that HostStoreDbHelper implements over them.
 */
package app.player

object HostStoreContract 
{
    val columns: Array<String> = arrayOf("id", "host", "network_state")
    
    val hostStates: MutableMap<String, Int> = LinkedHashMap()
    
    interface HostStore 
    {
        fun preload()
    
        fun hasPlayed(host: String): Boolean
        
        fun getNetworkState(host: String): Int
        
        fun clear2()
        
        fun close()
    }
}
