/*
 * Builds the Compose screen for editing a crawl rule: a basic-info card and two section cards, one
 * for search results and one for video detail, each switchable between raw JSON editing and AI
 * generation from a target URL. All rule data lives in RuleEditViewModel's state, which the screen
 * reads through collectAsState. Every edit, save, delete, import and help request goes back to the
 * view model as a RuleEditEvent through handleEvent. Screen-local state covers only the overflow
 * menu, clipboard text awaiting confirmation and the AI confirmation dialog. An AI generation
 * request must pass a login and score check and then a confirmation dialog before its event
 * reaches the view model.
 */
package info.zalbebex.pro.ui.compose

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.cache.UserCache

/**
 * Renders one help entry: the field name in quotes in the primary colour, a small tag with the
 * requirement text, and the description below it. The tag text uses the error colour only when
 * require is exactly "必须"; any other value is grey.
 */
@Composable
fun HelpFieldItem(fieldName: String, require: String, desc: String) {
    // 当前是否为暗黑模式
    val isDark = info.zalbebex.pro.util.cache.ThemeCache.isDarkMode()

    // The 6 dp vertical padding keeps consecutive entries apart when several are stacked.
    Column(modifier = Modifier.padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "\"$fieldName\"",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.width(8.dp))

            // 标签判断
            Text(
                text = "($require)",
                color = if (require == "必须") MaterialTheme.colorScheme.error else Color.Gray,
                fontSize = 11.sp,
                modifier = Modifier
                    .background(
                        color = if (isDark) {
                            // The tag background follows the dark-mode flag read at the top,
                            // darker in dark mode and light otherwise, so the tag stays visible on
                            // either surface.
                            Color(0xFF333333)
                        } else {
                            Color(0xFFEEEEEE)
                        },
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp)
            )
        }

        Spacer(Modifier.height(2.dp))
        // The description colour switches on the same dark-mode flag as the tag.
        Text(
            text = desc,
            color = if (isDark) Color(0xFFCCCCCC) else Color(0xFF555555),
            fontSize = 13.sp
        )
    }
}

