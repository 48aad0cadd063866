/*
 * Builds the app's main screen: it picks a set of tabs and lays them out either as a bottom
 * navigation bar or as a side rail, depending on screen height and TV mode. It then shows the
 * selected tab's content through a crossfade. Tab selection is not held here: the caller passes
 * selectedTab and receives taps through onTabSelected, so the highlight and content change only
 * when the caller updates it. Each tab's saved UI state lives in one holder keyed by tab id. An
 * update banner sits at the bottom of the content area, and a plain overlay covers the screen
 * until state reports the UI ready.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import info.zalbebex.pro.R
import info.zalbebex.pro.ui.compose.route.HomeRoute
import info.zalbebex.pro.ui.compose.route.MineRoute
import info.zalbebex.pro.ui.theme.MyTheme

@Composable
fun MainScreen(
    state: MainUIState,
    selectedTab: Int,
    showSeeTab: Boolean,
    onTabSelected: (Int) -> Unit,
    onUpdateClick: () -> Unit,
    onUpdateClose: () -> Unit,
) {
    // The See tab is placed before Mine only when showSeeTab is true, giving five items instead of
    // four. This list order is the display order in both layouts.
    val navItems = if (showSeeTab) {
        listOf(NavItem.Home, NavItem.Category, NavItem.Comic, NavItem.See, NavItem.Mine)
    } else {
        listOf(NavItem.Home, NavItem.Category, NavItem.Comic, NavItem.Mine)
    }
    // Created above the layout branch so both layouts use the same holder. Because each tab's
    // content is keyed by its id, rememberSaveable values inside a tab are kept while other tabs
    // are shown and restored when it returns.
    val saveableStateHolder = rememberSaveableStateHolder()
    DisposableEffect(Unit) {
        onDispose {
        }
    }
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp
    // Despite the name, this tests only height and TV mode. A phone reporting 800dp height outside
    // TV mode gets the bottom bar. A 400dp-high screen, or any screen in TV mode, gets the side
    // rail.
    val isLandscape = screenHeightDp >= 600 && !state.isTvMode
    
    if (isLandscape) {
        // The zero insets mean the Scaffold's content padding comes only from the bottom bar. The
        // bar adds navigation-bar padding outside its fixed 72dp height, so its total height is
        // 72dp plus that inset.
        Scaffold(
            modifier = Modifier,
            containerColor = MyTheme.colors.background,
            contentWindowInsets = WindowInsets(left = 0.dp),
            bottomBar = {
                NavigationBar(
                    modifier = Modifier
                        .background(MyTheme.colors.background)
                        .navigationBarsPadding()
                        .height(72.dp),
                    containerColor = MyTheme.colors.background,
                    tonalElevation = 8.dp
                ) {
                    // An item is highlighted only when its id equals selectedTab. If selectedTab
                    // matches no item, no item is highlighted, but TabContent still renders
                    // something.
                    navItems.forEach { item ->
                        NavigationBarItem(
                            selected = selectedTab == item.id,
                            onClick = { onTabSelected(item.id) },
                            icon = {
                                Icon(
                                    painter = painterResource(item.icon),
                                    contentDescription = item.title
                                )
                            },
                            label = { Text(item.title) }
                        )
                    }
                }
            }
        ) { padding ->
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(padding), contentAlignment = Alignment.TopStart) {
                // For 250ms both the old and the new tab are composed, each under its own saveable
                // key, while one fades into the other.
                Crossfade(
                    targetState = selectedTab,
                    modifier = Modifier.fillMaxSize(),
                    animationSpec = tween(durationMillis = 250),
                    label = "TabSwitch"
                ) { tabId ->
                    saveableStateHolder.SaveableStateProvider(tabId) {
                        TabContent(tabId)
                    }
                }
                
                // Declared after the Crossfade inside the same Box, so the banner draws over the
                // bottom of the tab content rather than pushing it up.
                UpdateNotificationBar(
                    state = state,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    onUpdateClick = onUpdateClick,
                    onUpdateClose = onUpdateClose
                )
            }
        }
    } else {
        // Rail layout: navigation on the left and content filling the remaining width.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(MyTheme.colors.background),
            verticalAlignment = Alignment.Top
        ) {
            NavigationRail(
                modifier = Modifier,
                containerColor = MyTheme.colors.navigationBackground,
            ) {
                // Equal weighted spacers above and below the items centre them vertically in the
                // rail.
                Spacer(modifier = Modifier.weight(1f))
                navItems.forEach { item ->
                    NavigationRailItem(
                        selected = selectedTab == item.id,
                        onClick = { onTabSelected(item.id) },
                        icon = {
                            Icon(
                                painter = painterResource(item.icon),
                                contentDescription = item.title
                            )
                        },
                        label = { Text(item.title) },
                        colors = NavigationRailItemDefaults.colors(
                            selectedIconColor = MyTheme.colors.accent,
                            selectedTextColor = Color.White,
                            indicatorColor = Color.White
                        )
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
            }
            // The weight lets the content take all width left beside the rail. Only the start and
            // end system-bar insets are applied, so the top and bottom are not padded here.
            Box(modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Start + WindowInsetsSides.End)), contentAlignment = Alignment.TopStart) {
                // Same crossfade and state keying as the bottom-bar layout, so a tab keeps its
                // state when the layout switches.
                Crossfade(
                    targetState = selectedTab,
                    modifier = Modifier.fillMaxSize(),
                    animationSpec = tween(durationMillis = 250),
                    label = "TabSwitch"
                ) { tabId ->
                    saveableStateHolder.SaveableStateProvider(tabId) {
                        TabContent(tabId)
                    }
                }
                
                UpdateNotificationBar(
                    state = state,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    onUpdateClick = onUpdateClick,
                    onUpdateClose = onUpdateClose
                )
            }
        }
    }

    // Full-screen overlay that fades out once the UI is ready
    AnimatedVisibility(
        visible = !state.isUiFullyReady,
        modifier = Modifier.fillMaxSize(),
        exit = fadeOut(animationSpec = tween(durationMillis = 300))
    ) {
        // An opaque box in the theme background colour that hides whatever is beneath it until
        // state.isUiFullyReady becomes true. It then fades over 300ms.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MyTheme.colors.background)
        )
    }
}

/**
 * Maps a tab id to its screen.
 */
