package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Login / register form. The fields are the activity's states; register mode adds nickname and
 * invite code. Errors set by the activity show under their field.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(
    isLoginMode: Boolean,
    nickname: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    nicknameError: MutableState<String?>,
    emailError: MutableState<String?>,
    passwordError: MutableState<String?>,
    inviteCode: MutableState<String>,
    onBack: () -> Unit,
    onModeToggle: () -> Unit,
    onSubmit: () -> Unit,
    onForgotPassword: () -> Unit,
    onCreateEmail: () -> Unit,
    onAuthLogin: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(
            title = { Text(if (isLoginMode) "登录" else "注册") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            }
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (!isLoginMode) {
                FormField("昵称", nickname, nicknameError)
            }
            FormField("邮箱", email, emailError, KeyboardType.Email)
            FormField("密码", password, passwordError, KeyboardType.Password, secret = true)
            if (!isLoginMode) {
                FormField("邀请码(选填)", inviteCode, null)
            }
            Button(onClick = onSubmit, modifier = Modifier.fillMaxWidth()) {
                Text(if (isLoginMode) "登录" else "注册")
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = onModeToggle) { Text(if (isLoginMode) "没有账号? 去注册" else "已有账号? 去登录") }
                if (isLoginMode) {
                    TextButton(onClick = onForgotPassword) { Text("忘记密码") }
                } else {
                    TextButton(onClick = onCreateEmail) { Text("使用QQ邮箱") }
                }
            }
            TextButton(onClick = onAuthLogin, modifier = Modifier.fillMaxWidth()) { Text("授权码登录") }
        }
    }
}

@Composable
private fun FormField(
    label: String,
    value: MutableState<String>,
    error: MutableState<String?>?,
    keyboardType: KeyboardType = KeyboardType.Text,
    secret: Boolean = false,
) {
    val errorText = error?.value
    OutlinedTextField(
        value = value.value,
        onValueChange = {
            value.value = it
            error?.value = null
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label) },
        isError = errorText != null,
        supportingText = if (errorText != null) ({ Text(errorText) }) else null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None
    )
}
