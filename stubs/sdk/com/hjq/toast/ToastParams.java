// Stand-in for Toaster (not served): what one toast shows.
package com.hjq.toast;

import com.hjq.toast.style.CustomToastStyle;

public class ToastParams {
    public CharSequence text;
    public CustomToastStyle style;
    public int duration = -1;
}