/**
 * Hosts the whole rule editor. When title is null, the app bar shows an empty title and no delete
 * button. The save button is disabled once uiState.isSaved is true, so Save cannot be sent again
 * after a successful save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RuleEditScreen(
    title: String? = null,
    onBackClick: () -> Unit,
    onSaveSuccess: () -> Unit,
    viewModel: info.zalbebex.pro.ui.compose.RuleEditViewModel
) {
    // 观察各种 State
    val uiState by viewModel.state.collectAsState()
    // The dark-mode flag is read once from ThemeCache and handed to every card, so they all use
    // the same value within one composition.
    val isDark = info.zalbebex.pro.util.cache.ThemeCache.isDarkMode()
    // The clipboard is read when the import menu item is clicked, and the same manager is passed
    // into RuleEditMenuItems.
    val clipboard = androidx.compose.ui.platform.LocalClipboardManager.current
    // The menu state is kept as a MutableState object so the same instance can be handed to
    // RuleEditMenuItems. showMenu below reads and writes that same state.
    val menuState = remember { mutableStateOf(false) }
    var showMenu by menuState
    // Holds clipboard text waiting for the user to confirm an import. A non-null value shows the
    // confirmation dialog at the bottom of the screen, and null hides it.
    var errorMessage by remember { mutableStateOf<String?>(null) }


    // 1. 监听保存结果
    LaunchedEffect(uiState.isSaved) {
        // The effect is keyed on isSaved, so onSaveSuccess runs once each time it turns true. It
        // does not run on every recomposition.
        if (uiState.isSaved) onSaveSuccess()
    }

    // This context is used to start LoginActivity or TaskActivity from the AI click handler.
    val context = LocalContext.current

    // 状态定义
    var pendingEventForAi by remember { mutableStateOf<RuleEditEvent?>(null) }
    // The AI dialog appears only when this flag is true and pendingEventForAi is non-null.
    var showAiDialog by remember { mutableStateOf(false) }

    // AI 点击逻辑
    val handleAiGenerateClick: (RuleEditEvent) -> Unit = { event ->
        val user = UserCache.loadCurrentUser()
        when {
            // With no logged-in user, this branch warns, opens the login screen and leaves the
            // dialog closed, so nothing is generated.
            user == null -> {
                ToastComponent.showWarn("请先登录")
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
            // Score gate: a user with 999 points is warned and sent to TaskActivity, while 1000 or
            // more falls through to the else branch and sees the confirmation dialog.
            user.score < 1000 -> {
                ToastComponent.showWarn("积分不足 1000，请先获取积分!")
                context.startActivity(Intent(context, TaskActivity::class.java))
            }
            else -> {
                // 记录当前是为哪个视图编辑，并弹出对话框
                pendingEventForAi = event
                // The event is not sent yet; it waits in pendingEventForAi until the user
                // confirms.
                showAiDialog = true
            }
        }
    }
    // The effect is keyed on the error value, so a new error message cancels the running delay and
    // starts a fresh 5-second timer. A null error does nothing.
    LaunchedEffect(uiState.error) {
        if (uiState.error != null) {
            // 延时后自动消失
            kotlinx.coroutines.delay(5000)
            // Clearing goes through the view model, and the banner below hides once uiState.error
            // becomes null.
            viewModel.handleEvent(RuleEditEvent.ClearError)
        }
    }

    // The dialogs sit inside the Scaffold content lambda after the list, except the clipboard
    // confirmation, which is placed outside the Scaffold.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title ?: "") },
                navigationIcon = { IconButton(onClick = onBackClick) { Text("<") } },
                actions = {
                    if (title != null) {
                        // Delete is sent directly, with no confirmation dialog.
                        TextButton(onClick = { viewModel.handleEvent(RuleEditEvent.Delete) }) { Text("删除") }
                    }
                    Box {
                        IconButton(onClick = { showMenu = true }) { Text("⋮") }
                        // Dismissing the menu resets showMenu, the same state that
                        // RuleEditMenuItems receives.
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            // Copies the clipboard text into errorMessage. If the clipboard holds
                            // no text, the value stays null and no dialog opens.
                            DropdownMenuItem(
                                text = { Text("从剪贴板导入") },
                                onClick = {
                                    showMenu = false
                                    errorMessage = clipboard.getText()?.text
                                }
                            )
                            // Import through the dialog, and copy the rule as JSON.
                            RuleEditMenuItems(viewModel, menuState, clipboard)
                        }
                    }
                    TextButton(onClick = { viewModel.handleEvent(RuleEditEvent.Save) }, enabled = !uiState.isSaved) { Text("保存") }
                }
            )
        },
        containerColor = MyTheme.colors.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        // The list holds three cards in order (basic info, search section, detail section), spaced
        // 16 dp apart with 16 dp content padding.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            //  基础信息卡片
            item {
                // The basic info card takes the view model directly and sends its own update
                // events.
                BasicInfoCard(uiState, viewModel, isDark)
            }
            // 模块 1: 搜索结果
            item {
                // The search section reads isGenerating, while the detail section below reads
                // isDetailGenerating, so each generate button shows only its own progress.
                RuleSectionCard(
                    title = "搜索结果爬取",
                    mode = uiState.searchEditMode,
                    jsonContent = uiState.searchJson,
                    targetUrl = uiState.searchTargetUrl,
                    helpText = "如 https://m.keke.tv/search?wd=海贼王",
                    isGenerating = uiState.isGenerating,
                    isDark = isDark,
                    onModeChange = { viewModel.handleEvent(RuleEditEvent.ChangeSearchMode(it)) },
                    onJsonChange = { viewModel.handleEvent(RuleEditEvent.UpdateSearchJson(it)) },
                    onTargetUrlChange = { viewModel.handleEvent(RuleEditEvent.UpdateSearchTargetUrl(it)) },
                    onGenerate = { handleAiGenerateClick(RuleEditEvent.GenerateSearchRule) },
                    onHelpClick = { viewModel.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.SEARCH)) }
                )
            }

            // 模块 2: 视频详情
            item {
                // No helpText is passed here, so the detail card falls back to RuleSectionCard's
                // default placeholder.
                RuleSectionCard(
                    title = "视频详情爬取",
                    mode = uiState.detailEditMode,
                    jsonContent = uiState.detailJson,
                    targetUrl = uiState.detailTargetUrl,
                    isGenerating = uiState.isDetailGenerating,
                    isDark = isDark,
                    onModeChange = { viewModel.handleEvent(RuleEditEvent.ChangeDetailMode(it)) },
                    onJsonChange = { viewModel.handleEvent(RuleEditEvent.UpdateDetailJson(it)) },
                    onTargetUrlChange = { viewModel.handleEvent(RuleEditEvent.UpdateDetailTargetUrl(it)) },
                    onGenerate = { handleAiGenerateClick(RuleEditEvent.GenerateDetailRule) },
                    onHelpClick = { viewModel.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.DETAIL)) }
                )
            }
        }
            // This is declared after the LazyColumn in the same Box, so the error banner draws on
            // top of the list, aligned to the top centre.
            AnimatedVisibility(
                visible = uiState.error != null,
                modifier = Modifier
                    .align(Alignment.TopCenter) // 定位在顶部居中
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp), // 留出边距
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                (uiState.error?.run {
                    // The text is built only while error is non-null, through run on the nullable
                    // value.
                    Text(
                        text = this,
                        color =  Color.Red ,
                    )
                })
            }
        }

        // 对话框部分
        if (uiState.showImportDialog) {
            // Because this remember sits inside the if block, the typed text is discarded when the
            // dialog leaves composition, so each opening starts empty.
            var importText by remember { mutableStateOf("") }
            // Confirm sends ImportFromJson with the typed text. This button does not send
            // ShowImportDialog(false), so closing the dialog afterwards depends on how the view
            // model updates showImportDialog.
            AlertDialog(
                onDismissRequest = { viewModel.handleEvent(RuleEditEvent.ShowImportDialog(false)) },
                confirmButton = {
                    TextButton(onClick = { viewModel.handleEvent(RuleEditEvent.ImportFromJson(importText)) }) { Text("导入") }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.handleEvent(RuleEditEvent.ShowImportDialog(false)) }) { Text("取消") }
                },
                title = { Text("导入规则") },
                text = {
                    OutlinedTextField(
                        value = importText,
                        onValueChange = { importText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            )
        }

        // Any helpDialogField other than NONE opens this dialog, and both dismissing and confirming
        // send ShowHelpDialog(NONE).
        if (uiState.helpDialogField != HelpType.NONE) {
            // The title and body come straight from the HelpType entry's title and content.
            AlertDialog(
                onDismissRequest = { viewModel.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.NONE)) },
                confirmButton = { TextButton(onClick = { viewModel.handleEvent(RuleEditEvent.ShowHelpDialog(HelpType.NONE)) }) { Text("确定") } },
                title = { Text(uiState.helpDialogField.title) },
                text = { Text(uiState.helpDialogField.content) }
            )
        }

        // pendingEventForAi is not cleared after confirm or cancel. It is replaced on the next AI
        // click, and after that the flag alone decides whether the dialog shows.
        if (showAiDialog && pendingEventForAi != null) {
            // Confirm closes the dialog first and then sends the pending event to the view model.
            AlertDialog(
                onDismissRequest = { showAiDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showAiDialog = false
                        pendingEventForAi?.let { viewModel.handleEvent(it) }
                    }) { Text("确定") }
                },
                dismissButton = { TextButton(onClick = { showAiDialog = false }) { Text("取消") } },
                title = { Text("AI智能生成") },
                text = {
                    val target = when (pendingEventForAi) {
                        // Any event other than the search rule is labelled as the detail rule.
                        RuleEditEvent.GenerateSearchRule -> "搜索结果"
                        else -> "视频详情"
                    }
                    Text("将使用 AI 生成${target}规则，是否继续？")
                }
            )
        }
    }

    // Confirm sends the held clipboard text as an ImportFromJson event and then sets errorMessage
    // to null, which closes this dialog. Cancel and outside taps only clear the text.
    if (errorMessage != null) {
        AlertDialog(
            onDismissRequest = { errorMessage = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.handleEvent(RuleEditEvent.ImportFromJson(errorMessage ?: ""))
                    errorMessage = null
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { errorMessage = null }) { Text("取消") } },
            title = { Text("提示") },
            text = { Text("是否导入剪贴板中的规则？") }
        )
    }


}

/**
 * A section editor card. The header holds the title, a help button and a two-segment mode switch,
 * and the body shows either a JSON text field or a target URL field with a generate button, chosen
 * by mode. The card keeps no state; every change leaves through the callbacks.
 */