@Composable
private fun TabContent(tabId: Int) {
    // Any id not matched below, for example one from a NavItem without a branch here, renders
    // HomeRoute.
    when (tabId) {
        R.id.tab_home -> HomeRoute()
        R.id.tab_category -> CategoryParentScreen()
        R.id.tab_comic -> ComicHomeScreen()
        R.id.tab_mine -> MineRoute()
        R.id.tab_coupon -> CouponScreen()
        else -> HomeRoute()
    }
}

@Composable
fun UpdateNotificationBar(
    state: MainUIState,
    modifier: Modifier = Modifier,
    onUpdateClick: () -> Unit,
    onUpdateClose: () -> Unit
) {
    // Expands upward from the bottom edge and fades in when state.isUpdateVisible turns true, and
    // reverses when it turns false. The message text comes from state.getUpdateMessage().
    AnimatedVisibility(
        visible = state.isUpdateVisible,
        modifier = modifier,
        enter = fadeIn() + expandVertically(expandFrom = Alignment.Bottom),
        exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Bottom)
    ) {
        // clickable comes before padding, so the whole banner, including its 15dp padding,
        // triggers onUpdateClick.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.colorToolbar))
                .clickable { onUpdateClick() }
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = state.getUpdateMessage(),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.sp
            )
            // The button handles its own clicks, so tapping the close icon calls onUpdateClose and
            // does not also trigger the banner's onUpdateClick.
            IconButton(
                onClick = onUpdateClose,
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }
    }
}
