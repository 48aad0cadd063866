package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.R
import info.zalbebex.pro.ui.compose.util.ZalbebexImage
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Profile page. Taps report the row's R.id (fl_avatar, tv_title, ll_member, ll_name, ll_sign,
 * ll_email, tv_logout) to onViewClicked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserInfoScreen(
    avatar: String?,
    nickname: String,
    membershipText: String,
    membershipColor: Color,
    sign: String,
    email: String,
    uid: String,
    registerDays: Int,
    onBack: () -> Unit,
    onViewClicked: (Int) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(
            title = {
                Text("UID: $uid", modifier = Modifier.clickable { onViewClicked(R.id.tv_title) })
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            }
        )
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(Modifier.size(80.dp).clip(CircleShape).clickable { onViewClicked(R.id.fl_avatar) }) {
                ZalbebexImage(model = avatar ?: R.mipmap.logo6_round, url = "头像", modifier = Modifier.fillMaxSize())
            }
        }
        Text(
            text = "已注册 $registerDays 天",
            color = MyTheme.colors.onSurfaceVariant,
            fontSize = 13.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        Spacer(Modifier.height(16.dp))
        InfoRow("会员", membershipText, membershipColor) { onViewClicked(R.id.ll_member) }
        InfoRow("昵称", nickname) { onViewClicked(R.id.ll_name) }
        InfoRow("个性签名", sign) { onViewClicked(R.id.ll_sign) }
        InfoRow("邮箱", email) { onViewClicked(R.id.ll_email) }
        Spacer(Modifier.height(24.dp))
        Text(
            text = "退出登录",
            color = Color(0xFFE53935),
            fontSize = 16.sp,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onViewClicked(R.id.tv_logout) }
                .background(MyTheme.colors.surface)
                .padding(16.dp)
        )
    }
}

@Composable
private fun InfoRow(title: String, value: String, valueColor: Color? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(MyTheme.colors.surface)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = MyTheme.colors.onSurface, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Text(value, color = valueColor ?: MyTheme.colors.onSurfaceVariant, fontSize = 14.sp, maxLines = 1)
    }
}