@Composable
fun RuleSectionCard(
    title: String,
    mode: SectionEditMode,
    jsonContent: String,
    targetUrl: String,
    helpText: String? = "如 https://m.keke.tv/detail/123",
    isGenerating: Boolean,
    isDark: Boolean,
    onModeChange: (SectionEditMode) -> Unit,
    onJsonChange: (String) -> Unit,
    onTargetUrlChange: (String) -> Unit,
    onGenerate: () -> Unit,
    onHelpClick: () -> Unit
) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = MyTheme.colors.onSurface)
                IconButton(onClick = onHelpClick, modifier = Modifier.size(32.dp).padding(start = 4.dp)) { Text("?") }
                // The weighted spacer pushes the mode switch to the far right of the header row.
                Spacer(Modifier.weight(1f))

                // Mode Switcher
                Row(
                    modifier = Modifier.background(
                        if (isDark) Color(0xFF2A2A3A) else Color(0xFFF5F5F5),
                        RoundedCornerShape(8.dp)
                    ).padding(2.dp)
                ) {
                    // Each segment marks itself selected by comparing mode, which gives it the
                    // primary background and white text. A click only reports the new mode, so the
                    // highlight moves only after the parent passes the new mode back in.
                    Text(
                        "JSON",
                        modifier = Modifier.background(if (mode == SectionEditMode.JSON) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(6.dp))
                            .clickable { onModeChange(SectionEditMode.JSON) }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        fontSize = 12.sp, color = if (mode == SectionEditMode.JSON) Color.White else Color.Gray
                    )
                    Text(
                        "AI智能",
                        modifier = Modifier.background(if (mode == SectionEditMode.AI_GENERATE) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(6.dp))
                            .clickable { onModeChange(SectionEditMode.AI_GENERATE) }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        fontSize = 12.sp, color = if (mode == SectionEditMode.AI_GENERATE) Color.White else Color.Gray
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Any mode other than JSON shows the AI inputs.
            if (mode == SectionEditMode.JSON) {

                // The field has a fixed height of 250 dp, so long JSON scrolls inside it.
                OutlinedTextField(
                    value = jsonContent,
                    onValueChange = onJsonChange,
                    modifier = Modifier.fillMaxWidth().height(250.dp),
                    textStyle = LocalTextStyle.current.copy(
                        color = if (isDark) Color(0xFFCCCCCC) else Color(0xFF333333),
                        fontSize = 13.sp
                    ),
                )
            } else {
                // The placeholder shows helpText, or an empty string when helpText is null.
                OutlinedTextField(
                    value = targetUrl,
                    onValueChange = onTargetUrlChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("目标网址") },
                    placeholder = { Text(helpText?:"") },
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // The button is enabled only when nothing is generating and the URL has
                // non-whitespace text. For example, "   " leaves it disabled, as does any URL
                // while isGenerating is true.
                Button(
                    onClick = onGenerate,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isGenerating && targetUrl.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
                ) {
                    // The label switches to the in-progress text while isGenerating is true.
                    Text(if (isGenerating) "生成中..." else "生成")
                }
            }
        }
    }
}

