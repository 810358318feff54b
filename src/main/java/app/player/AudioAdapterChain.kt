/*
 * Links audio adapters into one chain through a single shared builder. The first adapter appended
 * becomes the root, each later one goes to the root's appendAdapter, and all of them get the same
 * event subject.
 */
package app.player

import rx.subjects.PublishSubject

class AudioAdapterChain {
    companion object {
        /**
         * There is one builder for the process, so every chain built through getBuilder shares
         * mPanelEventSubject, which is never replaced.
         */
        private val builder = AudioAdapterChainBuilder()

        fun getBuilder(): AudioAdapterChainBuilder {
            return builder
        }
    }

    class AudioAdapterChainBuilder {
        private val tag = "AudioAdapterChainBuilder"
        private val mPanelEventSubject: PublishSubject<Pair<String, Array<out Any>>>
                = PublishSubject.create()
        private var rootAdapter: BaseAudioAdapter? = null
        private val mAdapters = mutableListOf<BaseAudioAdapter>()

        fun appendAdapter(adapter: BaseAudioAdapter) : AudioAdapterChainBuilder {
            if (rootAdapter == null) {
                rootAdapter = adapter
            } else {
                rootAdapter?.appendAdapter(adapter)
            }
            adapter.setEventSubject(mPanelEventSubject)
            mAdapters.add(adapter)
            return this
        }

        fun build(): BaseAudioAdapter? {
            return try {
                mAdapters.forEach { it.onChainBuilt() }
                rootAdapter
            } finally {
                // Reset in finally so the shared builder starts empty for the next chain, even if
                // an onChainBuilt call throws.
                mAdapters.clear()
                rootAdapter = null
            }
        }
    }
}
