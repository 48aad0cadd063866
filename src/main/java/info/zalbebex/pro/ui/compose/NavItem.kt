/*
 * Defines the fixed set of bottom-bar tabs, each pairing a view id, a display title and a drawable
 * icon; being sealed, these five singletons are the only possible tabs.
 */
package info.zalbebex.pro.ui.compose

import info.zalbebex.pro.R

// 底部导航条的Item
// 数据结构，用于描述一个Tab
sealed class NavItem(val id: Int, val title: String, val icon: Int) {
    object Home : NavItem(R.id.tab_home, "首页", R.drawable.home)
    object Category : NavItem(R.id.tab_category, "分类", R.drawable.category)
    object Comic : NavItem(R.id.tab_comic, "漫画", R.drawable.icon_comics)
    /**
     * This tab's id is R.id.tab_coupon, so matching it by id must use that resource.
     */
    object See : NavItem(R.id.tab_coupon, "看看", R.drawable.watch)
    object Mine : NavItem(R.id.tab_mine, "我的", R.drawable.mine)
}
