/*
 * Hosts a Compose screen for editing a rule for an optional domain, and connects the screen's view
 * model to a web verification page. The domain comes from an intent extra and is passed both to
 * the view model factory and to the screen title. While the activity is started, it collects
 * navigation events from the view model. A verification event opens AgentWebActivity2 for a
 * result, and on success the HTML left in HtmlTransferCache is resubmitted to the same view model.
 * A successful save sets RESULT_OK and closes the activity.
 */
package info.zalbebex.pro.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.compose.RuleEditScreen
import info.zalbebex.pro.ui.compose.RuleEditViewModel
import info.zalbebex.pro.ui.compose.RuleEditViewModelFactory
import info.zalbebex.pro.util.ToastComponent
import kotlinx.coroutines.launch

/**
 * 规则编辑页面
 * 
 * 使用 Jetpack Compose 实现规则编辑UI
 */
class EditRuleActivity : DiBaseActivity() {
    
    companion object {
        // Intent 参数常量
        const val EXTRA_DOMAIN = "extra_domain"
        
        /**
         * 启动规则编辑页面
         * @param activity 来源页面
         * @param domain 要编辑的域名（可选）
         */
        fun start(activity: Activity, domain: String?) {
            val intent = Intent(activity, EditRuleActivity::class.java)
            // When domain is null, no extra is added, so getStringExtra later returns null and the
            // screen opens with no domain.
            if (domain != null) {
                intent.putExtra(EXTRA_DOMAIN, domain)
            }
            // The launch does not ask for a result, so this caller never receives the RESULT_OK
            // set on save.
            activity.startActivity(intent)
        }
    }

    /**
     * The intent is read only on first access, so the value is fixed for this activity instance.
     */
    private val domain: String? by lazy {
        intent.getStringExtra(EXTRA_DOMAIN)
    }

    private fun setOkResultAndFinish() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Composition and the initViews collector share this field, and whichever runs first assigns
     * it. If it is still null when a verification result arrives, the safe call skips the
     * resubmission.
     */
    private var viewModel: RuleEditViewModel? = null

    /**
     * 处理验证页面的返回结果
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The cached HTML is cleared after any RESULT_OK, so a later result cannot reuse stale
            // HTML.
            val html = HtmlTransferCache.cachedHtml
            if (!html.isNullOrBlank()) {
                ToastComponent.showSuccess("验证成功，正在重新提交 AI 分析...")
                viewModel?.submitRealHtml(html)
            } else {
                ToastComponent.showError("未能获取到验证后的网页数据")
            }
            // 清理缓存
            HtmlTransferCache.cachedHtml = null
        }
    }

    @Composable
    override fun ContentComposable() {
        // 创建ViewModel
        val vm = viewModel<RuleEditViewModel>(factory = RuleEditViewModelFactory(domain))
        // This view model is scoped to the activity, with the same class and default key as the
        // ViewModelProvider lookup in initViews, so both resolve to one instance.
        viewModel = vm
        
        RuleEditScreen(
            title = domain,
            onBackClick = { finish() },
            onSaveSuccess = { setOkResultAndFinish() },
            viewModel = vm
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 监听导航事件
        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and starts again on each return to
            // STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // If composition has not assigned the view model yet, the same activity-scoped
                // instance is obtained from the provider here.
                val vm = viewModel ?: ViewModelProvider(
                    this@EditRuleActivity,
                    RuleEditViewModelFactory(domain)
                )[RuleEditViewModel::class.java].also { viewModel = it }
                vm.navigationEvents.collect { event ->
                    when (event) {
                        is RuleEditViewModel.NavigationEvent.OpenWebViewVerification -> {
                            val intent = Intent(this@EditRuleActivity, AgentWebActivity2::class.java).apply {
                                putExtra("url", event.targetUrl)
                                putExtra("title", "搜索验证")
                                putExtra("isEditRule", true)
                            }
                            // The verification page's result is delivered to the resultLauncher
                            // callback registered above.
                            resultLauncher.launch(intent)
                        }
                        else -> {
                            // 其他事件不处理
                        }
                    }
                }
            }
        }
    }

    override fun afterCreate() {
    }
}
