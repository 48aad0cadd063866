/*
 * Backs the screen that creates or edits one site rule. The whole form lives in one StateFlow of
 * RuleEditState, and RuleEditEvent values from the page are turned into copies of that state. When
 * the ViewModel is built with a domain, it preloads that rule and shows its search and detail
 * parts as pretty-printed JSON. The AI paths fetch or receive a page, strip it with
 * extractPageText, send the markup to AIService and put the returned JSON into the editor. A
 * captcha answer is kept in captchaRule and sends the user to a WebView, whose HTML comes back
 * through submitRealHtml. save checks the form on the calling thread, then parses and stores the
 * rule through LocalRuleCacheManager on the IO dispatcher.
 */
package info.zalbebex.pro.ui.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.AIService
import info.zalbebex.pro.mvp.model.entity.ErrorResponse
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager
import info.zalbebex.pro.mvp.model.webs.dynamic.SiteRule
import info.zalbebex.pro.ui.compose.util.UrlSanitizer
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.JsoupUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.io.IOException
import java.net.URL

/**
 * originalDomain is the key of the rule being edited, or null for a new rule. It decides whether
 * init preloads a rule, whether delete can run, and whether save skips the uniqueness checks and
 * removes the old entry after a domain change.
 */
class RuleEditViewModel(
    private val originalDomain: String? = null
) : ViewModel() {

    private val ruleCacheManager = LocalRuleCacheManager.getInstance()
    /**
     * Pretty printing is what makes the JSON shown in the editor multi-line. The same instance
     * parses the user's edited text back into SearchRule and DetailRule in save and
     * exportRuleToJson.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Every change goes through update with copy, so each field change produces a new
     * RuleEditState and the read-only state flow emits it.
     */
    private val mutableState = MutableStateFlow(RuleEditState())
    val state: StateFlow<RuleEditState> = mutableState.asStateFlow()

    // 一次性事件，通知页面执行导航等动作
    sealed class NavigationEvent {
        // 携带 URL 参数导航到 WebView
        data class OpenWebViewVerification(val targetUrl: String) : NavigationEvent()
    }

    /**
     * With the default MutableSharedFlow settings there is no replay and no buffer, so an event
     * emitted while the page is not collecting is dropped rather than delivered later.
     */
    private val mutableNavigationEvents = MutableSharedFlow<NavigationEvent>()
    val navigationEvents: SharedFlow<NavigationEvent> = mutableNavigationEvents.asSharedFlow()

    /**
     * This is set only by a search-page AI answer that carries both "selector" and "keyword". It
     * is not kept in the editor JSON; save attaches it to the parsed search rule. Once set, it
     * stays for the life of this ViewModel.
     */
    private var captchaRule: SiteRule.CaptchaRule? = null

    /**
     * Preloading happens only when a domain was passed and the cache has a rule for it; otherwise
     * the default RuleEditState stands. A missing search or detail part becomes the "{\n\n}"
     * placeholder, which save later treats as no rule because none of its required fields are set.
     */
    init {
        if (originalDomain != null) {
            val rule = ruleCacheManager.getRuleByDomain(originalDomain)

            if (rule != null) {
                mutableState.update {
                    it.copy(
                        siteName = rule.siteName ?: "",
                        domain = rule.domain ?: "",
                        siteType = rule.siteType,
                        searchUrlTemplate = rule.searchUrl ?: "",
                        searchEditMode = SectionEditMode.JSON,
                        searchJson = rule.search?.let { searchRule -> gson.toJson(searchRule) } ?: "{\n\n}",
                        detailEditMode = SectionEditMode.JSON,
                        detailJson = rule.detail?.let { detailRule -> gson.toJson(detailRule) } ?: "{\n\n}"
                    )
                }
            }
        }
    }

    /**
     * This is the single entry point for page input. Most branches copy one field into state; the
     * generate, save, delete and import branches hand off to the private workers below.
     */
    fun handleEvent(event: RuleEditEvent) {
        when (event) {
            is RuleEditEvent.UpdateSiteName -> mutableState.update { it.copy(siteName = event.value) }
            is RuleEditEvent.UpdateDomain -> mutableState.update { it.copy(domain = event.value) }
            is RuleEditEvent.UpdateSiteType -> {
                // Only type 0 is accepted. Any other value shows a toast and returns, so siteType
                // in state keeps its previous value.
                if (event.value != 0) {
                    ToastComponent.showInfo("目前只支持视频类型")
                    return
                }
                mutableState.update {
                    it.copy(
                        siteType = event.value
                    )
                }
            }
            is RuleEditEvent.UpdateSearchUrlTemplate -> mutableState.update { it.copy(searchUrlTemplate = event.value) }

            is RuleEditEvent.ChangeSearchMode -> mutableState.update { it.copy(searchEditMode = event.value) }
            is RuleEditEvent.UpdateSearchJson -> mutableState.update { it.copy(searchJson = event.value) }
            is RuleEditEvent.UpdateSearchTargetUrl -> mutableState.update { it.copy(searchTargetUrl = event.value) }
            is RuleEditEvent.GenerateSearchRule -> generateSearchRule()

            is RuleEditEvent.ChangeDetailMode -> mutableState.update { it.copy(detailEditMode = event.value) }
            is RuleEditEvent.UpdateDetailJson -> mutableState.update { it.copy(detailJson = event.value) }
            is RuleEditEvent.UpdateDetailTargetUrl -> mutableState.update { it.copy(detailTargetUrl = event.value) }
            is RuleEditEvent.GenerateDetailRule -> generateDetailRule()

            is RuleEditEvent.Save -> save()
            is RuleEditEvent.Delete -> delete()

            is RuleEditEvent.ShowImportDialog -> mutableState.update { it.copy(showImportDialog = event.value) }
            is RuleEditEvent.ImportFromJson -> importFromJson(event.value)

            is RuleEditEvent.ShowHelpDialog -> mutableState.update { it.copy(helpDialogField = event.value) }

            // Clearing the error also hides success notices such as the import message, because
            // import reports success through the same error field.
            RuleEditEvent.ClearError -> mutableState.update { it.copy(error = null) }
        }
    }

    /**
     * 将带有真实搜索结果的 html 交给 AI 分析
     */
    fun submitRealHtml(realHtml: String) {
        // Unlike aiGenerateRule, this path has no URL to check and always produces a search rule.
        // The state flag it drives is isGenerating.
        aiGenerateRuleByHtml(realHtml)
    }


    /**
     * 抓取目标网页并请求 AI 生成搜索规则或详情规则
     *
     * @param url 目标 URL 地址
     * @param isSearch true 生成搜索规则，false 生成详情规则
     */
    private fun aiGenerateRule(url: String, isSearch: Boolean = true) {
        // The blank and URL checks run synchronously on the caller's thread, so a bad URL sets
        // error without starting a coroutine or touching the loading flags.
        if (url.isBlank()) {
            // 根据是search还是detail更新不同的错误信息
            val errorMsg = if (isSearch) "请输入用于 AI 分析的搜索页 URL" else "请输入用于 AI 分析的详情页 URL"
            mutableState.update { it.copy(error = errorMsg) }
            return
        }

        if (!isValidUrl(url)) {
            mutableState.update { it.copy(error = "请输入合法的网页链接 (需以 http:// 或 https:// 开头)") }
            return
        }

        // Search and detail have separate loading flags (isGenerating and isDetailGenerating), so
        // both generations can show progress at the same time. Every exit below must clear the
        // matching flag.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 1. 更新生成状态并清空错误提示------

                if (isSearch) {
                    mutableState.update { it.copy(isGenerating = true, error = null) }
                } else {
                    mutableState.update { it.copy(isDetailGenerating = true, error = null) }
                }

                // 2.完全交给静态工具类处理网络获取与解析
                val document: Document
                // blockingSingle holds this IO thread until the fetch emits one document. A fetch
                // failure gets its own message and returns early, so it never reaches the outer
                // catch.
                try {
                    // 阻塞等待网页获取结果
                    document = JsoupUtils.fetchDocument(url).blockingSingle()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mutableState.update {
                        it.copy(error = "目标网页无法访问，请检查链接或网络")
                    }
                    resetLoading(isSearch)
                    return@launch
                }

                // 3. 处理请求结果--------

                // 统一提取并清洗文本（复用逻辑）
                val cleanText = extractPageText(document)
                if (cleanText.isBlank()) {
                    // The text of this exception is not shown to the user: the outer catch
                    // replaces it with the generic AI failure message unless the error is an HTTP
                    // 406.
                    throw Exception("页面内容为空或已被反爬虫拦截，无法提供给 AI 分析")
                }
                // 提取文本，--请求服务器-----
                val pureText = document.body()?.text()
                if (pureText == null || pureText.isBlank()) {
                    mutableState.update {
                        it.copy(error = "该网页无有效内容")
                    }
                    resetLoading(isSearch)
                    return@launch
                }

                // 请求ai服务器
                // The cleaned markup is sent, not the text: the rule is made of CSS selectors.
                // 使用统一请求服务api 根据类型分析详情或者搜索结果页
                val responseJson = if (isSearch) {
                    // Both calls run directly inside this IO coroutine. An HTTP error status
                    // surfaces as HttpException, which the outer catch inspects.
                    UseCase.get(AIService::class.java).analyzeSearch(document.body().html())
                } else {
                    UseCase.get(AIService::class.java).analyzeDetail(document.body().html())
                }

                // --------- 特殊判断逻辑 -------
                if (isSearch && responseJson.has("selector") && responseJson.has("keyword")) {
                    // 验证码规则只保存在 ViewModel 内，保存规则时写入搜索规则
                    this@RuleEditViewModel.captchaRule = gson.fromJson(responseJson, SiteRule.CaptchaRule::class.java)

                    // 任务收尾：通知页面把按钮恢复原状，停止 UI 转圈
                    mutableState.update { it.copy(isGenerating = false) }

                    // 用户体验优化：给一个动态提示
                    launch(Dispatchers.Main) {
                        // Toasts are shown from the Main dispatcher because this coroutine runs on
                        // IO.
                        ToastComponent.showInfo("该网站搜索需要验证，请先手动验证获取到结果后再提交分析")
                    }

                    // The page opens a WebView on the same URL; after manual verification, its
                    // HTML is expected back through submitRealHtml.
                    mutableNavigationEvents.emit(NavigationEvent.OpenWebViewVerification(url ))
                    return@launch // 结束，等待用户再次点击搜索
                }

                // 4. 正常情况：把返回的规则 JSON 转为字符串
                val finalJson = gson.toJson(responseJson)

                // 5. UI 更新
                mutableState.update { currentState ->
                    if (isSearch) {
                        currentState.copy(
                            searchJson = finalJson,
                            searchEditMode = SectionEditMode.JSON,
                            isGenerating = false
                        )
                    } else {
                        currentState.copy(
                            detailJson = finalJson,
                            detailEditMode = SectionEditMode.JSON,
                            isDetailGenerating = false
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 解析不正确或分析失败，统一更新错误信息
                var msg = "AI 分析失败，请稍后重试"
                // 406 时读取服务端返回的错误信息
                if (e is HttpException && e.code() == 406) {
                    try {
                        val errStr = e.response()?.errorBody()?.bytes()?.let { String(it) }
                        if (errStr != null) {
                            val errorResponse = Utils.getGson().fromJson(errStr, ErrorResponse::class.java)
                            if (EmptyUtil.isNotEmpty(errorResponse.msg)) {
                                msg= errorResponse.msg
                            }
                        }

                    } catch (ioE: IOException) {
                        ioE.printStackTrace()
                    }
                }


                mutableState.update { it.copy(error = msg) }
                resetLoading(isSearch)
            }
        }
    }

    /**
     * This clears only the flag for the section that started the request, so a generation still
     * running in the other section keeps its spinner.
     */
    private fun resetLoading(isSearch: Boolean) {
        if (isSearch) {
            mutableState.update { it.copy(isGenerating = false) }
        }else{
            mutableState.update { it.copy(isDetailGenerating = false) }
        }
    }

    /**
     * 直接接收带搜索结果的 html 文档进行ai分析
     */
    private fun aiGenerateRuleByHtml (html :String) {

        viewModelScope.launch (Dispatchers.IO) {
            try {
                mutableState.update { it.copy(isGenerating = true, error = null) }

                // The HTML comes from the caller instead of a fetch, so there is no
                // network-failure branch; otherwise the flow matches the search half of
                // aiGenerateRule.
                val document = Jsoup.parse(html)

                // 统一提取并清洗文本
                val cleanText = extractPageText(document)
                if (cleanText.isBlank()) {
                    throw Exception("页面内容为空或已被反爬虫拦截，无法提供给 AI 分析")
                }
                // 提取文本，--请求服务器-----
                val pureText = document.body()?.text()
                if (pureText == null || pureText.isBlank()) {
                    mutableState.update {
                        it.copy(error = "该网页无有效内容", isGenerating = false)
                    }
                    return@launch
                }

                // 请求ai服务器
                // 使用统一请求服务api
                val responseJson = UseCase.get(AIService::class.java).analyzeSearch(document.body().html())

                // A captcha-shaped answer here means the submitted page still was not real search
                // results. It is reported as an error and, unlike aiGenerateRule, it neither sets
                // captchaRule nor navigates.
                if (responseJson.has("selector") && responseJson.has("keyword")) {
                    mutableState.update { it.copy(isGenerating = false) }
                    launch(Dispatchers.Main) {
                        ToastComponent.showInfo("错误, 请获取到真实搜索结果后再提交!")
                    }
                    return@launch // 结束，等待用户再次点击搜索
                }

                val finalJson = gson.toJson(responseJson)

                // 5. UI 更新
                mutableState.update { currentState ->
                        currentState.copy(
                            searchJson = finalJson,
                            searchEditMode = SectionEditMode.JSON,
                            isGenerating = false
                        )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 解析不正确或分析失败，统一更新错误信息
                var msg = "AI 分析失败，请稍后重试"
                // 406 时读取服务端返回的错误信息
                if (e is HttpException && e.code() == 406) {
                    try {
                        val errStr = e.response()?.errorBody()?.bytes()?.let { String(it) }
                        if (errStr != null) {
                            val errorResponse = Utils.getGson().fromJson(errStr, ErrorResponse::class.java)
                            if (EmptyUtil.isNotEmpty(errorResponse.msg)) {
                                msg= errorResponse.msg
                            }
                        }

                    } catch (ioE: IOException) {
                        ioE.printStackTrace()
                    }
                }


                mutableState.update { it.copy(error = msg, isGenerating = false) }
            }
        }
    }




    /**
     * Only a rule loaded by domain can be deleted. Success is reported by setting isSaved to true,
     * the same flag save uses, so the page handles both the same way.
     */
    private fun delete() {
        if (originalDomain.isNullOrBlank()) {
            mutableState.update { it.copy(error = "无法确定要删除的规则") }
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            mutableState.update { it.copy(isSaving = true, error = null) }
            try {
                // 调用缓存管理器的删除方法（传入原始域名）
                val success = ruleCacheManager.deleteRule(originalDomain!!)
                if (success) {
                    // 删除成功：将保存标志设为 true（UI 层可响应）
                    mutableState.update { it.copy(isSaving = false, error = null, isSaved = true) }
                } else {
                    mutableState.update { it.copy(isSaving = false, error = "删除失败") }
                }
            } catch (ex: Exception) {
                mutableState.update { it.copy(isSaving = false, error = ex.message ?: "删除失败") }
            }
        }
    }

    private fun generateDetailRule() {
        // The target URL is read from state at call time, so the last UpdateDetailTargetUrl value
        // is used.
        aiGenerateRule(mutableState.value.detailTargetUrl,isSearch = false)
    }

    private fun generateSearchRule() {
        aiGenerateRule(mutableState.value.searchTargetUrl, isSearch = true )
    }

    /**
     * This runs on the caller's thread. On success it replaces the form fields and closes the
     * dialog, but leaves the edit modes and originalDomain unchanged, so the rule is stored under
     * the new domain only after Save.
     */
    private fun importFromJson(json: String) {
        try {
            val importedRule = ruleCacheManager.importRuleFromJson(json)
            if (importedRule != null) {
                mutableState.update {
                    it.copy(
                        siteName = importedRule.siteName ?: "",
                        domain = importedRule.domain ?: "",
                        siteType = importedRule.siteType,
                        searchUrlTemplate = importedRule.searchUrl ?: "",
                        searchJson = importedRule.search?.let { searchRule -> gson.toJson(searchRule) } ?: "{\n\n}",
                        detailJson = importedRule.detail?.let { detailRule -> gson.toJson(detailRule) } ?: "{\n\n}",
                        error = "导入成功！请记得点击右上角保存",
                        showImportDialog = false
                    )
                }
            } else {
                mutableState.update { it.copy(error = "导入失败：JSON 格式不正确") }
            }
        } catch (e: Exception) {
            mutableState.update { it.copy(error = "导入失败：${e.message}") }
        }
    }

    private fun isValidUrl(url: String): Boolean {
        return try {
            val uri = URL(url).toURI()
            val scheme = uri.scheme.lowercase()
            scheme == "http" || scheme == "https"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 提交保存
     *
     */
    private fun save() {
        // The snapshot taken here is used for all checks and, inside the coroutine, for building
        // the rule, so edits made while saving are not included.
        val state = mutableState.value

        // ----------- 基础校验 -----------
        if (state.siteName.isBlank()) {
            mutableState.update { it.copy(error = "网站名称不可为空") }
            return
        }

        if (state.domain.isBlank()) {
            mutableState.update { it.copy(error = "域名不可为空") }
            return
        }

        if (state.searchUrlTemplate.isBlank()) {
            mutableState.update { it.copy(error = "搜索地址不可为空") }
            return
        }

        // ----------- 清洗域名 -----------
        val cleanDomainInput = UrlSanitizer.sanitize(state.domain)
        // Scheme checking happens after sanitizing, and the sanitized value, not the raw input,
        // becomes the stored domain and the key for the uniqueness check.
        if (!cleanDomainInput.startsWith("http://") && !cleanDomainInput.startsWith("https://")) {
            // 域名必须带协议头，否则直接拦截
            mutableState.update { it.copy(error = "域名格式错误：必须以 http 或 https 开头") }
            return
        }
        val targetDomain = cleanDomainInput
        // ----------- 搜索地址校验 -----------
        val (isMatch, localizedSearchUrl) = UrlSanitizer.matchDomain(state.searchUrlTemplate, targetDomain)

        // A template that does not start with "http" passes even when isMatch is false, so
        // relative paths are accepted and localizedSearchUrl from matchDomain is stored instead.
        if (!isMatch && state.searchUrlTemplate.startsWith("http")) {
            // 如果用户试图填绝对路径，但是跟他说的基础域名对不上
            mutableState.update { it.copy(error = "搜索地址的域名与基础域名不一致！请检查是否填错。") }
            return
        }

        // The check is a plain substring search for "key": "/s?wd=\$key" passes, and so does any
        // URL that contains those three letters anywhere.
        if (!localizedSearchUrl.contains("key")) {
            mutableState.update { it.copy(error = "搜索地址无效：未包含搜索词占位符 (如 \$key)") }
            return
        }

        // ---------- 域名唯一性校验（防止与其他规则冲突） ----------
        // 只有当域名发生变化时才需要检查
        if (originalDomain != null && originalDomain == targetDomain) {
            // 域名未改变，跳过唯一性校验（因为就是原来自己的域名）
        } else {
            // 域名是新的或已修改，检查是否被其他规则占用
            if (ruleCacheManager.ruleExists(targetDomain)) {
                mutableState.update { it.copy(error = "保存失败：该域名 [$targetDomain] 已被其他规则占用！") }
                return
            }
        }

        // ---------- 网站名唯一性校验----------
        val oldSiteName = originalDomain?.let(ruleCacheManager::getSiteNameByDomain)
        // The name check is skipped only when the name equals the one stored for originalDomain.
        // For a new rule oldSiteName is null, so any existing name is rejected.
        if (!(oldSiteName != null && oldSiteName == state.siteName)
            && ruleCacheManager.siteNameExists(state.siteName)) {
            mutableState.update { it.copy(error = "保存失败：网站名称 [${state.siteName}] 已存在！请更换一个。") }
            return
        }


        // ---------- JSON 格式校验 ----------
        viewModelScope.launch(Dispatchers.IO) {
            val jsonFormatError = "JSON格式错误，请检查双引号和标点"
            mutableState.update { it.copy(isSaving = true, error = null) }

            try {
                // 生成rule
                val rule = SiteRule().apply {
                    siteName = state.siteName
                    domain = targetDomain // 使用清洗后的域名
                    siteType = state.siteType
                    searchUrl = localizedSearchUrl
                }

                // 生成搜索规则
                try {
                    // The trim comparison only catches a literal "{}". The "{\n\n}" placeholder is
                    // parsed, but it leaves list, title and link all blank, so rule.search stays
                    // null.
                    if (state.searchJson.isNotBlank() && state.searchJson.trim() != "{}") {
                        val searchRule = gson.fromJson(state.searchJson, SiteRule.SearchRule::class.java)
                        // 把 captchaRule 的引用塞进去
                        captchaRule?.let { searchRule.captcha = it }
                        // The rule is all or nothing: if all three fields are blank, the search
                        // part is left out; if all are set, it is stored; if only some are set,
                        // the save fails. For example, list and title without link throws the
                        // required-fields message.
                        if (!searchRule.list.isNullOrBlank() || !searchRule.title.isNullOrBlank() || !searchRule.link.isNullOrBlank()) {
                            if (!(searchRule.list.isNullOrBlank() || searchRule.title.isNullOrBlank() || searchRule.link.isNullOrBlank())) {
                                rule.search = searchRule
                            }else {
                                throw Exception("请填全必填项：'list', 'title', 'link'")
                            }
                        }
                    }
                }catch (e: Exception) {
                    // Every error in this block, including Gson syntax errors, is re-thrown with
                    // the section prefix. jsonFormatError is used only when the caught exception
                    // has no message.
                    throw Exception("【搜索规则】保存失败: ${e.message ?: jsonFormatError}")
                }

                //生成详情规则
                try {
                    if (state.detailJson.isNotBlank() && state.detailJson.trim() != "{}") {
                        val detailRule = gson.fromJson(state.detailJson, SiteRule.DetailRule::class.java)

                        if (!detailRule.episodeList.isNullOrBlank() || !detailRule.episodeName.isNullOrBlank() || !detailRule.episodeLink.isNullOrBlank()) {
                            // This follows the same all-or-nothing rule as search, applied to
                            // episodeList, episodeName and episodeLink.
                            if (!(detailRule.episodeList.isNullOrBlank() || detailRule.episodeName.isNullOrBlank() || detailRule.episodeLink.isNullOrBlank())) {
                                rule.detail = detailRule
                            } else {
                                throw Exception("请填全必填项：'episodeList', 'episodeName', 'episodeLink'")
                            }
                        }
                    }
                } catch (e: Exception) {
                    throw Exception("【详情规则】保存失败: ${e.message ?: jsonFormatError}")
                }

                // 3. 更新缓存
                val success = ruleCacheManager.addOrUpdateRule(rule)
                // 域名已修改时删除原域名下的旧规则
                if (success && originalDomain != null && originalDomain != targetDomain) {
                    ruleCacheManager.deleteRule(originalDomain)
                }

                if (success) {
                    mutableState.update {
                        // 保存成功：清空错误，将域名进行填写更新
                        it.copy(isSaving = false,error = null , isSaved = true, domain = targetDomain, searchUrlTemplate = localizedSearchUrl)
                    }
                } else {
                    mutableState.update { it.copy(isSaving = false, error = "写入本地缓存失败") }
                }

            } catch (ex: Exception) {
                mutableState.update { it.copy(isSaving = false, error = ex.message ?: "保存失败") }
            }
        }
    }

    /**
     * This builds the rule from the raw form fields, without sanitizing or the checks in save, and
     * without captchaRule. It runs on the caller's thread and returns null after setting error if
     * either JSON part fails to parse.
     */
    fun exportRuleToJson(): String? {
        val state = mutableState.value
        return try {
            val rule = SiteRule().apply {
                siteName = state.siteName
                domain = state.domain
                siteType = state.siteType
                searchUrl = state.searchUrlTemplate
            }

            // Here there is no trim and no required-field check, so the "{\n\n}" placeholder is
            // parsed and exported as an empty section object.
            if (state.searchJson.isNotBlank() && state.searchJson != "{}") {
                rule.search = gson.fromJson(state.searchJson, SiteRule.SearchRule::class.java)
            }

            if (state.detailJson.isNotBlank() && state.detailJson != "{}") {
                rule.detail = gson.fromJson(state.detailJson, SiteRule.DetailRule::class.java)
            }

            ruleCacheManager.exportRuleToJson(rule)
        } catch (e: Exception) {
            mutableState.update { it.copy(error = "导出失败，请检查局部 JSON 的格式是否正确") }
            null
        }
    }

    /**
     * 提取 HTML 中的纯正文文本，并清洗注释和 style
     * 同时过滤 svg 等大块资源。
     */
    fun extractPageText(doc: Document): String {
        // This method changes doc itself, so callers that later read doc.body().html() get the
        // stripped markup.
        val body = doc.body() ?: return ""

        // 移除用不到的大标签内容
        body.select("script, style, svg, path, iframe, noscript, meta, link, footer").remove()

        // 移除所有注释节点
        val nodesToRemove = body.allElements.flatMap { it.childNodes() }.filter { node ->
            node.nodeName() == "#comment"
        }
        // Comment nodes are first gathered from every element's children and then removed in a
        // separate pass.
        nodesToRemove.forEach { it.remove() }

        // 移除 style 属性以及 on 开头的事件属性
        body.allElements.forEach { element ->
            val attributesToRemove = mutableListOf<String>()
            // Keys are collected first and removed afterwards, so no attribute is removed while
            // the attribute list is being walked.
            element.attributes().asList().forEach { attribute ->
                // 收集标签里的 style="" 或者 onmousemove="" 等属性
                if (attribute.key.lowercase() == "style" || attribute.key.lowercase().startsWith("on")) {
                    attributesToRemove.add(attribute.key)
                }
            }
            // 移除收集到的属性
            attributesToRemove.forEach { key -> element.removeAttr(key) }
        }

        // 抽出纯文本(将连续的多个空格或制表符压缩为单个空格， 将连续的多个换行符（中间可能带空格）压缩为单个换行符清除多余空行)
        var text = body.text()
        // Any run of two or more whitespace characters, including line breaks, becomes one space.
        // For example, "a \n\n b" becomes "a b", so the newline rule on the next line only sees
        // text that this step left alone.
        text = text.replace(Regex("""\s{2,}"""), " ")
        text = text.replace(Regex("""\n\s*\n"""), "\n")
        return text.trim()
    }
}
