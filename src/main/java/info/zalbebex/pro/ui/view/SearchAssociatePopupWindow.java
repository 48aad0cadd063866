/*
 * Declares a PopupWindow subclass that adds no fields or methods of its own.
 */
package info.zalbebex.pro.ui.view;

import android.widget.PopupWindow;

public class SearchAssociatePopupWindow extends PopupWindow {

}
