/*
 * Holds the cover editor's session (material entity, editor info, input image path) in one lazily
 * created shared instance reached through Accessor.state. It persists that session to PrefsStore
 * as fastjson strings in two independent draft slots, one under "cover_apply_cover_*" keys and one
 * under "cover_*" keys. Each save method writes its slot through the shared private savers, and
 * the matching load method reads it back. Loading replaces all three fields and substitutes fresh
 * default objects when parsing yields null. clear() drops the shared instance so that the next
 * state access builds a new one.
 */
package com.bilibili.upper.cover.editor

import android.content.Context
import common.PrefsStore
import com.alibaba.fastjson.JSONObject
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo

class CoverEditorState private constructor() {
    var material: EditorMaterialEntity? = EditorMaterialEntity()
    var editorInfo: CoverEditorInfo? = CoverEditorInfo()
    var inputImagePath: String? = null

    /**
     * The companion reference is reset first, so the next Accessor.state call creates a default
     * instance. This object's own fields are also nulled, so any caller still holding it sees null
     * material and editorInfo.
     */
    fun clear() {
        instance = null
        material = null
        editorInfo = null
        inputImagePath = null
    }

    fun saveApplyDraft(context: Context?) {
        if (context != null) {
            saveEditorInfo(context, "cover_apply_cover_editor_info")
            saveMaterial(context, "cover_apply_cover_material")
            saveInputImagePath(context, "cover_apply_cover_input_image_path")
        }
    }

    /**
     * Reads the apply slot. With no stored path, inputImagePath becomes "" rather than null.
     */
    fun loadApplyDraft(context: Context?) {
        if (context != null) {
            val editorInfoJson = PrefsStore.get(context).getString("cover_apply_cover_editor_info", "")
            editorInfo = JSONObject.parseObject(editorInfoJson, CoverEditorInfo::class.java)
            val materialJson = PrefsStore.get(context).getString("cover_apply_cover_material", "")
            material = JSONObject.parseObject(materialJson, EditorMaterialEntity::class.java)
            inputImagePath = PrefsStore.get(context).getString("cover_apply_cover_input_image_path", "")
            if (editorInfo == null) {
                editorInfo = CoverEditorInfo()
            }
            if (material == null) {
                material = EditorMaterialEntity()
            }
        }
    }

    /**
     * Each apply key is overwritten with an empty string instead of being removed. A later
     * loadApplyDraft parses that string and falls back to defaults if the result is null.
     */
    fun clearApplyDraft(context: Context?) {
        if (context != null) {
            PrefsStore.get(context).edit().putString("cover_apply_cover_editor_info", "").apply()
            PrefsStore.get(context).edit().putString("cover_apply_cover_material", "").apply()
            PrefsStore.get(context).edit().putString("cover_apply_cover_input_image_path", "").apply()
        }
    }

    fun saveDraft(context: Context?) {
        if (context != null) {
            saveEditorInfo(context, "cover_editor_info")
            saveMaterial(context, "cover_material")
            saveInputImagePath(context, "cover_input_image_path")
        }
    }

    private fun saveInputImagePath(context: Context, key: String) {
        PrefsStore.get(context).edit().putString(key, inputImagePath).apply()
    }

    private fun saveMaterial(context: Context, key: String) {
        val json = JSONObject.toJSONString(material)
        PrefsStore.get(context).edit().putString(key, json).apply()
    }

    private fun saveEditorInfo(context: Context, key: String) {
        val json = JSONObject.toJSONString(editorInfo)
        PrefsStore.get(context).edit().putString(key, json).apply()
    }

    fun loadDraft(context: Context?) {
        if (context != null) {
            val editorInfoJson = PrefsStore.get(context).getString("cover_editor_info", "")
            editorInfo = JSONObject.parseObject(editorInfoJson, CoverEditorInfo::class.java)
            val materialJson = PrefsStore.get(context).getString("cover_material", "")
            material = JSONObject.parseObject(materialJson, EditorMaterialEntity::class.java)
            inputImagePath = PrefsStore.get(context).getString("cover_input_image_path", "")
            if (editorInfo == null) {
                editorInfo = CoverEditorInfo()
            }
            if (material == null) {
                material = EditorMaterialEntity()
            }
        }
    }

    /**
     * Returns false only when neither subtitle nor font has an entry, with null lists counting as
     * empty. For example, 0 subtitles and 2 fonts gives true.
     */
    fun hasMaterialItems(): Boolean {
        val editorMaterialEntity = material
        if ((editorMaterialEntity == null || (editorMaterialEntity.subtitle?.size ?: 0) <= 0) && ((editorMaterialEntity == null || (editorMaterialEntity.font?.size
                ?: 0) <= 0))
        ) {
            return false
        }
        return true
    }

    /**
     * Returns the first caption with a matching captionId, or null when editorInfo, its list or a
     * match is absent.
     */
    fun findCaptionById(captionId: Long): CoverEditorCaptionInfo? {
        return editorInfo?.captionEditorList?.firstOrNull { it.captionId == captionId }
    }

    companion object Accessor {
        @Volatile
        private var instance: CoverEditorState? = null

        val state: CoverEditorState
            get() {
                var coverEditorState = instance
                if (coverEditorState == null) {
                    synchronized(this) {
                        coverEditorState = instance
                        if (coverEditorState == null) {
                            val created = CoverEditorState()
                            instance = created
                            coverEditorState = created
                        }
                    }
                }
                return coverEditorState!!
            }
    }
}
