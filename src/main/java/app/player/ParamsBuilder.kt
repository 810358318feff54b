/*
 * Collects report parameters in a HashMap through a fluent builder, and each newBuilder call
 * returns a fresh Builder.
 */
package app.player

object ParamsBuilder {

    @JvmStatic
    fun newBuilder(): Builder {
        return Builder()
    }

    class Builder {

        private val params = HashMap<String, String>()

       fun put(key: String, value: String): Builder {
            params[key] = value
            return this
        }

        fun putIfNotNull(key: String, value: String?): Builder {
            if (value != null)
                params[key] = value
            return this
        }

        fun getParams(): Map<String, String> {
            // Returns the builder's own map rather than a copy, so later puts on the same builder
            // show up in it.
            return params
        }
    }
}
