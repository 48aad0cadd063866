/*
 * Binds comment entities into item_comment rows for a list with load-more paging. convert loads
 * the avatar through GlideUtils, using the logo drawable as the fallback image, and fills in the
 * name and time. It shows a source label only when the comment's link maps to a usable name in
 * SourceCache. It then chooses the body text from the report count and whether the comment replies
 * to someone. Avatar taps reach the owner as child clicks, which the constructor registers.
 */
package info.zalbebex.pro.ui.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Comment;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> implements LoadMoreModule {

    public CommentAdapter(@Nullable List<Comment> data) {
        super(R.layout.item_comment, data);
        // Registers iv_face so the owner's child-click listener receives avatar taps.
        addChildClickViewIds(R.id.iv_face);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Comment item) {
        // 加载头像
        ImageView ivFace = baseViewHolder.getView(R.id.iv_face);
        // The avatar loads at low priority with a cross-fade and falls back to the logo drawable.
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(ivFace)
                .setUrl(item.getAvatar())
                .setFallbackResId(R.drawable.logo)
                .setPriority(Priority.LOW)
                .setCrossFade(true)
                .build());
        baseViewHolder.setText(R.id.tv_username, item.getNickname());
        baseViewHolder.setText(R.id.tv_time, item.getCreateTime());
        // Rows are recycled, so every path sets tv_source's visibility explicitly instead of
        // relying on a previous bind.
        if (EmptyUtil.isNotEmpty(item.getLink())) {
            String sourceName = SourceCache.getSourceName(item.getLink());
            // A source name equal to the literal "未知" is treated as having no source, so the label
            // is hidden.
            if (sourceName.equals("未知")) {
                baseViewHolder.setGone(R.id.tv_source, true);
            } else {
                baseViewHolder.setVisible(R.id.tv_source, true);
                baseViewHolder.setText(R.id.tv_source, "来源：" + sourceName);
            }
        } else {
            baseViewHolder.setGone(R.id.tv_source, true);
        }
        // Comments with 5 or more reports are folded. A count of 5 shows the fixed notice in grey
        // #75949f, while a count of 4 still shows the content. Each branch resets the text color
        // because the row may be recycled.
        if (item.getReportCount() >= 5) {
            baseViewHolder.setText(R.id.tv_content, "该评论受到举报, 已被折叠!");
            baseViewHolder.setTextColor(R.id.tv_content, Color.parseColor("#75949f"));
        } else {
            // A non-empty replyUid adds a reply prefix. For example, replyNickname "Ann" and
            // content "hi" give "回复 @Ann : hi".
            if (EmptyUtil.isNotEmpty(item.getReplyUid())) {
                baseViewHolder.setText(R.id.tv_content, "回复 @" + item.getReplyNickname() + " : " + item.getContent());
                baseViewHolder.setTextColor(R.id.tv_content, ResUtil.resolveThemeAttribute(R.attr.text_content));
            } else {
                baseViewHolder.setText(R.id.tv_content, item.getContent());
                baseViewHolder.setTextColor(R.id.tv_content, ResUtil.resolveThemeAttribute(R.attr.text_content));
            }
        }
    }
}
