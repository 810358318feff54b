/*
 * Carries the settings for one socket connection: connect timeout, host, port, a SocketSession, a
 * BufferWriter and a callback. The settings are collected on the nested Builder and copied into a
 * new instance by build. After that only socketListener can change. Builder.setTimeout raises any
 * non-null timeout below 10000 to 10000 and keeps null as null.
 */
package app.player

import com.bilibili.norraria.danmaku.encode.BufferWriter
import com.bilibili.norraria.danmaku.sockets.DanmakuSocketCallback

class SocketContext {
    /**
     * Null when the Builder was given no timeout.
     */
    private val connectTimeout: Long?
    private val host: String
    private val port: Int
    /**
     * Stays null unless Builder.decoder was called.
     */
    private val decoder: SocketSession?
    private val encoder: BufferWriter?
    private val listener: DanmakuSocketCallback?
    private var socketListener: DanmakuSocketCallback? = null
    
    private constructor(builder: Builder) 
    {
        connectTimeout = builder.getTimeout()
        // host is lateinit on the Builder, so building without calling host throws
        // UninitializedPropertyAccessException here.
        host = builder.getHost()
        // Stays 0 when Builder.port was never called.
        port = builder.getPort()
        decoder = builder.getDecoder()
        encoder = builder.getEncoder()
        listener = builder.getListener()
    }
    
    fun getConnectTimeout(): Long? 
    {
        return connectTimeout
    }
    
    fun getHost(): String 
    {
        return host
    }
    
    fun getPort(): Int 
    {
        return port
    }
    
    fun getDecoder(): SocketSession? 
    {
        return decoder
    }
    
    fun getEncoder(): BufferWriter? 
    {
        return encoder
    }
    
    fun getListener(): DanmakuSocketCallback? 
    {
        return listener
    }
    
    fun getSocketListener(): DanmakuSocketCallback? 
    {
        return socketListener
    }
    
    fun setSocketListener(listener: DanmakuSocketCallback?) 
    {
        this.socketListener = listener
    }
    
    fun describe(): String 
    {
        // The class does not override hashCode, so tag is the identity hash code and usually tells
        // instances apart in logs.
        return "connectTimeOut = " + connectTimeout + " host = " + host + " port = " + port + " tag = " + this.hashCode()
    }
    
    class Builder 
    {
        private var timeout: Long? = null
        private lateinit var host: String
        private var port: Int = 0
        private var decoder: SocketSession? = null
        private var encoder: BufferWriter? = null
        private var listener: DanmakuSocketCallback? = null
        
        fun getTimeout(): Long? 
        {
            return timeout
        }
        
        fun setTimeout(timeout: Long?) 
        {
            // For example, 3000 becomes 10000, 15000 stays 15000, and null clears any earlier
            // timeout.
            val minTimeout = 10000L
            if (timeout != null && timeout < minTimeout) 
            {
                this.timeout = minTimeout
            }
            else 
            {
                this.timeout = timeout
            }
        }
        
        fun getHost(): String 
        {
            return host
        }
    
        fun getPort(): Int 
        {
            return port
        }
    
        fun getDecoder(): SocketSession? 
        {
            return decoder
        }
    
        fun getEncoder(): BufferWriter? 
        {
            return encoder
        }
        
        fun getListener(): DanmakuSocketCallback? 
        {
            return listener
        }
        
        // This takes a non-null Long, so the chained builder call cannot reset the timeout to
        // null; only setTimeout can.
        fun timeout(timeout: Long): Builder 
        {
            setTimeout(timeout)
            return this
        }
        
        fun host(addr: String): Builder 
        {
            this.host = addr
            return this
        }
    
        fun port(port: Int): Builder 
        {
            this.port = port
            return this
        }
    
        fun decoder(decode: SocketSession): Builder 
        {
            this.decoder = decode
            return this
        }
    
        fun encoder(encode: BufferWriter): Builder 
        {
            this.encoder = encode
            return this
        }
        
        fun listener(listener: DanmakuSocketCallback): Builder 
        {
            this.listener = listener
            return this
        }
        
        // The current field values are copied, so later builder changes do not affect an already
        // built SocketContext, and one builder can produce several contexts.
        fun build(): SocketContext 
        {
            return SocketContext(this)
        }
    }
    
    companion object {}
}
