/*
 * Shows the configured items as a grid of tappable cards and sends each tap to an external app, an
 * in-app screen, a web page or one of two dialogs. CouponScreen collects the view model's state
 * into the grid, and each card tap goes through handleItemClick. That function checks the item's
 * error text and member level, then picks a target from the item's type string. Two targets don't
 * navigate directly; they set state flags in CouponScreen, which then shows AlipayDialog or
 * QqInputDialog. getMineItemIconRes picks each card's icon from the same type string and falls
 * back to one default icon.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.R
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.mvp.model.entity.ImageData
import info.zalbebex.pro.mvp.model.entity.MineItemType
import info.zalbebex.pro.ui.activity.ShortTvActivity
import info.zalbebex.pro.ui.activity.ShortVideoHomeActivity
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.compose.base.SmartLazyGrid
import info.zalbebex.pro.ui.compose.base.noRippleClickable
import info.zalbebex.pro.ui.compose.viewmodel.CouponViewModel
import info.zalbebex.pro.ui.fragment.PreviewImageFragment
import info.zalbebex.pro.tools.ToolType
import info.zalbebex.pro.tools.activity.CreatePicActivity
import info.zalbebex.pro.tools.activity.CreatePicTwoActivity
import info.zalbebex.pro.tools.activity.ManZhanActivity
import info.zalbebex.pro.tools.activity.RandomTextActivity
import info.zalbebex.pro.tools.activity.RandomVIdeoActivity
import info.zalbebex.pro.ui.fragment.ShowImageFragment
import info.zalbebex.pro.ui.theme.MyTheme
import info.zalbebex.pro.ui.wallpaper.WallpaperActivity
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.WxUtils
import info.zalbebex.pro.util.cache.UserCache

@Composable
fun CouponScreen(viewModel: CouponViewModel = viewModel()) {
    // The grid recomposes on every emitted state, so items, refresh and load-more flags all come
    // from this single snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Fragment dialogs and activity launches below need a FragmentActivity, and this safe cast
    // yields null for any other kind of context.
    val activity = context as? FragmentActivity
    // The two dialog flags are screen-level state because the dialogs are drawn outside the
    // Scaffold, not inside the card that triggered them.
    var showAlipayDialog by remember { mutableStateOf(false) }
    var showQqDialog by remember { mutableStateOf(false) }
    // The tapped item is kept here because the QQ dialog's confirm runs later, after the card's
    // click lambda has already returned, and it still needs that item's URL.
    var selectedItem by remember { mutableStateOf<AppConfig.MineItem?>(null) }

    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The column count follows the current screen width; for example, 411dp gives 2 columns and
    // 800dp gives 3, with 600dp as the first width that switches to 3.
    val columns = if (screenWidthDp >= 600) 3 else 2

    Scaffold(
        topBar = {
            val topBarActivity = LocalContext.current as? Activity
            FloatingTopBar(
                title = "领取优惠券",
                icon = Icons.Rounded.CardGiftcard,
                onBackClick = { topBarActivity?.finish() }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
        ) {
            // When the grid asks for more, it calls loadData(true), and hasMore is the inverse of
            // the state's noMoreData flag.
            SmartLazyGrid(
                items = uiState.items,
                isRefreshing = uiState.isRefreshing,
                isLoadingMore = uiState.isLoadingMore,
                isError = false,
                hasMore = !uiState.noMoreData,
                showEmpty = false,
                onLoadMore = { viewModel.loadData(true) },
                onRefresh = null,
                columns = StaggeredGridCells.Fixed(columns),
                contentPadding = PaddingValues(15.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                itemContent = { _, item ->
                    MineItemCard(item = item) {
                        // handleItemClick performs at most one action per tap; the two callbacks
                        // only flip flags here, and the matching dialog appears on the next
                        // recomposition.
                        handleItemClick(
                            item = item,
                            activity = activity!!,
                            onShowAlipay = { showAlipayDialog = true },
                            onShowQqInput = {
                                selectedItem = item
                                showQqDialog = true
                            }
                        )
                    }
                }
            )
        }
    }

    // Every button callback clears the flag before acting, so the dialog leaves composition
    // whichever option is chosen.
    if (showAlipayDialog) {
        AlipayDialog(
            onDismiss = { showAlipayDialog = false },
            onOpenAlipay = {
                showAlipayDialog = false
                try {
                    // The launch intent is looked up by hard-coded package name; any exception
                    // thrown while starting it is caught and turned into a toast asking the user
                    // to install the app.
                    val intent = context.packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone")
                    context.startActivity(intent)
                } catch (e: Exception) {
                    ToastComponent.showInfo("请先下载支付宝客户端")
                }
            },
            onGetQrCode = {
                showAlipayDialog = false
                val imageData = ImageData()
                imageData.setUrl("http://images.example/red_code.jpg")
                PreviewImageFragment.newInstance(imageData).showIn(activity)
            }
        )
    }

    if (showQqDialog) {
        // On confirm, the stored item's URL has its literal "$key" text replaced by the typed
        // number; for example, "…?id=$key" with "12345" becomes "…?id=12345". If no item was
        // stored, the URL passed on is null.
        QqInputDialog(
            onDismiss = { showQqDialog = false },
            onConfirm = { qq ->
                showQqDialog = false
                // the item url carries a "$key" placeholder for the QQ number
                val url = selectedItem?.getUrl()?.replace("\$key", qq)
                ShowImageFragment.newInstance(url).showDialog(activity)
            }
        )
    }
}

@Composable
fun MineItemCard(item: AppConfig.MineItem, onClick: () -> Unit) {
    val cardShape = RoundedCornerShape(10.dp)
    // The card background is the theme's primary colour at 12% alpha, so it tints with the theme
    // rather than using a fixed colour.
    val cardColor = MyTheme.colors.primary.copy(alpha = 0.12f)
    // The icon depends on both type and title, because one type maps to two different icons
    // depending on the title.
    val iconRes = getMineItemIconRes(item.getType(), item.getTitle())

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(color = cardColor)
            .padding(horizontal = 4.dp, vertical = 10.dp)
            .noRippleClickable(onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title doubles as the accessibility description; a null title just leaves the image
        // without one.
        Image(
            painter = painterResource(iconRes),
            contentDescription = item.getTitle(),
            modifier = Modifier.size(28.dp),
            contentScale = ContentScale.Fit
        )

        Spacer(modifier = Modifier.height(6.dp))

        // Long titles are cut to one line with an ellipsis, and a null title shows the fallback
        // text instead.
        Text(
            text = item.getTitle() ?: "未知",
            color = MyTheme.colors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
fun AlipayDialog(
    onDismiss: () -> Unit,
    onOpenAlipay: () -> Unit,
    onGetQrCode: () -> Unit
) {
    // The confirm slot holds the QR-code option and the dismiss slot opens the app; tapping
    // outside only calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onGetQrCode) {
                Text("二维码")
            }
        },
        dismissButton = {
            TextButton(onClick = onOpenAlipay) {
                Text("打开支付宝")
            }
        },
        title = {
            Text("支付宝红包")
        },
        text = {
            Text("打开支付宝领取红包，或获取二维码扫码领取")
        }
    )
}

@Composable
fun QqInputDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // The input lives inside the dialog's composition, so it starts empty each time the dialog is
    // opened again after showQqDialog went false.
    var qqInput by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (qqInput.isEmpty()) {
                        ToastComponent.showInfo("请输入QQ号")
                        return@Button
                    }
                    val userInfo = UserCache.loadCurrentUser()
                    if (userInfo == null) {
                        ToastComponent.showInfo("请先登录账号~")
                        return@Button
                    }
                    if (userInfo.getScore() < 100) {
                        ToastComponent.showInfo("您的积分不足100，请赚点积分在来吧~")
                        return@Button
                    }
                    onConfirm(qqInput)
                },
                colors = ButtonDefaults.buttonColors(containerColor = MyTheme.colors.primary)
            ) {
                Text("确定")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        },
        title = {
            Text("输入QQ号")
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("每次将消耗100积分，生成成功后请及时下载保存!", fontSize = 14.sp)
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = qqInput,
                    onValueChange = { qqInput = it },
                    label = { Text("QQ号") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        }
    )
}

/**
 * Maps an item's type name, plus its title for one type, to a drawable id, and never throws to the
 * caller.
 */
