package app.player

/**
 * Declares the plugin task under the "player" and "lebosdk" names and supplies a factory that
 * builds a LecastPlugin for each plugin environment.
 */
class LecastPluginRegistry : PluginTask<LecastPlugin>("player", "lebosdk") {

    override fun createFactory(): PluginLoadTaskFactory<LecastPlugin> {
        return LecastPluginRegistry.LecastPluginFactory()
    }

    class LecastPluginFactory: PluginLoadTaskFactory<LecastPlugin>() {
        override fun createTask(material: PluginEnvironment): LecastPlugin = createPlugin(material)
        fun createPlugin(material: PluginEnvironment) = LecastPlugin(material)
    }
}