/**
 * Edits the basic rule fields: site name, domain, search URL template and site type. Each field
 * reads from uiState and sends its matching Update event, so the text shown is whatever the view
 * model stores after handling that event.
 */
@Composable
fun BasicInfoCard(uiState: RuleEditState, viewModel: RuleEditViewModel, isDark: Boolean) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MyTheme.colors.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("基础信息", fontWeight = FontWeight.Bold, fontSize = 16.sp, color = MyTheme.colors.onSurface)
            Spacer(Modifier.height(16.dp))

            // 1. 站点名称
            OutlinedTextField(
                value = uiState.siteName,
                onValueChange = { viewModel.handleEvent(RuleEditEvent.UpdateSiteName(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("站点名称") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))

            // 2. 域名
            OutlinedTextField(
                value = uiState.domain,
                onValueChange = { viewModel.handleEvent(RuleEditEvent.UpdateDomain(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("域名") },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))

            // 3. 搜索链接模板
            OutlinedTextField(
                value = uiState.searchUrlTemplate,
                onValueChange = { viewModel.handleEvent(RuleEditEvent.UpdateSearchUrlTemplate(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("搜索链接模板") },
                placeholder = { Text("如 https://www.example.com/search?q=") }
            )

            Spacer(Modifier.height(12.dp))

            Text("网站类型", color = MyTheme.colors.onSurface, fontSize = 14.sp)
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Site type is stored as an integer, with 0, 1 and 2 mapped to the three chips. A
                // value outside these leaves no chip selected, and a click sends that chip's
                // number.
                listOf(0 to "视频", 1 to "漫画", 2 to "其他").forEach { (value, label) ->
                    FilterChip(
                        selected = uiState.siteType == value,
                        onClick = { viewModel.handleEvent(RuleEditEvent.UpdateSiteType(value)) },
                        label = { Text(label) }
                    )
                }
            }
        }
    }
}
