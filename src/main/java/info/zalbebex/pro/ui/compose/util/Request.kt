package info.zalbebex.pro.ui.compose.util

import com.google.gson.JsonParser
import info.zalbebex.pro.util.ToastComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Runs action on the IO dispatcher and hands its result (which may be null) to onSuccess on the
 * caller's (main) dispatcher. A failure is printed and, when showError is set, shown as an error
 * toast (a 406 answer shows the server's "msg"). finallyFun runs after either outcome.
 */
fun <T> CoroutineScope.request(
    action: suspend () -> T?,
    showError: Boolean = true,
    onSuccess: (T?) -> Unit = {},
    finallyFun: () -> Unit = {},
): Job = launch {
    try {
        val result = withContext(Dispatchers.IO) { action() }
        onSuccess(result)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (showError) ToastComponent.showError(errorMessage(e))
    } finally {
        finallyFun()
    }
}

/**
 * Runs block on the IO dispatcher; success gets the result, fail gets the error and its message
 * (the server's "msg" for a 406 answer), both on the caller's dispatcher.
 */
fun <T> CoroutineScope.launchRequest(
    block: suspend () -> T,
    success: (T) -> Unit,
    fail: (Throwable, String) -> Unit = { _, _ -> },
): Job = launch {
    val result = try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        fail(e, errorMessage(e))
        return@launch
    }
    success(result)
}

/** The text for a failed request: the "msg" of a 406 body, else the exception's message. */
internal fun errorMessage(e: Throwable): String {
    if (e is HttpException && e.code() == 406) {
        try {
            val body = e.response()?.errorBody()?.string()
            if (!body.isNullOrEmpty()) {
                val msg = JsonParser.parseString(body).asJsonObject.get("msg")
                if (msg != null && !msg.isJsonNull) return msg.asString
            }
        } catch (ignored: Exception) {
        }
    }
    return e.message ?: "请求失败, 请稍后重试"
}
