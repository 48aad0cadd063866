/*
 * Binds comments into item_comment_manage rows, loading the avatar and setting name, time and
 * content. A reply adds the "回复 @nickname : " prefix. A "来自: " title line appears only when the
 * comment carries a title. No avatar fallback, report folding, source label or click registration
 * happens here.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Comment;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class CommentManageAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {


    public CommentManageAdapter(@Nullable List<Comment> data) {
        super(R.layout.item_comment_manage, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Comment item) {
        // 加载头像
        ImageView ivFace = baseViewHolder.getView(R.id.iv_face);
        GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(ivFace)
                .setUrl(item.getAvatar())
                .setPriority(Priority.LOW)
                .setCrossFade(true)
                .build());
        baseViewHolder.setText(R.id.tv_username, item.getNickname());
        baseViewHolder.setText(R.id.tv_time, item.getCreateTime());
        // A non-empty replyUid prefixes the reply target's nickname before the content.
        if (EmptyUtil.isNotEmpty(item.getReplyUid())) {
            baseViewHolder.setText(R.id.tv_content, "回复 @" + item.getReplyNickname() + " : " + item.getContent());
        } else {
            baseViewHolder.setText(R.id.tv_content, item.getContent());
        }
        // The title view is switched both ways because rows are recycled. A null or empty title,
        // as judged by EmptyUtil.isEmpty, hides it.
        TextView tvTitle = baseViewHolder.getView(R.id.tv_title);
        if (EmptyUtil.isEmpty(item.getTitle())) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("来自: " + item.getTitle());
        }
    }
}
