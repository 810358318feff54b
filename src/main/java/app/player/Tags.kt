package app.player

/**
 * The tags that a request carries as its OkHttp tag: values by name, such as the CDN that served
 * it ("cdn").
 */
class Tags(private val values: Map<String, Any>) {
    operator fun get(name: String): Any? = values[name]
}
