/*
 * Holds the schemes, ordered actions and optional fallback action that UriResolver consults, built
 * once through ConfigBuilder.
 */
package com.bilibili.comm.uriresolver

class RouterConfig private constructor(builder: ConfigBuilder) {

    /**
     * These lists are the builder's own list objects, so later builder changes show up here.
     */
    val schemes: MutableList<String> = builder.schemes

    val actions: MutableList<UriAction> = builder.actions

    val fallbackAction: UriAction? = builder.fallbackAction

    class ConfigBuilder {
        val actions = arrayListOf<UriAction>()

        val schemes = arrayListOf<String>()

        /**
         * Every config accepts http, https and bilibili; addScheme only extends this set.
         */
        init {
            schemes.add("http")
            schemes.add("https")
            schemes.add("bilibili")
        }

        var fallbackAction: UriAction? = null
            private set

        fun addAction(action: UriAction): ConfigBuilder {
            actions.add(action)
            return this
        }

        fun addScheme(scheme: String): ConfigBuilder {
            // Adding an existing scheme is ignored, so the list has no duplicates.
            if (!schemes.contains(scheme)) {
                schemes.add(scheme)
            }
            return this
        }

        fun setDefaultAction(defaultUriAction: AbstractUriAction): ConfigBuilder {
            fallbackAction = defaultUriAction
            return this
        }

        fun build() = RouterConfig(this)
    }
}
