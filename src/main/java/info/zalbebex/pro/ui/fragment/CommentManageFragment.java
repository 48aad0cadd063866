/*
 * Shows a swipe-to-refresh list of comments and lets the user open or delete them. loadData
 * fetches comments for the "type" argument set by newInstance. For "ALL" it sends the request
 * directly; for any other type it first waits for the cached user to load. A non-empty result
 * replaces the adapter's data. A tap opens an anime or play detail page. A long press, only when
 * type is "SELF", stores the comment in selectedComment and shows a confirm dialog whose positive
 * button deletes that comment and, on success, removes it from the list.
 */
package info.zalbebex.pro.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Comment;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.adapter.CommentManageAdapter;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentManageFragment extends BaseLazyFragment {

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    /**
     * Created in initView with no data; each non-empty load replaces its items as a whole.
     */
    CommentManageAdapter adapter;
    /**
     * Built on the first qualifying long press, reused afterwards, and dismissed in onDestroy.
     */
    MaterialDialog dialog;
    /**
     * The comment most recently long-pressed; the shared dialog has no other link to its target,
     * so confirmDelete and deleteComment's success handler both read this field.
     */
    Comment selectedComment;


    /**
     * Sends the delete request tied to the fragment lifecycle; the list changes only after the
     * server responds successfully.
     */
    private void deleteComment(Long id) {
        UseCase.get(UserService.class)
                .deleteComment(id)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable obj, int code) {
                        super.doError(obj, code);
                        refreshLayout.setRefreshing(false);
                        // Only code 0 gets a failure toast here; other codes add nothing beyond
                        // what the superclass handler does.
                        if (code == 0) {
                            ToastComponent.showError("操作失败, 请稍后重试");
                        }
                    }
                    @Override
                    public void onNext(BaseResp baseResp) {
                        // Removes the comment held in selectedComment, found by indexOf (equals)
                        // in the adapter's current data; nothing happens when it is gone.
                        adapter.remove(selectedComment);
                    }
                });
    }

    private void onCommentClick(BaseQuickAdapter adapter, View view, int position) {
        Comment comment = this.adapter.getItem(position);
        // isDetail is a boxed Boolean, so null is checked first; a comment with null opens
        // nothing, and unboxing it in the if would throw.
        if (comment != null && comment.isDetail() != null) {
            if (comment.isDetail()) {
                UIHelper.openAnimeDetail(getActivity(), comment.getTitle(), comment.getLink());
            } else {
                UIHelper.openPlayDetail(getActivity(), comment.getTitle(), comment.getLink());
            }
        }
    }

    private boolean onCommentLongClick(BaseQuickAdapter adapter, View view, int position) {
        Comment comment = this.adapter.getItem(position);
        // Deletion is offered only on "SELF" lists; returning false otherwise leaves the long
        // press unconsumed.
        if (comment != null && "SELF".equals(getArguments().getString("type"))) {
            this.selectedComment = comment;
            // The dialog's positive action reads selectedComment when it is clicked, so updating
            // the field before show is enough for a reused dialog.
            if(dialog == null){
                dialog = new MaterialDialog.Builder(getContext())
                        .content("确定要删除这条宝贵评论吗？")
                        .positiveText("删除")
                        .neutralText("点错了")
                        .onPositive((dialog, action) -> confirmDelete(dialog, action))
                        .build();
            }
            dialog.show();
            return true;
        }
        return false;
    }


    private void onRefreshRequested() {
        loadData();
    }

    /**
     * Type is kept in the arguments because loadData and the long-press handler read it from
     * there; an instance created without this factory has null arguments and fails in both.
     */
    public static CommentManageFragment newInstance(String type) {
        CommentManageFragment fragment = new CommentManageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        adapter = new CommentManageAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onCommentClick(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> onCommentLongClick(adapter, view, position));
        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cached dialog so a dialog left open does not outlive the fragment.
        DialogUtil.dismiss(dialog);
    }

    @Override
    protected void initListeners(View v) {
    }

    @Override
    public void loadData() {
        String type = getArguments().getString("type");
        // "ALL" requests directly; any other type first loads the cached user and then makes the
        // same getManagedComments call through fetchCommentsForUser.
        Observable<List<Comment>> only = "ALL".equals(type) ?
                UseCase.get(UserService.class).getManagedComments(type) :
                UserCache.loadUser().flatMap(info -> fetchCommentsForUser(type, info));
        // Each attempt times out after 6 seconds; retryWhen passes failures to MyRetryWithDelay,
        // set up with 1 and 100 ms, before any error reaches doError.
        only
                .timeout(6, TimeUnit.SECONDS)
                .retryWhen(new MyRetryWithDelay(1, 100, TimeUnit.MILLISECONDS))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<List<Comment>>() {
                    @Override
                    public void doError(Throwable obj, int code) {
                        super.doError(obj, code);
                        // The view may already be unbound when a late response arrives, so
                        // refreshLayout is null-checked before use.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (code == 0) {
                            ToastComponent.showError("数据拉取失败，请稍后重试!");
                        }
                    }

                    @Override
                    public void onNext(List<Comment> data) {
                        if (refreshLayout == null) return;
                        refreshLayout.setRefreshing(false);
                        // An empty or null result shows a message and leaves the current list as
                        // it is, so a refresh that returns nothing does not clear the old
                        // comments.
                        if (EmptyUtil.isEmpty(data)) {
                            ToastComponent.showInfoMessage("别拉啦~ 啥都木有~");
                        } else {
                            adapter.setNewData(data);
                        }
                    }
                });
    }

    /**
     * Runs inside flatMap once UserCache emits the user; the request it returns is built from
     * types alone.
     */
    private static ObservableSource fetchCommentsForUser(String types, UserInfo userInfo) throws Throwable {
        return UseCase.get(UserService.class).getManagedComments(types);
    }

    @Override
    public void refresh() {
        // Calling loadData from code does not show the spinner by itself, so it is turned on here;
        // loadData's onNext and doError turn it off.
        refreshLayout.setRefreshing(true);
        loadData();
    }

    private void confirmDelete(MaterialDialog dialog, DialogAction action){
        // Uses the id of whichever comment was long-pressed last, since the dialog is shared.
        deleteComment(selectedComment.getId());
    }

}
