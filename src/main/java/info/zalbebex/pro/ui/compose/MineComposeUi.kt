/*
 * Builds the Jetpack Compose profile screen: a vertically scrolling column with a tappable image
 * header, a membership and points row, list-style action rows and an eight-entry icon grid.
 * MineScreen keeps no state of its own. All text, colors, image sources and visibility flags come
 * in as parameters, and every tap goes back to the caller through the four callbacks. Most entries
 * report an R.id constant through onActionClick, so the caller tells them apart by that id.
 * InfoItem, ActionRow and GridItem are stateless pieces that MineScreen lays out, and isPortrait
 * is a separate orientation check.
 */
package info.zalbebex.pro.ui.compose

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.R
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Reads the current Configuration through LocalConfiguration, so a composable that calls this is
 * recomposed when the orientation changes. Square or undefined orientations count as not portrait.
 */
@Composable
fun isPortrait(): Boolean =
    LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * The header is only as tall as its aspect ratio gives for the current width, and everything below
 * it scrolls with it. onHeaderClick, onAvatarClick and onBgSwitchClick each serve one control,
 * while onActionClick is shared by every other entry and receives an R.id constant.
 */
@Composable
fun MineScreen(
    backgroundUrl: String?,
    avatarUrl: String?,
    userName: String,
    verse: String,
    vipText: String,
    vipColor: Color,
    scoreText: String,
    scoreColor: Color,
    showAuthCode: Boolean,
    showDownload: Boolean,
    headerBackground: Color,
    onHeaderClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onBgSwitchClick: () -> Unit,
    onActionClick: (Int) -> Unit
) {
    // Wide screens (tablets) get a flatter header
    val wideScreen = LocalConfiguration.current.screenWidthDp >= 600
    
    // rememberScrollState keeps the scroll offset across recompositions, so changing a parameter
    // such as vipText does not jump the list back to the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Header Background / User Profile Area
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (wideScreen) 16f / 5.76f else 16f / 9f)
                .background(headerBackground)
                .clickable { onHeaderClick() },
            contentAlignment = Alignment.TopStart
        ) {
            // Box draws its children in order, so this image sits at the back with the top bar and
            // user info drawn over it. Only a null URL falls back to the bundled drawable; an
            // empty string is passed through as it is. Worked sizes: at 800 dp width the wide
            // ratio gives a 288 dp header, and at 360 dp the 16:9 ratio gives 202.5 dp.
            ZalbebexImage(
                backgroundUrl ?: R.drawable.bg_default,
                "Header Background",
                Modifier.fillMaxSize(),
                crossFade = true
            )
            
            // Top Bar (Title, Switch Bg)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding() // Respect status bar
                    .height(56.dp)
                    .padding(horizontal = 15.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) takes all width the icon button does not use, which keeps the button
                // pinned to the right edge.
                Text(
                    text = "我的",
                    color = Color.White,
                    fontSize = 20.sp,
                    modifier = Modifier.weight(1f)
                )
                
                IconButton(onClick = onBgSwitchClick) {
                }
            }
            
            // User Info
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 20.dp, end = 8.dp, bottom = 20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Avatar
                ZalbebexImage(
                    avatarUrl ?: R.mipmap.logo6_round,
                    "Avatar",
                    Modifier
                        .size(60.dp)
                        .clip(CircleShape)
                        .clickable { onAvatarClick() }
                )
                
                // The avatar's own clickable takes taps on the avatar, so those go to
                // onAvatarClick rather than to the header's onHeaderClick. clip comes before
                // clickable so that the press indication stays inside the circle.
                Spacer(modifier = Modifier.width(8.dp))
                
                Column(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = userName,
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // The verse is capped at two lines with an ellipsis, so a long verse cannot
                    // push the user row up over the top bar.
                    Text(
                        text = verse,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        
        // Info Row (VIP, Score)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MyTheme.colors.surface),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // VIP
            InfoItem(
                icon = R.drawable.vip,
                title = "会员",
                value = vipText,
                valueColor = vipColor,
                modifier = Modifier
                    .weight(1f)
                    .clickable { onActionClick(R.id.ll_vip) }
            )
            
            // Divider
            Divider(
                modifier = Modifier
                    .width(1.dp)
                    .height(25.dp),
                color = MyTheme.colors.onSurface.copy(alpha = 0.1f)
            )
            
            // Score
            InfoItem(
                icon = R.drawable.score,
                title = "积分",
                value = scoreText,
                valueColor = scoreColor,
                modifier = Modifier
                    .weight(1f)
                    .clickable { onActionClick(R.id.ll_score) }
            )
        }
        
        // Task Center
        ActionRow(
            title = "任务中心",
            subtitle = "完成每日任务, 积分换会员",
            onClick = { onActionClick(R.id.ll_task) }
        )
        
        // Auth Code
        if (showAuthCode) {
             // ActionRow is given no subtitle here, so its default empty subtitle hides the grey
             // text and leaves only the title and arrow.
             ActionRow(
                title = "授权码管理",
                onClick = { onActionClick(R.id.ll_auth_code) }
            )
        }
        
        // Download
        if (showDownload) {
             ActionRow(
                title = "下载管理",
                onClick = { onActionClick(R.id.ll_download) }
            )
        }
        
        // Grid Functions
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MyTheme.colors.surface)
        ) {
            // Row 1
            Row(modifier = Modifier.fillMaxWidth()) {
                 // Each of the four weighted items gets an equal quarter of the row. For example,
                 // on a 360 dp screen the 10 dp padding on both sides leaves 340 dp, so each item
                 // is 85 dp wide. padding is applied before clip and background, so the card is
                 // inset with rounded corners.
                 GridItem(
                    icon = R.drawable.collection, 
                    title = "我的收藏", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_collect) }
                )
                GridItem(
                    icon = R.drawable.history, 
                    title = "播放记录", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_history) }
                )
                GridItem(
                    icon = R.drawable.message, 
                    title = "我的评论", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_message) }
                )
                 GridItem(
                    icon = R.drawable.code, 
                    title = "激活码", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_code) }
                )
            }
             // Row 2
            Row(modifier = Modifier.fillMaxWidth()) {
                 GridItem(
                    icon = R.drawable.red, 
                    title = "福利优惠", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_red) }
                )
                GridItem(
                    icon = R.drawable.share, 
                    title = "分享", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_share) }
                )
                GridItem(
                    icon = R.drawable.about, 
                    title = "关于", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_about) }
                )
                 GridItem(
                    icon = R.drawable.setting, 
                    title = "设置", 
                    modifier = Modifier.weight(1f),
                    onClick = { onActionClick(R.id.ll_setting) }
                )
            }
        }
    }
}

