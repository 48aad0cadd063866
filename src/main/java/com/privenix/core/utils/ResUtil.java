package com.privenix.core.utils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.privenix.core.Core;

public class ResUtil {

    @ColorInt
    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(Core.getContext(), id);
    }
}
