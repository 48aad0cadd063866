/*
 * Shows each AuthCode's code with a used or unused label in the item_auth_code layout; the
 * protected constructor limits creation to this package or subclasses.
 */
package info.zalbebex.pro.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.AuthCode;

public class AuthCodeAdapter extends BaseQuickAdapter<AuthCode, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder holder, AuthCode item) {
        holder.setText(R.id.tv_code, item.getCode());
        holder.setText(R.id.tv_use, item.isUsed()?"已被使用":"未使用");

    }

    protected AuthCodeAdapter() {
        super(R.layout.item_auth_code);
    }
}
