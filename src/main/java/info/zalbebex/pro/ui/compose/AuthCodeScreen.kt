/*
 * Shows the authorization codes held in AuthCodeViewModel's uiState as a one-column staggered grid
 * of cards. The bottom button creates codes only after two dialogs in a row, and each card's reset
 * action opens its own confirmation dialog. The cards only change local dialog state or copy a
 * code, so model.createCode and model.resetCode are called only from a dialog's confirm button.
 * One-shot events from the view model are sent to the host through onShowLoading and
 * onDismissLoading, and the host draws the loading dialog itself. AuthCodeItemCard builds each
 * card and picks its colors, badge, date field and buttons from isUsed().
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.mvp.model.entity.AuthCode
import info.zalbebex.pro.ui.compose.base.ListType
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.base.normalizeDate
import info.zalbebex.pro.ui.theme.MyTheme
import unnamed.AuthCodeEvent
import unnamed.AuthCodeViewModel

/**
 * 授权码管理主界面（Compose 版）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthCodeScreen(
    onBack: () -> Unit,
    onShowLoading: (String) -> Unit,
    onDismissLoading: () -> Unit,
    model: AuthCodeViewModel = viewModel(),
) {
    // With Unit as its key, the effect starts once when the screen enters composition and is
    // cancelled when it leaves. collect suspends for that whole time, so events are handled only
    // while the screen is shown. Because the key never changes, the effect keeps the onShowLoading
    // and onDismissLoading lambdas captured in the first composition, even if the caller later
    // passes new ones.
    LaunchedEffect(Unit) {
        // Each event type maps to exactly one host callback, and the message text of
        // ShowLoadingDialog is passed through unchanged.
        model.events.collect { event ->
            when (event) {
                is AuthCodeEvent.ShowLoadingDialog -> onShowLoading(event.message)
                is AuthCodeEvent.DismissLoadingDialog -> onDismissLoading()
            }
        }
    }
    // The context is read here, during composition, because CompositionLocals can't be read inside
    // a click handler. The copy lambda captures this value for later use.
    val context = LocalContext.current
    // collectAsState recomposes the screen every time uiState emits. The grid's items, its
    // loading, refreshing and error flags, and the cards all read from this one snapshot.
    val state by model.uiState.collectAsState()

    // Generation takes two confirmations. genDialog only opens batchDialog, and only batchDialog's
    // confirm button calls model.createCode.
    var genDialog by remember { mutableStateOf(false) }
    // Only the genDialog confirm button sets this flag to true, so the batch dialog can't be
    // reached without passing through the first dialog.
    var batchDialog by remember { mutableStateOf(false) }
    // Null means no reset dialog is showing. A non-null value both opens the dialog and holds the
    // code to reset, so the dialog can't point at a different card. For example, tapping reset on
    // the card for "ABC" stores "ABC", and confirming calls resetCode("ABC").
    var pendingResetCode by remember { mutableStateOf<String?>(null) }

    // The Scaffold passes innerPadding for the top and bottom bars. The Box applies it so the
    // first and last cards aren't hidden under the bars.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("授权码") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Rounded.ArrowBack, contentDescription = "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MyTheme.colors.topBarBackground),
            )
        },
        bottomBar = {
            Surface(
                color = MyTheme.colors.bottomBarBackground,
                shadowElevation = 10.dp,
            ) {
                // This click only opens the first confirmation dialog, and no request is made
                // until the second dialog is confirmed.
                Button(
                    onClick = { genDialog = true },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                ) { Text("自动生成") }
            }
        },
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            // The server sends all codes at once, so there is no load-more.
            SmartLazyGrid(
                items = state.codes,
                listType = ListType.STAGGERED_GRID,
                isLoading = state.isLoading,
                isRefreshing = state.isRefreshing,
                isError = state.isError,
                hasMore = false,
                onRefresh = { model.loadData(true) },
                columns = StaggeredGridCells.Fixed(1),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                itemContent = { _, authCode ->
                    AuthCodeItemCard(
                        authCode = authCode,
                        onCopy = { AuthCodeProvider.copy(context, authCode) },
                        onResetClick = { pendingResetCode = authCode.code },
                    )
                },
            )
        }
    }

    // 自动生成确认，确认后进入批量生成确认
    if (genDialog) {
        // The confirm handler closes this dialog and opens the batch dialog in the same click.
        // After the next recomposition only the second dialog is on screen, and cancelling it ends
        // the flow with nothing created.
        AlertDialog(
            onDismissRequest = { genDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    genDialog = false
                    batchDialog = true
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { genDialog = false }) { Text("取消") } },
            title = { Text("提示") },
            text = { Text("确定生成授权码吗?") },
        )
    }
    // 批量生成确认
    if (batchDialog) {
        // The flag is cleared before createCode runs, so the dialog closes whatever the call
        // does next. The count of 5 in the text is not passed to createCode here.
        AlertDialog(
            onDismissRequest = { batchDialog = false },
            confirmButton = {
                Button(onClick = {
                    batchDialog = false
                    model.createCode()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { batchDialog = false }) { Text("取消") } },
            title = { Text("提示") },
            text = { Text("确定生成授权码吗，这将会生成5条?") },
        )
    }
    // 重置确认
    pendingResetCode?.let { code ->
        AlertDialog(
            onDismissRequest = { pendingResetCode = null },
            confirmButton = {
                Button(
                    onClick = {
                        pendingResetCode = null
                        model.resetCode(code)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { pendingResetCode = null }) { Text("取消") } },
            title = { Text("重置提示") },
            text = { Text("刚生成的授权码，是否要开启使用时间？") },
        )
    }
}

/** 单条授权码卡片。 */
@Composable
fun AuthCodeItemCard(
    authCode: AuthCode,
    onCopy: () -> Unit,
    onResetClick: () -> Unit,
) {
    // The used flag is computed once and drives every styling and button choice below, so each
    // card takes one of exactly two looks.
    val used = authCode.isUsed()
    val containerColor = if (used) MyTheme.colors.usedCardBackground else MyTheme.colors.cardBackground
    // Unused cards get a fixed light-green badge with dark-green content instead of theme colors,
    // while used cards take both badge colors from the theme.
    val badgeBg = if (used) MyTheme.colors.usedBadgeBackground else Color(0xFFE8F5E9)
    val badgeContent = if (used) Color.White else Color(0xFF2E7D32)
    val badgeIcon = if (used) Icons.Rounded.Lock else Icons.Rounded.Star

    // Used cards have zero elevation, so they sit flat, while unused cards are raised by 2dp.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (used) 0.dp else 2.dp),
    ) {
        // The Column paints containerColor again inside the card and adds the 16dp inner padding
        // that every row below shares.
        Column(
            modifier = Modifier
                .background(containerColor)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) gives the title all width the badge doesn't need, which pushes the
                // badge to the end of the row.
                Text(
                    text = if (used) "已使用凭证" else "✨ 专属登录凭证",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.weight(1f),
                )
                // The badge row is clipped to a circle before its background is drawn, so the
                // colored pill follows the rounded shape.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(badgeBg)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(
                        imageVector = badgeIcon,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = badgeContent,
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = if (used) "不可用" else "待使用",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = badgeContent,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The code panel uses the card's own color at 60% alpha over the same color, so it
            // shows only as a slightly different tone. It follows the card's used or unused color.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = containerColor.copy(alpha = 0.6f),
            ) {
                // The full code string is shown as-is, in a larger bold font than the other text.
                Text(
                    text = authCode.code,
                    modifier = Modifier.padding(16.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // This column takes the spare width, so the buttons stay at the end of the row and
                // are aligned to its bottom edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = if (used) "使用时间" else "创建于",
                        fontSize = 11.sp,
                        color = MyTheme.colors.cardText,
                    )
                    // The date field depends on the card state: loginTime for used cards and
                    // createTime for unused ones. Both go through normalizeDate before display.
                    Text(
                        text = normalizeDate(if (used) authCode.loginTime else authCode.createTime),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        color = MyTheme.colors.cardText,
                    )
                }
                // Used cards show one tonal reset button in error colors and no copy button.
                // Unused cards show a plain reset button followed by a copy button. Both reset
                // buttons call the same onResetClick, so they lead to the same confirmation
                // dialog.
                if (used) {
                    FilledTonalButton(
                        onClick = onResetClick,
                        modifier = Modifier.height(36.dp),
                        colors = ButtonDefaults.filledTonalButtonColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                            contentColor = MaterialTheme.colorScheme.onErrorContainer,
                        ),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp),
                    ) { Text("重置") }
                } else {
                    TextButton(
                        onClick = onResetClick,
                        modifier = Modifier.height(36.dp),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 8.dp),
                    ) { Text("重置") }
                    // This 8dp gap keeps the reset and copy buttons apart on unused cards.
                    Spacer(modifier = Modifier.width(8.dp))
                    // On this screen onCopy calls AuthCodeProvider.copy with the captured context
                    // and the whole AuthCode, not just the code string.
                    Button(
                        onClick = onCopy,
                        modifier = Modifier.height(36.dp),
                        shape = CircleShape,
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 20.dp),
                    ) { Text("复制") }
                }
            }
        }
    }
}
