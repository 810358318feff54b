/*
 * Keeps one shared registry of FeedEngine instances keyed by template name. createTemplate builds
 * an engine, prepares its directory, creates the template and stores it, releasing any engine it
 * replaces; removeTemplate releases and drops one.
 */
package com.bilibili.bilifeed

import android.app.Activity
import app.player.ActionHandler
import app.player.DialogFactory
import app.player.FeedEngine

class FeedManager {
    companion object {
        @JvmStatic
        val instance by lazy { FeedManager() }
    }
    var loader: ActionHandler? = null
    var listener: DialogFactory? = null
    private val templates = LinkedHashMap<String, FeedEngine?>()

    fun createTemplate(activity: Activity?, name: String?,
                       reload: Boolean, callback: (() -> Unit)?,
                       customerName: String,
                       modPoolName: String, modTemplatePackageName: String,
                       localTemplateRootDir: String, localTemplateDir: String, assertTemplateDir: String,
                       supportVersion: Int
    ): FeedEngine? {
        var template: FeedEngine? = null
        if (name != null && !name.isBlank() && activity != null) {
            template = FeedEngine(activity, customerName,
                    modPoolName, modTemplatePackageName,
                    localTemplateRootDir, localTemplateDir, assertTemplateDir, supportVersion)
            // A failed preparation returns null and stores nothing.
            if(!template.prepareTemplateDir()){
                return null
            }
            template.create(name, reload, callback)
            // put returns the engine already held under this name, which is released so only the
            // new one stays live.
            templates.put(name, template)?.release()
        }
        return template
    }

    fun getTemplate(name: String?): FeedEngine? {
        return templates[name]
    }

    fun removeTemplate(name: String?) {
        if (name != null && !name.isBlank()) {
            templates[name]?.release()
            templates.remove(name)
        }
    }
}
