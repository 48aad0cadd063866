/*
 * Shows a paged comment list for the item named by the "link" and "title" arguments, lets the user
 * open a popup on a comment to report it, reply to it or open a shared collection, and posts new
 * comments. All list loading goes through loadComments, which uses maxId as a paging cursor and
 * the loading flag to keep one request in flight. The first lazy load and pull-to-refresh pass
 * init=true, and the adapter's load-more passes false. selectedComment is shared state: an item
 * click sets it, and the popup, the reply hint, the comment listener and the report flow read it
 * afterwards. A posted comment is built locally from the cached user and inserted at the top
 * without reloading.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Comment;
import info.zalbebex.pro.mvp.model.entity.ImageData;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.activity.AnimeDetailActivity;
import info.zalbebex.pro.ui.activity.LoginActivity;
import info.zalbebex.pro.ui.activity.SharedGalleryActivity;
import info.zalbebex.pro.ui.adapter.CommentAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.TimeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.WxUtils;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;
import info.zalbebex.pro.util.network.MyRetryWithDelay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentFragment extends BaseLazyFragment {
    Random random = new Random();
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    CommentAdapter commentAdapter;
    /**
     * Paging cursor holding the id of the last comment of the previous page; null requests the
     * first page.
     */
    Long maxId = null;
    /**
     * True while a getComments request runs; both the error and the success callback set it back
     * to false.
     */
    boolean loading = false;


    @BindView(R.id.tv_add)
    TextView tv_add;
    @BindView(R.id.view_line)
    View viewLine;

    View emptyView;

    Comment selectedComment;

    MaterialDialog hiddenCommentDialog;

    TextView emptyHintView;

    QMUIPopup mPopup;
    ArrayAdapter popupAdapter;
    /**
     * Fixed popup entries whose positions 0 and 1 match the cases in onPopupItemClick; showPopup
     * may add a third entry at position 2.
     */
    String[] listItems = new String[]{"举报", "回复"};

    private boolean showSendLayout;

    /**
     * Creates the fragment without the send bar.
     */
    public static CommentFragment newInstance(String link, String title) {
        return newInstanceWithSendLayout(link, title, false);
    }

    /**
     * The arguments are read back by getLayoutId, initView, the loaders and postComment, so every
     * instance must be created here for getArguments() to be non-null.
     */
    public static CommentFragment newInstanceWithSendLayout(String link, String title, boolean showSendLayout) {
        CommentFragment fragment = new CommentFragment();

        Bundle args = new Bundle();
        args.putString("link", link);
        args.putString("title", title);
        args.putBoolean("showSendLayout", showSendLayout);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both layouts need tv_add and view_line, because the binding class looks them up as required
     * views and throws otherwise.
     */
    private void updateSendLayoutVisibility() {
        int visibility = showSendLayout ? View.VISIBLE : View.GONE;
        tv_add.setVisibility(visibility);
        viewLine.setVisibility(visibility);
    }


    @Override
    protected int getLayoutId() {
        // Read here as well as in initView because the layout is chosen before initView runs.
        showSendLayout = getArguments().getBoolean("showSendLayout", false);
        return showSendLayout ? R.layout.fragment_comment_send : R.layout.fragment_default;
    }

    @OnClick(R.id.tv_add)
    void showCommentLayout() {
        // Unlike checkLoggedIn, this path also shows a warning toast before opening the login
        // screen.
        if (!UserCache.isLoggedIn()) {
            ToastComponent.showWarn("请先登录!");
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            // Clearing the selection makes the listener post a top-level comment instead of a
            // reply.
            selectedComment = null;
            inputDialog = new InputDialogFragment(commentListener);
            inputDialog
                    .showDialog(getActivity()
                    .getSupportFragmentManager());
        }
    }

    @Override
    protected void initView(View view) {
        // Handed to the adapter as its empty view; its hint text is replaced when comments are
        // turned off in settings.
        emptyView = getLayoutInflater().inflate(R.layout.comment_empty_view, null);
        emptyHintView = emptyView.findViewById(R.id.tv_hint);

        showSendLayout = getArguments().getBoolean("showSendLayout", false);
        // With the send bar shown, nested scrolling and the pull-to-refresh gesture are turned
        // off, so loads come only from onLazyLoad and load-more.
        recyclerView.setNestedScrollingEnabled(!showSendLayout);
        refreshLayout.setNestedScrollingEnabled(!showSendLayout);
        refreshLayout.setEnabled(!showSendLayout);
        if (!showSendLayout) {
            // The swipe gesture starts only when this callback reports that the list cannot scroll
            // further up.
            refreshLayout.setOnChildScrollUpCallback(this::canChildScrollUp);
        }
    }

    private boolean canChildScrollUp(SwipeRefreshLayout p, View v) {
        // A direction of -1 asks about scrolling upward.
        return recyclerView != null && recyclerView.canScrollVertically(-1);
    }

    @Override
    public void onLazyLoad() {
        // A pull-to-refresh also lands here through refreshComments, so a pull while a request is
        // pending or the list is scrolled down only stops the spinner.
        if (isAtTop() && !loading) {
            refreshLayout.setRefreshing(true);
            loadComments(getArguments().getString("link"), getArguments().getString("title"), true);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void loadComments(String link, String title, boolean init) {
        // Even when a second load is refused, the spinner or the load-more footer is released so
        // neither stays stuck.
        if (loading) {
            if (init && refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (!init) {
                showLoadMoreComplete();
            }
            return;
        }
        if (init) {
            maxId = null;
        }
        // Captured as a final local so the callbacks can tell a first-page load (id == null) from
        // a next-page load.
        Long id = init ? null : maxId;
        LogUtils.debug("maxId: " + id);

        // With comments turned off no request is made and loading stays false, so a later call can
        // still load once the setting is on.
        if (!SettingCache.getShowComment()) {
            refreshLayout.setRefreshing(false);
            emptyHintView.setText("评论已关闭，可前往设置页面打开~");
            return;
        }

        loading = true;
        // timeout sits downstream of retryWhen, so its 3-second limit runs across the retried
        // attempts, and bindToLifecycle ties delivery to the fragment's lifecycle.
        UseCase
                .get(UserService.class)
                .getComments(link, title, id)
                .retryWhen(new MyRetryWithDelay(1, 1))
                .compose(bindToLifecycle())
                .timeout(3, TimeUnit.SECONDS)
                .subscribe(new BaseObserve<List<Comment>>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        loading = false;
                        // The binding's unbind sets refreshLayout to null, so a result that
                        // arrives after the view is gone only clears the loading flag.
                        if (refreshLayout == null) {
                            return;
                        }
                        // A first-page failure stops the spinner, while a next-page failure marks
                        // the load-more footer as failed.
                        if (id == null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (id != null) {
                            showLoadMoreFail();
                        }
                        // The error toast is shown only for code 0.
                        if (code == 0) {
                            ToastComponent.showError("评论拉取失败!");
                        }
                    }

                    @Override
                    public void onNext(List<Comment> comments) {
                        loading = false;
                        if (refreshLayout == null) {
                            return;
                        }
                        if (id == null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A first page replaces the adapter's data and a next page is appended.
                        if (id == null) {
                            commentAdapter.setNewData(comments);
                        } else {
                            addComments(comments);
                        }
                        // Example: a page of 20 whose last comment has id 1040 sets maxId to 1040,
                        // which the next load-more sends; a page of one comment leaves maxId
                        // unchanged.
                        if (comments.size() > 1) {
                            maxId = comments.get(comments.size() - 1).getId();
                        }
                        // Exactly 20 items counts as a full page and keeps load-more active; any
                        // other size, such as 7, ends it.
                        if (comments.size() == 20) {
                            showLoadMoreComplete();
                        } else {
                            showLoadMoreEnd();
                        }
                    }
                });
    }

    private void addComments(List<Comment> more) {
        commentAdapter.addData(more);
    }

    private boolean isAtTop() {
        // A null list counts as being at the top, so onLazyLoad can start a load before the view
        // is bound.
        return recyclerView == null || !recyclerView.canScrollVertically(-1);
    }

    @Override
    protected void initListener() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Must run before any load result arrives, because the callbacks use commentAdapter
        // without a null check.
        initRefreshLayout();
        updateSendLayoutVisibility();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data, so the empty view shows until the first page is set.
        commentAdapter = new CommentAdapter(null);
        commentAdapter.getLoadMoreModule().setEnableLoadMore(true);
        commentAdapter.setEmptyView(emptyView);
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreComments);
        recyclerView.setAdapter(commentAdapter);

        refreshLayout.setOnRefreshListener(this::refreshComments);
        commentAdapter.setOnItemChildClickListener(this::onItemChildClick);
        commentAdapter.setOnItemClickListener(this::onItemClick);
        // Returning false leaves long presses unconsumed.
        commentAdapter.setOnItemLongClickListener(CommentFragment::onItemLongClick);
    }



    private void showLoadMoreComplete() {
        commentAdapter
                .getLoadMoreModule()
                .loadMoreComplete();
    }

    private void showLoadMoreFail() {
        commentAdapter
                .getLoadMoreModule()
                .loadMoreFail();
    }

    private void showLoadMoreEnd() {
        commentAdapter
                .getLoadMoreModule()
                .loadMoreEnd();
    }

    private void loadMoreComments() {
        // Load-more always reuses the fragment's own link and title arguments.
        loadComments(getArguments().getString("link"), getArguments().getString("title"), false);
    }

    private void refreshComments() {
        // Routing refresh through onLazyLoad applies the same at-top and loading checks.
        onLazyLoad();
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Comment comment = (Comment) adapter.getItem(position);
        // Only items of type 0 react to the avatar click, which opens the avatar URL in an image
        // preview.
        if (comment.getItemType() != 0) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_face) {
            ImageData imageData = new ImageData();
            imageData.setUrl(comment.getAvatar());
            PreviewImageFragment.newInstance(imageData).showIn(getActivity());
        }
    }


    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Comment item = (Comment) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Items with a positive type are not comments to reply to; their code is opened through
        // UIHelper instead.
        if (item.getItemType() > 0) {
            UIHelper.openFileWithMimeType(item.getCode(), "请下载浏览器");
            return;
        }
        if (item.getUid() == null) {
            ToastComponent.showError("该用户来自火星, 您不能回复它~");
            return;
        }
        // Set before the hidden-comment check so that both the dialog's open action and the popup
        // act on this item.
        selectedComment = item;
        // Example: a comment with 5 or more reports gets the dialog instead of the popup, while 4
        // reports still shows the popup.
        if (item.getReportCount() >= 5) {
            // Built once and reused; its positive action reads selectedComment when pressed, so it
            // targets the item clicked most recently.
            if (hiddenCommentDialog == null) {
                hiddenCommentDialog = new MaterialDialog.Builder(getActivity())
                        .content("该评论已被隐藏, 您可以前往微信小程序查看")
                        .positiveText("打开")
                        .negativeText("取消")
                        .onPositive((dialog, which) -> openInBrowser(dialog, which))
                        .build();
            }
            hiddenCommentDialog.show();
            return;
        }

        // If the row has no tv_content view, this is null and showPopup returns without showing
        // anything.
        View tvContent = view.findViewById(R.id.tv_content);
        showPopup(tvContent);
    }

    private void openInBrowser(MaterialDialog dialog, DialogAction which) {
        // The mini-program path carries the id of the currently selected comment.
        String path = "pages/detail/detail?id=" + selectedComment.getId();
        WxUtils wxUtils = WxUtils.getInstance();
        wxUtils.launchDefaultMiniProgram(path);
    }

    private static boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Comment item = (Comment) adapter.getItem(position);
        return false;
    }

    private void showPopup(View v) {
        if (v == null) {
            return;
        }
        // The popup and its adapter are created once and shared, so the optional third entry has
        // to be added or removed on every show.
        if (mPopup == null) {

            ArrayList<String> data = new ArrayList<>();
            Collections.addAll(data, listItems);
            popupAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, data);
            mPopup = QMUIPopups
                    .listPopup(getContext(),
                            SizeUtils.dp2px(120),
                            SizeUtils.dp2px(210),
                            popupAdapter,
                            this::onPopupItemClick)
                    .preferredDirection(0)
                    .animStyle(3);

        }
        // The count checks keep the third entry single: showing a share comment turns 2 entries
        // into 3, then showing a plain comment turns 3 back into 2; with no selection or empty
        // content the previous entries stay.
        if (selectedComment != null
                && EmptyUtil.isNotEmpty(selectedComment.getContent())) {
            // Comments carrying a shared gallery code get an extra "view collection" entry
            if ((selectedComment.getContent().contains("CYKA&") && selectedComment.getContent().contains("&CYKA"))
                    || (selectedComment.getContent().contains("CYKC&") && selectedComment.getContent().contains("&CYKC"))) {
                if (popupAdapter.getCount() == 2) {
                    popupAdapter.add("查看他的收藏");
                }
            } else {
                if (popupAdapter.getCount() == 3) {
                    popupAdapter.remove(popupAdapter.getItem(2));
                }
            }
        }
        mPopup.show(v);
    }

    private InputDialogFragment inputDialog = null;
    /**
     * The reply target is taken from selectedComment when the text is submitted, not when the
     * dialog opens, and is reset first so a top-level post never keeps an earlier target.
     */
    InputDialogFragment.CommentListener commentListener = new InputDialogFragment.CommentListener() {
        Long replyId = null;
        Integer replyUid = null;
        String replyNickname = null;

        @Override
        public void onCommentSubmit(String commentText) {
            replyId = null;
            replyUid = null;
            replyNickname = null;
            if (selectedComment != null) {
                replyId = selectedComment.getId();
                replyUid = selectedComment.getUid();
                replyNickname = selectedComment.getNickname();
            }
            postComment(commentText, replyId, replyUid, replyNickname);
        }
    };

    private void onPopupItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // A user who is not logged in is sent to login and this returns before the popup
                // is dismissed.
                if (!checkLoggedIn()) {
                    return;
                }
                // The id is passed to deleteComment, which sends a reportComment request.
                deleteComment(selectedComment.getId());
                break;
            case 1:
                showInputDialog();
                break;
            case 2:
                // CYKA marks a gallery share code, CYKC a comics share code
                Pattern p = Pattern.compile("CYKA&(.*?)&CYKA");
                Matcher m = p.matcher(selectedComment.getContent());

                // 0 means no share code, 1 a gallery code and 2 a comics code; CYKA is tried
                // first, so a comment containing both uses the gallery code.
                int type = 0;
                if (m.find()) {
                    type = 1;
                } else {
                    p = Pattern.compile("CYKC&(.*?)&CYKC");
                    m = p.matcher(selectedComment.getContent());
                    if (m.find()) {
                        type = 2;
                    }
                }

                if (type == 0) {
                    break;
                }
                // The non-greedy group takes the text between the first marker pair, for example
                // "abc" from "see CYKA&abc&CYKA".
                String shareCode = m.group(1);
                Intent intent = new Intent(getActivity(),
                        SharedGalleryActivity.class);
                intent.putExtra("shareCode", shareCode);
                intent.putExtra("isComics", type == 2);
                startActivity(intent);
                break;
        }
        // Reached by every path except the early return in case 0, including a position 2 click
        // where no code is found.
        mPopup.dismiss();
    }

    /**
     * The hint names the selected comment's author for a reply, and uses a plain prompt for a
     * top-level comment.
     */
    void showInputDialog() {
        if (getContext() == null) {
            return;
        }
        if (!checkLoggedIn()) {
            return;
        }
        String hint = "添加评论";
        if (selectedComment != null) {
            hint = "回复: " + selectedComment.getNickname();
        }
        inputDialog = new InputDialogFragment(hint, commentListener);
        inputDialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Public entry point for a top-level comment; it clears the selection so the listener sends no
     * reply target.
     */
    public void replyToPost() {
        selectedComment = null;
        showInputDialog();
    }

    public boolean checkLoggedIn() {
        boolean loggedIn = UserCache.isLoggedIn();
        if (!loggedIn) {
            // Opens the login screen without a toast, unlike showCommentLayout.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        return loggedIn;
    }

    public void postComment(String content, final Long replyId, final Integer replyUid, final String replyNickName) {
        // Empty input is rejected with a toast before any request is made.
        if (EmptyUtil.isEmpty(content)) {
            ToastComponent.showError("请输入评论内容!");
            return;
        }
        UseCase
                .get(UserService.class)
                .postComment(getArguments().getString("link"), content, replyId,
                        replyUid, true, getArguments().getString("title"))
                .map(resp -> buildComment(content, replyUid, replyNickName, resp))
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<Comment>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        if (code == 0) {
                            ToastComponent.showError("操作失败!");
                        }
                    }

                    @Override
                    public void onNext(Comment myComment) {
                        if (recyclerView == null) {
                            return;
                        }
                        // Inserted at index 0 and scrolled to 50 ms later on the list's handler,
                        // so the user sees their comment without a reload.
                        commentAdapter.addData(0, myComment);
                        recyclerView.postDelayed(this::scrollToTop, 50);
                        ToastComponent.showSuccess("评论成功!");
                    }

                    private void scrollToTop() {
                        recyclerView.scrollToPosition(0);
                    }
                });
    }

    /**
     * Builds the local copy from the cached current user, with the current time formatted as
     * "yyyy-MM-dd HH:mm:ss" as its creation time; no id is set on it.
     */
    private static Comment buildComment(String content, Integer replyUid, String replyNickName, BaseResp baseResp) throws Throwable {
        UserInfo userInfo = UserCache.loadCurrentUser();
        Comment newReply = new Comment();
        newReply.setAvatar(userInfo.getAvatar());
        newReply.setContent(content);
        newReply.setUid(userInfo.getUid());
        newReply.setNickname(userInfo.getNickname());
        newReply.setCreateTime(TimeUtils.millis2String(System.currentTimeMillis(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
        newReply.setReplyUid(replyUid);
        newReply.setReplyNickname(replyNickName);
        return newReply;
    }

    /**
     * Sends a report for the given id and, on success, passes the same id to the host through
     * refreshAnimeDetail.
     */
    public void deleteComment(long id) {
        UseCase
                .get(UserService.class)
                .reportComment(id)
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        if (code == 0) {
                            ToastComponent.showError("操作失败!");
                        }
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        refreshAnimeDetail(id);
                    }
                });
    }

    /**
     * Uses the selected comment's id, so selectedComment must be non-null when this is called.
     */
    public void refreshAnimeDetail() {
        refreshAnimeDetail(selectedComment.getId());
    }

    private void refreshAnimeDetail(long id) {
        // Only the detail page shows the report dialog; the play page and the comic reader's
        // sheet also host this fragment.
        if (getActivity() instanceof AnimeDetailActivity mContext) {
            // Uses the id of the comment that was reported.
            mContext.showReportSuccess(id);
        }
    }

    public void initRefreshLayout() {
        // Returns early when the view is not bound, since the colours are applied to
        // refreshLayout.
        if (refreshLayout == null) {
            return;
        }
        // 设置进度旋转的颜色
        refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());// 主要
        refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));// 背景
    }
}
