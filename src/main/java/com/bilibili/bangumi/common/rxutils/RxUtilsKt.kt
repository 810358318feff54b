/*
 * Turns ApiCall requests into RxJava observables and attaches subscriptions. toObservablePlain
 * clones the call for each subscriber, runs it synchronously inside a ResponseProducer, and routes
 * the body or any failure through that producer. subscribeOnIo moves that blocking run onto the io
 * scheduler, while addTo and subscribeLogged handle subscription bookkeeping and error logging.
 */
package com.bilibili.bangumi.common.rxutils

import android.util.Log
import app.player.ApiCall
import app.player.ErrorLogger2
import com.bilibili.api.BiliApiException
import com.bilibili.bangumi.common.rxutils.bilow.NullResponseDataException
import com.bilibili.bangumi.common.rxutils.bilow.ResponseProducer
import com.bilibili.okretro.BaseResponse
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.exceptions.Exceptions
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * A null receiver is ignored, and only a non-null subscription is added to cs.
 */
fun Subscription?.addTo(cs: CompositeSubscription) {
  this?.let(cs::add)
}

fun <T : BaseResponse> ApiCall<T>.subscribeOnIo(): Observable<T> =
    toObservablePlain().subscribeOn(Schedulers.io())


/**
 * Runs the call synchronously on subscription and emits the response body,
 * failing on HTTP errors, an empty body or an unsuccessful API result.
 */
fun <T : BaseResponse> ApiCall<T>.toObservablePlain(): Observable<T> {
  return Observable.create { subscriber ->
    val call = this.clone()
    val producer = ResponseProducer(call, subscriber)
    // Registering the producer on the subscriber means that unsubscribing cancels the cloned call.
    subscriber.add(producer)
    subscriber.setProducer(producer)
    try {
      val response = call.execute()
      if (!response.isSuccessful) {
        throw HttpException(response)
      }
      val data = response.body() ?: throw NullResponseDataException()
      if (data.isSuccess) {
        producer.emit(data)
      } else {
        throw BiliApiException(data.code, data.message)
      }
    } catch (t: Exception) {
      // Fatal errors are rethrown. Every other exception, including the HTTP, empty-body and API
      // failures raised above, reaches the subscriber through onError.
      Exceptions.throwIfFatal(t)
      producer.emitError(t)
    }
  }
}

fun <T> Observable<T>.subscribeLogged(
    onNext: (T) -> Unit,
    tag: String? = null
): Subscription {
  val trace = emptyList<StackTraceElement>()
  // Passing an error action means errors are logged through ErrorLogger2 instead of reaching
  // RxJava's missing-onError path.
  return subscribe(FunctionAction1(onNext), Action1 {
    ErrorLogger2.log(it)
    trace.forEach { element ->
      Log.e(tag ?: "RxOnError", "at $element")
    }
  })
}
