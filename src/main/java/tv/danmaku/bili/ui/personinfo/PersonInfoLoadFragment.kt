/*
 * A headless fragment that sends profile edits to BiliMemberApiService and reports each outcome by
 * posting a ModifyResult on its event bus. Name, signature, sex and birthday use asynchronous
 * enqueue calls. uploadAvatar reads a bitmap on a background thread, compresses it, uploads it
 * synchronously, then handles the reply on the UI executor. In that handler the photo's path is
 * read afresh for the success result. findFragment and attachFragment share one tag, so callers
 * attach the fragment once and look it up by that tag.
 */
package tv.danmaku.bili.ui.personinfo

import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import app.player.NetworkMonitor
import app.player.R
import app.player.TaskExecutors2

import bolts.Continuation
import bolts.Task

import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliApiException
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageHelper
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable

import okhttp3.MediaType
import okhttp3.RequestBody

import tv.danmaku.bili.ui.EventBusFragment
import tv.danmaku.bili.ui.personinfo.api.BiliMemberApiService

class PersonInfoLoadFragment : EventBusFragment() {
    enum class PhotoSource {
        TAKE,
        CHOOSE,
        RANDOM
    }

    class ModifyResult @JvmOverloads constructor(
            @JvmField val modifyType: ModifyType,
            @JvmField val response: Any? = null,
            @JvmField val error: Exception? = null
    )

    /**
     * Created on first use by the text-field setters; uploadAvatar builds its own service instance
     * instead.
     */
    private val apiService by lazy {
        ServiceFactory.createService(BiliMemberApiService::class.java)
    }

    /**
     * Read on every call, so each request uses whichever access key the account holds at that
     * moment.
     */
    private fun getAccessKey(): String? = BiliAccount.get(context).getAccessKey()

    fun setUserName(name: String) {
        apiService.modifyUserName(getAccessKey(), name).enqueue(object : ApiCallback<Void>() {
            // The callback is treated as cancelled once the fragment has no activity or its event
            // bus is gone, so results after detachment are not delivered.
            override fun isCancel() = this@PersonInfoLoadFragment.activity == null || this@PersonInfoLoadFragment.getEventBus() == null

            override fun onSuccess(v: Void?) {
                getEventBus()?.post(ModifyResult(ModifyType.NAME, name))
            }

            override fun onError(error: Throwable) {
                getEventBus()?.post(ModifyResult(ModifyType.NAME, error = error as Exception))
            }
        })
    }

    fun setSignature(signature: String) {
        apiService.modifySignature(getAccessKey(), signature).enqueue(object : ApiCallback<Void>() {
            override fun isCancel() = this@PersonInfoLoadFragment.activity == null || this@PersonInfoLoadFragment.getEventBus() == null

            override fun onSuccess(v: Void?) {
                getEventBus()?.post(ModifyResult(ModifyType.SIGNATURE, signature))
            }

            override fun onError(error: Throwable) {
                getEventBus()?.post(ModifyResult(ModifyType.SIGNATURE, error = error as Exception))
            }
        })
    }

    fun setSex(sex: Int) {
        apiService.modifySex(getAccessKey(), sex).enqueue(object : ApiCallback<Void>() {
            override fun isCancel() = this@PersonInfoLoadFragment.activity == null || this@PersonInfoLoadFragment.getEventBus() == null

            override fun onSuccess(v: Void?) {
                // The Int is stored as the Any response, so listeners must cast it back.
                getEventBus()?.post(ModifyResult(ModifyType.SEX, sex))
            }

            override fun onError(error: Throwable) {
                getEventBus()?.post(ModifyResult(ModifyType.SEX, error = error as Exception))
            }
        })
    }


    fun setBirthday(birthday: String) {
        apiService.modifyBirthday(getAccessKey(), birthday).enqueue(object : ApiCallback<Void>() {
            override fun isCancel() = this@PersonInfoLoadFragment.activity == null || this@PersonInfoLoadFragment.getEventBus() == null

            override fun onSuccess(v: Void?) {
                getEventBus()?.post(ModifyResult(ModifyType.BIRTHDAY, birthday))
            }

            override fun onError(error: Throwable) {
                getEventBus()?.post(ModifyResult(ModifyType.BIRTHDAY, error = error as Exception))
            }
        })
    }


