/*
 * Wraps a WeakCallbackHandler, built with this object as its Handler.Callback, and hands each
 * message it handles to an optional callback set through setCallback. The send, post and remove
 * methods act on whichever handler is current. recreateHandler swaps in a new handler and release
 * calls release on the current one.
 */
package app.player

import android.os.Handler
import android.os.Message
import tv.danmaku.android.util.WeakCallbackHandler

class MainHandler : Handler.Callback 
{
    private var callback: Handler.Callback? = null
    // recreateHandler replaces this handler, so callers that kept the result of getHandler still
    // hold the old instance.
    private var mainHandler: WeakCallbackHandler = WeakCallbackHandler(this)
    
    fun setCallback(callback: Handler.Callback?) 
    {
        this.callback = callback
    }
    
    fun sendEmpty(index: Int) = mainHandler.sendEmptyMessage(index)

    fun sendMessage(msg: Message) = mainHandler.sendMessage(msg)
    
    fun sendMessageDelayed(msg: Message, delay: Long) 
    {
        mainHandler.sendMessageDelayed(msg, delay)
    }
    
    fun obtainMessage(): Message = mainHandler.obtainMessage()
    
    fun obtainMessageWithObj(what: Int, obj: Any): Message = mainHandler.obtainMessage(what, obj)
    
    fun post(r: Runnable) 
    {
        mainHandler.post(r)
    }
    
    fun postDelayed(r: Runnable, delay: Long) 
    {
        mainHandler.postDelayed(r, delay)
    }
    
    fun removeCallbacks(r: Runnable) = mainHandler.removeCallbacks(r)
    
    fun removeMessages(index: Int) = mainHandler.removeMessages(index)
    
    fun removeCallbacksAndMessages(token: Any?) = mainHandler.removeCallbacksAndMessages(token)
    
    fun getHandler(): Handler = mainHandler
    
    fun recreateHandler() 
    {
        // Messages and runnables queued on the previous handler are not moved, and later remove
        // calls reach only the new handler.
        mainHandler = WeakCallbackHandler(this)
    }
    
    fun release() 
    {
        mainHandler.release()
    }
    
    override fun handleMessage(msg: Message?): Boolean 
    {
        // Without a callback this returns false, so the message counts as not handled here.
        return callback?.handleMessage(msg) ?: false
    }
}
