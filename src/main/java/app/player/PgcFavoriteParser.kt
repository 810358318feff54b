/*
 * Reads a favorite-action response body into a GeneralResponse, copying the status and toast
 * fields from its "result" object.
 */
package app.player

import com.alibaba.fastjson.JSON
import com.bilibili.okretro.GeneralResponse
import com.bilibili.search.result.bangumi.SearchPgcFavoriteResult
import okhttp3.ResponseBody
import java.io.IOException

class PgcFavoriteParser : ResponseConverter<GeneralResponse<SearchPgcFavoriteResult>> {

	@Throws(IOException::class)
	override fun parseResponse(root: ResponseBody): GeneralResponse<SearchPgcFavoriteResult> {
		val result = GeneralResponse<SearchPgcFavoriteResult>()
		val favorite = SearchPgcFavoriteResult()
		val jsonObject = JSON.parseObject(root.string())
		if (jsonObject != null) {
			val resultObj = jsonObject.getJSONObject("result")
			if (resultObj != null) {
				favorite.status = resultObj.getIntValue("status")
				favorite.toast = resultObj.getString("toast")
				// data is set only when "result" exists. If parsing yields null or the object is
				// missing, the response comes back with data left unset.
				result.data = favorite
			}
		}
		return result
	}

}
