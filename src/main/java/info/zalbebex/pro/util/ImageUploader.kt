package info.zalbebex.pro.util

import androidx.lifecycle.Lifecycle
import com.privenix.core.http.cases.base.UseCase
import com.trello.rxlifecycle4.LifecycleProvider
import info.zalbebex.pro.http.HttpHelper
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.mvp.model.entity.QnToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File

/**
 * Uploads a picture to the avatar storage in two steps: the server hands out an upload token and
 * the object key (GET account/getToken/v2), then the file is posted as a form (token, key, file)
 * to the storage's upload address, the setting "zalbebex.site.upload_url".
 */
class ImageUploader {

    /** Outcome of the storage request; [isOK] for any 2xx answer. */
    class UploadInfo(val statusCode: Int, val error: String?) {
        val isOK: Boolean
            get() = statusCode in 200..299
    }

    /**
     * The callback runs on the main thread with the stored key, the outcome and the storage's JSON
     * answer; a failed token request or upload gives a null key and an outcome that is not OK.
     */
    fun uploadImage(
        file: File,
        uid: String,
        avatar: String?,
        lifecycleTransformer: LifecycleProvider<Lifecycle.Event>?,
        callback: (key: String?, info: UploadInfo, response: JSONObject?) -> Unit
    ) {
        UseCase.get(UserService::class.java)
            .getQnToken(uid, avatar)
            .map { token -> upload(file, token) }
            .compose(HttpHelper.bindLifecycle(lifecycleTransformer))
            .subscribe(
                { result -> callback(result.key, result.info, result.response) },
                { e -> callback(null, UploadInfo(-1, e.message), null) }
            )
    }

    private class Result(val key: String?, val info: UploadInfo, val response: JSONObject?)

    private fun upload(file: File, token: QnToken): Result {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("token", token.token ?: "")
            .addFormDataPart("key", token.key ?: "")
            .addFormDataPart("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
            .build()
        val request = Request.Builder().url(UPLOAD_URL).post(body).build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val json = try {
                JSONObject(text)
            } catch (e: Exception) {
                null
            }
            val info = UploadInfo(response.code, if (response.isSuccessful) null else text)
            // The storage names the stored object; the requested key stands in when it does not.
            val key = json?.optString("key")?.takeIf { it.isNotEmpty() } ?: token.key
            return Result(if (info.isOK) key else null, info, json)
        }
    }

    private companion object {
        val UPLOAD_URL: String = System.getProperty("zalbebex.site.upload_url", Api.SERVER + "/upload")
        val client = OkHttpClient()
    }
}
