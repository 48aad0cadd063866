/*
 * Renders the given site type string as a plain Text label.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SiteTypeLabel(text: String) = Text(text = text)