    fun uploadAvatar(photoSource: PhotoSource, data: Uri?) {
        Task.callInBackground(Callable<JSONObject?> {
            // Stays null when offline, when no bitmap could be read, or when the response body is
            // null. All of these reach the offline-style error branch below.
            var result: JSONObject? = null
            val monitor = NetworkMonitor.getInstance()
            if (monitor.isOnlineNetwork) {
                loadPhotoBitmap(this, photoSource, data)?.let {
                    val out = ByteArrayOutputStream()
                    // JPEG at quality 100. The bitmap is recycled right after compression, so it
                    // must not be used again; the success path reloads only the path.
                    ImageHelper.compressToStream(it, out, Bitmap.CompressFormat.JPEG, 100)
                    it.recycle()

                    val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), out.toByteArray())
                    val response = ServiceFactory.createService(BiliMemberApiService::class.java).uploadFace(BiliAccount.get(context).getAccessKey(), requestBody)
                    // A blocking call, which is acceptable only because this lambda runs inside
                    // Task.callInBackground.
                    result = response.execute().body()
                }
            }
            result
        }).continueWith(Continuation<JSONObject?, Unit> { task ->
            if (activity == null) {
                return@Continuation
            }

            val result = task.result
            if (result != null) {
                val code = result.getIntValue("code")
                val message = result.getString("message")
                // A non-zero code becomes a BiliApiException with that code and the server
                // message, or an empty string when the message is null.
                if (code != 0) {
                    getEventBus()?.post(ModifyResult(ModifyType.AVATAR, error = BiliApiException(code, message ?: "")))
                } else {
                    val path = loadPhotoPath(this, photoSource, data)
                    getEventBus()?.post(ModifyResult(ModifyType.AVATAR, path))
                }
            } else {
                // no result means the device was offline or no photo could be read
                getEventBus()?.post(ModifyResult(ModifyType.AVATAR, error = BiliApiException(-4097, getString(R.string.person_info_avatar_failed_without_internet))))
            }
        }, TaskExecutors2.uiExecutor())
    }

    /**
     * Returns null when detached. Each source maps to one AccountInfoHelper call, and only CHOOSE
     * uses the data URI.
     */
    private fun readPhotoBitmap(source: PhotoSource, data: Uri?): Bitmap? {
        if (activity == null) {
            return null
        }

        return when (source) {
            PhotoSource.TAKE -> AccountInfoHelper.getTakenPhotoBitmap(activity)
            PhotoSource.CHOOSE -> AccountInfoHelper.getChosenPhotoBitmap(activity, data)
            PhotoSource.RANDOM -> AccountInfoHelper.getRandomAvatarBitmap(activity)
        }
    }

    private fun readPhotoPath(source: PhotoSource, data: Uri?): String? {
        if (activity == null) {
            return null
        }

        return when (source) {
            PhotoSource.TAKE -> {
                // TAKE reads the taken photo again and derives its path from it, rather than
                // reusing the bitmap uploaded earlier.
                val bitmap = AccountInfoHelper.getTakenPhoto(activity)
                AccountInfoHelper.getPhotoPath(bitmap)
            }
            PhotoSource.CHOOSE -> AccountInfoHelper.getChosenPhotoPath(activity, data)
            PhotoSource.RANDOM -> AccountInfoHelper.getRandomAvatarPath()
        }
    }

    companion object {

        /**
         * Both forwarders just call the instance's private readers with the same arguments.
         */
        fun loadPhotoBitmap(fragment: PersonInfoLoadFragment, source: PhotoSource, data: Uri?): Bitmap? {
            return fragment.readPhotoBitmap(source, data)
        }

        fun loadPhotoPath(fragment: PersonInfoLoadFragment, source: PhotoSource, data: Uri?): String? {
            return fragment.readPhotoPath(source, data)
        }

        @JvmStatic
        fun findFragment(fm: FragmentManager): PersonInfoLoadFragment? {
            // Returns null when no fragment carries the tag or the tagged fragment has another
            // type.
            return fm.findFragmentByTag("PersonInfoLoadFragment") as? PersonInfoLoadFragment
        }

        @JvmStatic
        fun attachFragment(fm: FragmentManager, fragment: Fragment) {
            // Added without a container, so the fragment has no view. commit is asynchronous, so
            // findFragment may return null until the transaction executes.
            fm.beginTransaction().add(fragment, "PersonInfoLoadFragment").commit()
        }
    }
}