fun getMineItemIconRes(type: String?, title: String?): Int {
    return try {
        // A null type fails at the !! and an unknown name makes valueOf throw
        // IllegalArgumentException; both land in the catch and get the default icon.
        when (MineItemType.valueOf(type!!)) {
            MineItemType.tv_live, MineItemType.video -> R.drawable.icon_tv_live
            MineItemType.imeituan, MineItemType.imeituan_eat -> R.drawable.icon_meituan
            MineItemType.ele -> R.drawable.icon_ele
            MineItemType.tb -> R.drawable.icon_tb
            MineItemType.jd -> R.drawable.icon_jd
            MineItemType.pdd -> R.drawable.icon_pdd
            MineItemType.wx -> R.drawable.wx
            MineItemType.image -> R.drawable.tupian
            // For example, a title containing "搜番" gives the search_anime icon, while any other or
            // null title gives icon_remove_mark.
            MineItemType.wxapp -> if (title != null && title.contains("搜番")) {
                R.drawable.search_anime
            } else {
                R.drawable.icon_remove_mark
            }
            MineItemType.wallpaper -> R.drawable.shipin_
            else -> R.drawable.zfub
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // This is the same default icon the when's else branch uses, so failed lookups look like
        // unlisted types.
        R.drawable.zfub
    }
}

/**
 * Decides what a card tap does. It blocks items that carry error text, then enforces member level,
 * then dispatches on the type string. Any type without its own branch opens the item URL in the
 * web screen.
 */
fun handleItemClick(
    item: AppConfig.MineItem,
    activity: FragmentActivity,
    onShowAlipay: () -> Unit,
    onShowQqInput: () -> Unit
) {
    // The item's own error text takes priority over all checks and actions, so a disabled item
    // never reaches the member checks.
    if (EmptyUtil.isNotEmpty(item.getError())) {
        ToastComponent.showInfo(item.getError())
        return
    }

    val userInfo = UserCache.loadCurrentUser()

    // A vip value of 1 needs a logged-in user with active membership, and a value of 2 also needs
    // lifetime membership, checked first. A value of 0 or less skips both checks.
    if (item.getVip() > 0) {
        if (item.getVip() == 2 && !UserCache.isLifetimeVip()) {
            ToastComponent.showInfo("抱歉, 该功能仅限永久会员使用~")
            return
        }
        if (userInfo == null || !UserCache.isVipActive()) {
            ToastComponent.showInfo("该功能需激活会员后使用~")
            return
        }
    }

    // This shared fallback is used by the try/catch branches when an app launch fails and by the
    // final line for unmatched types.
    val runDefaultWeb: () -> Unit = {
        val intent = Intent(activity, AgentWebActivity2::class.java)
        intent.putExtra("url", item.getUrl())
        intent.putExtra("title", item.getTitle())
        activity.startActivity(intent)
    }

    // Every branch returns, so runDefaultWeb at the end runs only for the empty else. "tv_live"
    // returns without any action.
    when (item.getType()) {
        "tv_live" -> return

        "tb" -> {
            // The intent names an explicit browser activity in the target app; if that app or
            // activity is missing, the start throws and the web page opens instead.
            try {
                val intent = Intent("android.intent.action.VIEW", Uri.parse(item.getUrl()))
                intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                runDefaultWeb()
            }
            return
        }

        "imeituan", "imeituan_eat", "jd", "ele", "pdd" -> {
            try {
                // These branches launch the item's scheme, but the web fallback opens its URL, so
                // both fields should point to the same content.
                val intent = Intent("android.intent.action.VIEW", Uri.parse(item.getScheme()))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                runDefaultWeb()
            }
            return
        }

        "wxapp" -> {
            // The URL and scheme are passed straight to the WeChat helper, with no installed-app
            // check and no web fallback in this branch.
            WxUtils.getInstance().launchMiniProgram(item.getUrl(), item.getScheme())
            return
        }

        "wx" -> {
            // Without WeChat installed, the URL is offered to whatever app handles its MIME type,
            // and a toast gives a search hint.
            if (WxUtils.getInstance().isWxInstalled()) {
                WxUtils.getInstance().openInWx(item.getUrl())
            } else {
                UIHelper.openFileWithMimeType(item.getUrl(), "未找到可打开应用!")
                ToastComponent.showInfo("微信搜索：示例账号 。获取更多内容~")
            }
            return
        }

        "image" -> {
            // A URL containing the literal "$key" placeholder needs a QQ number first, so it goes
            // through the input dialog; any other URL is shown as an image immediately.
            if (item.getUrl()?.contains("\$key") == true) {
                onShowQqInput()
            } else {
                ShowImageFragment.newInstance(item.getUrl()).showDialog(activity)
            }
            return
        }

        "fqdm", "fq_comics", "short_tv" -> {
            // All three types share one screen, which receives the type string so it can tell them
            // apart.
            val intent = Intent(activity, ShortTvActivity::class.java)
            intent.putExtra("type", item.getType())
            intent.putExtra("url", item.getUrl())
            intent.putExtra("title", item.getTitle())
            activity.startActivity(intent)
            return
        }

        "wallpaper" -> {
            activity.startActivity(Intent(activity, WallpaperActivity::class.java))
            return
        }

        "zfb" -> {
            onShowAlipay()
            return
        }

        // Tool items open their tool screen, which reads the item from the "tool" extra.
        ToolType.COMIC_CON.name, ToolType.CREATE_PIC.name, ToolType.LOFTER_CP.name, ToolType.LOFTER_CP_EMAIL.name,
        ToolType.RANDOM_YIYAN.name, ToolType.RANDOM_DANMEI.name, ToolType.RANDOM_VIDEO.name -> {
            // RANDOM_YIYAN and RANDOM_DANMEI have no case of their own and reach the else, so both
            // open RandomTextActivity.
            val screen = when (item.getType()) {
                ToolType.COMIC_CON.name -> ManZhanActivity::class.java
                ToolType.CREATE_PIC.name -> CreatePicActivity::class.java
                ToolType.LOFTER_CP.name, ToolType.LOFTER_CP_EMAIL.name -> CreatePicTwoActivity::class.java
                ToolType.RANDOM_VIDEO.name -> RandomVIdeoActivity::class.java
                else -> RandomTextActivity::class.java
            }
            activity.startActivity(Intent(activity, screen).putExtra("tool", item))
            return
        }

        "video" -> {
            // The item URL is passed under the "apiAddress" key rather than "url", unlike the
            // other screens.
            val intent = Intent(activity, ShortVideoHomeActivity::class.java)
            intent.putExtra("apiAddress", item.getUrl())
            activity.startActivity(intent)
            return
        }

        else -> { }
    }

    // This is reached only by types that no branch above matched, including a null type.
    runDefaultWeb()
}
