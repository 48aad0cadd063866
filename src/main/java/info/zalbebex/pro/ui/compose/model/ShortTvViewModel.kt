package info.zalbebex.pro.ui.compose.model

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.OtherService
import info.zalbebex.pro.mvp.model.entity.MineItemType
import info.zalbebex.pro.mvp.model.entity.ShortTvLastPlay
import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult
import info.zalbebex.pro.ui.compose.ShortTvItemClick
import info.zalbebex.pro.ui.compose.base.BasePagingViewModel
import info.zalbebex.pro.util.cache.ShortTvCache
import info.zalbebex.pro.util.cache.UserCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx3.awaitSingle
import kotlinx.coroutines.withContext

/**
 * Pages of short dramas / comics per keyword. The keyword is the category name ("推荐" is sent as
 * "recommend"), or "<source>&&&<text>" for a search on one source. type picks the source:
 * "fq_comics" reads comics, anything else short dramas.
 */
class ShortTvViewModel : BasePagingViewModel<ShortTvSearchResult.Item>() {

    /** Source type (MineItemType name); empty means short dramas. */
    var type: String = ""

    /** The source type as the comic home's tabs name it (their filter). */
    var filter: String
        get() = type
        set(value) = updateType(value)

    /** Page address of the source, as given by the opener. */
    var url: String = ""

    /** Set when a non-member's comic list stops at its page cap: the rest is for members only. */
    val vipRequired: MutableState<Boolean> = mutableStateOf(false)

    /** The short drama watched last, offered as "继续观看". */
    val lastPlay: MutableState<ShortTvLastPlay?> = mutableStateOf(ShortTvCache.getLastPlay())

    override fun keyOf(item: ShortTvSearchResult.Item): Any = item.link ?: item.hashCode()

    override suspend fun loadPage(keyword: String, page: Int): List<ShortTvSearchResult.Item> =
        withContext(Dispatchers.IO) {
            val service = UseCase.get(OtherService::class.java)
            val list: List<ShortTvSearchResult.Item>? = when {
                // A non-member's comic list ends after page 2, as ShortTvFragment2's does.
                type == MineItemType.fq_comics.name && page > 2 && !UserCache.isVipActive() -> {
                    vipRequired.value = true
                    emptyList()
                }
                type == MineItemType.fq_comics.name -> service.searchManhua(keyword, page).awaitSingle()
                keyword.contains("&&&") -> {
                    val method = keyword.substringBefore("&&&")
                    val text = keyword.substringAfter("&&&")
                    // Nothing is searched until text is typed.
                    if (text.isBlank()) emptyList()
                    else service.searchDongmanWithMethod(method, text, page).awaitSingle()
                }
                else -> service.searchDongman(if (keyword == "推荐") "recommend" else keyword, page).awaitSingle()
            }
            list ?: emptyList()
        }

    /** Sets the source type; the same type again changes nothing. */
    fun updateType(type: String) {
        this.type = type
    }

    /** Opens a tapped item: the short-drama sheet, or the detail page for other sources. */
    fun onItemClick(item: ShortTvSearchResult.Item, context: Context) {
        ShortTvItemClick(this, item, context).invoke()
    }

    /** Re-reads the last watched drama, which the player saves when it closes. */
    fun onResume() {
        lastPlay.value = ShortTvCache.getLastPlay()
    }
}