/**
 * The caller's modifier is applied first, so a clickable passed in, as MineScreen does, also
 * covers the 15 dp vertical padding.
 */
@Composable
fun InfoItem(
    icon: Int,
    title: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null content description, so accessibility services treat it as
        // decorative and rely on the title text. Unlike GridItem, the image is drawn untinted.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        
        Spacer(modifier = Modifier.width(10.dp))
        
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
             Text(
                text = title,
                color = MyTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = value,
                color = valueColor,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * subtitle defaults to an empty string, and only a non-empty subtitle is shown.
 */
@Composable
fun ActionRow(
    title: String,
    subtitle: String = "",
    onClick: () -> Unit
) {
    // clickable is placed before padding, so the tap target and ripple cover the full padded row
    // rather than only its content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MyTheme.colors.surface)
            .clickable(onClick = onClick)
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take the remaining width, which pushes the subtitle and the
        // arrow to the right end of the row.
        Text(
            text = title,
            color = MyTheme.colors.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        
        if (subtitle.isNotEmpty()) {
            Text(
                text = subtitle,
                color = Color.Gray,
                fontSize = 12.sp,
                modifier = Modifier.padding(end = 10.dp)
            )
        }
        
        // No tint is passed, so Icon falls back to its default content-color tint instead of
        // MyTheme's onSurface.
        Icon(
            painter = painterResource(id = R.drawable.into),
            contentDescription = null,
            modifier = Modifier.size(width = 14.dp, height = 12.dp)
        )
    }
}

@Composable
fun GridItem(
    icon: Int,
    title: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's weight comes first and clickable comes before the vertical padding. As a
    // result, the whole quarter-width cell, including its 12 dp top and bottom padding, responds
    // to taps.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Tinting with onSurface recolors the drawable's opaque pixels to match the title text in
        // both light and dark themes.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(25.dp),
            tint = MyTheme.colors.onSurface // Apply tint based on theme
        )
        
        Spacer(modifier = Modifier.height(5.dp))
        
        Text(
            text = title,
            color = MyTheme.colors.onSurface,
            fontSize = 14.sp
        )
    }
}
