package common

import com.alibaba.fastjson.JSON
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/** Parses an API reply's JSON body as the call's response type (fastjson). */
object ResponseConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> =
        Converter<ResponseBody, Any?> { body -> JSON.parseObject<Any>(body.string(), type) }
}
