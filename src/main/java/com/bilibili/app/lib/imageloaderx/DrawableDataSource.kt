/*
 * Subscribes to a pipeline data source of decoded images and republishes each result as a
 * DrawableHolder through an inner data source that callers observe. The inner holder source and
 * the lifecycle observer both call cancelCurrent, so closing the holder source or destroying the
 * host closes whatever upstream source is stored in dataSource. Each holder gets the default
 * factory first and the lazily created factory second, so the default factory is tried first.
 */
package com.bilibili.app.lib.imageloaderx

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.AbstractDataSource
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableImage

class DrawableDataSource(
        private val lifecycle: Lifecycle,
        private val defaultFactory: DrawableFactory?,
        factoryLazy: Lazy<DrawableFactory>
) : BaseDataSubscriber<CloseableReference<CloseableImage>>() {

    /**
     * Resolved on first access, which happens only when a result arrives in onNewResultImpl.
     */
    private val factory: DrawableFactory by factoryLazy

    private var dataSource: DataSource<*>? = null

    private val holderSource = DrawableHolderSource()

    init {
        // drop the pending request once the host is destroyed
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                cancelCurrent()
                lifecycle.removeObserver(this)
            }
        })
    }

    inner class DrawableHolderSource : AbstractDataSource<DrawableHolder>() {

        override fun close(): Boolean {
            cancelCurrent()
            return super.close()
        }

        fun setResult(value: DrawableHolder){
            // Passing true marks this value as the final result of the holder source.
            super.setResult(value, true)
        }

        public override fun setFailure(throwable: Throwable?): Boolean {
            return super.setFailure(throwable)
        }
    }

    fun cancelCurrent() {
        dataSource?.let {
            if (!it.isClosed) it.close()
        }
        dataSource = null
    }

    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        if (!dataSource.hasResult()) {
            holderSource.setFailure(NullPointerException("no result!"))
            return
        }
        // use closes the pipeline's reference when the block ends, so the clone given to
        // DrawableHolder is what keeps the image alive until that holder releases it.
        val holder = dataSource.result!!.use { result ->
            val factories = arrayOf(defaultFactory, factory)
            DrawableHolder(lifecycle, result.clone(), *factories)
        }
        holderSource.setResult(holder)
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
        holderSource.setFailure(dataSource.failureCause)
    }
}
