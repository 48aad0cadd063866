/*
 * Lists the available themes, each with a colour swatch, a name and a checkbox, and ticks the one
 * whose position equals the cached theme index. The index and the checkbox tint are read from
 * ThemeCache once, when the adapter is created. So the tick does not move until a new adapter is
 * built.
 */
package info.zalbebex.pro.ui.adapter;

import android.content.res.ColorStateList;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Theme;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.ThemeCache;

import java.util.List;

public class ThemeSwitchAdapter extends BaseQuickAdapter<Theme, BaseViewHolder> {
    private int currentThemeIndex = ThemeCache.getThemeIndex();
    private int themeTintRes = ThemeCache.getToolbarColor();

    public ThemeSwitchAdapter(@Nullable List<Theme> data) {
        super(R.layout.item_theme, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Theme item) {
        helper.setImageResource(R.id.iv_color, item.getColorRes());
        helper.setText(R.id.tv_color, item.getColor());
        // Draws the label in the theme's own colour, so each name previews its theme.
        helper.setTextColor(R.id.tv_color, ResUtil.getColor(item.getColorRes()));
        CheckBox checkBox = helper.getView(R.id.checkbox);
        checkBox.setChecked(getItemPosition(item) == currentThemeIndex);
        checkBox.setButtonTintList(ColorStateList.valueOf(ResUtil.getColor(themeTintRes)));
    }
}
