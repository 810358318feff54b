/*
 * Turns an ApiCall into an Observable that runs the request on subscription and emits the response
 * body only when the body is present and marked successful.
 */
package com.bilibili.column.utils.rxjava

import app.player.ApiCall
import com.bilibili.api.BiliApiException
import com.bilibili.okretro.BaseResponse
import retrofit2.HttpException
import rx.Observable
import rx.exceptions.Exceptions
import rx.schedulers.Schedulers

/**
 * [ApiCall]转化为Observable
 *
 */
fun <T: BaseResponse> ApiCall<T>.toIoObservable(): Observable<T>{
    return this.toPlainObservable().subscribeOn(Schedulers.io())
}

fun <T: BaseResponse> ApiCall<T>.toPlainObservable(): Observable<T>{
    return Observable.create { subscriber ->
        val call = this.clone()
        val p = CallProducer<T>(call, subscriber)
        subscriber.add(p)
        subscriber.setProducer(p)
        try{
            // Runs synchronously on the subscribing thread. A non-2xx status, a null body, or a
            // body reporting failure with its code and message each reach the subscriber through
            // deliverError.
            val response = call.execute()
            if(response.isSuccessful()){
                val itemData = response.body()
                if(null != itemData) {
                    if (itemData.isSuccess) {
                        p.setValue(itemData)
                    } else {
                        throw BiliApiException(itemData.code, itemData.message)
                    }
                }else{
                    throw NullResponseDataException()
                }
            }else{
                throw HttpException(response)
            }
        }catch (e: Exception){
            Exceptions.throwIfFatal(e)
            p.deliverError(e)
        }
    }
}
