/*
 * Builds a ViewModelProvider.Factory that can create only LiveInteractionViewModel, wired to the
 * given HistoryRepository. The JvmName annotation exposes this top-level function to Java as a
 * static method of InteractionViewModelFactory.
 */
@file:JvmName("InteractionViewModelFactory")

package app.player

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.bilibili.bilibililive.ui.livestreaming.interaction.interac.HistoryRepository
import com.bilibili.bilibililive.ui.livestreaming.interaction.interac.LiveInteractionViewModel

fun createInteractionViewModelFactory(repository: HistoryRepository): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The check is an exact class match, so subclasses and every other ViewModel class
            // throw. That check is also what makes the unchecked cast below hold.
            if (modelClass != LiveInteractionViewModel::class.java) {
                throw UnsupportedOperationException()
            }
            @Suppress("UNCHECKED_CAST")
            return LiveInteractionViewModel(repository) as T
        }
    }
}
