/*
 * Declares the overlay operations a host UI offers for mini-app dialogs, toasts, permission
 * prompts and action sheets. The caller learns the user's answer only through the callbacks it
 * passes in.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.ability.ui.toast.ToastBean
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.packages.AppInfo

interface ModalView {
    fun setMask(color: String, show: Boolean)
    fun showModal(modal: ModalBean, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
    /**
     * toastImage is passed separately from the bean; ToastView compares it against the success,
     * loading and none markers from ToastBean.
     */
    fun showToast(toast: ToastBean, toastImage: String)
    /**
     * Allow and deny receive the UserPermission they apply to, since several are passed at once.
     */
    fun showAuthorizeDialog(app: AppInfo,
                            permissions: List<UserPermission>,
                            onAllow: (permission: UserPermission) -> Unit,
                            onDeny: (permission: UserPermission) -> Unit)
    fun showActionSheet(actionSheet: ActionSheetBean,
                        itemListener: ((index: Int) -> Unit)?,
                        onCancel: (() -> Unit)?)
    fun hide()
    fun clear()
}
