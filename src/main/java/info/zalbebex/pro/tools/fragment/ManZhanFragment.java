/*
 * Shows a list of ManZhan entries with a search box and pull-to-refresh, and opens a tapped
 * entry's url in AgentWebActivity2. loadData fetches the list through ToolsService, keeps it in
 * manZhanList and hands it to the adapter. The search watcher filters manZhanList into a new list
 * on each text change, and pull-to-refresh clears the box and fetches again. The view fields are
 * nulled when bindings are cleared, so the network callback checks refreshLayout before touching
 * it.
 */
package info.zalbebex.pro.tools.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.privenix.core.base.BaseFragment;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ToolsService;
import info.zalbebex.pro.mvp.model.entity.tools.ManZhan;
import info.zalbebex.pro.tools.adapter.ManZhanAdapter;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.UIHelper;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ManZhanFragment extends BaseFragment {
    @BindView(R.id.ll_toolbar)
    LinearLayout ll_toolbar;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.et_search)
    EditText et_search;

    /**
     * Starts with no data; filled by onNext in loadData and replaced by each search result list.
     */
    ManZhanAdapter adapter = new ManZhanAdapter(null);
    /**
     * The last full list from the server, set only in onNext, so search filters the complete data
     * rather than an earlier filtered result.
     */
    List<ManZhan> manZhanList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manzhan;
    }

    @Override
    public void initListeners(@Nullable Bundle savedInstanceState) {
        // Opens the tapped entry's url in AgentWebActivity2 under the extra key "url". A null item
        // means there is nothing to open, so the tap is ignored.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ManZhan bean = this.adapter.getItem(position);
            if (bean == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
            intent.putExtra("url", bean.getUrl());
            startActivity(intent);
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query or no loaded data leaves whatever the adapter currently shows
                // untouched; the full list comes back only through loadData, as resetSearch does.
                if (EmptyUtil.isEmpty(s) || EmptyUtil.isEmpty(manZhanList)) {
                    return;
                }

                List<ManZhan> list = new ArrayList<>();
                for (ManZhan item : manZhanList) {
                    // Case-sensitive substring match on name, address or tag: for the query "ab",
                    // an item named "xaby" is kept and one named "AB" is not.
                    if (item.getName().contains(s) || item.getAddress().contains(s) || item.getTag().contains(s)) {
                        list.add(item);
                    }
                }

                // Only the adapter gets the filtered list; manZhanList stays whole, so the next
                // change filters the full data again.
                adapter.setList(list);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshLayout.setOnRefreshListener(this::resetSearch);
    }

    private void resetSearch() {
        // setText fires onTextChanged with empty text, which returns early, so loadData is what
        // brings the full list back into the adapter.
        et_search.setText("");
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        // 为状态栏留出高度, tag 标记已调整过
        if (ll_toolbar != null && ll_toolbar.getTag() == null && UIHelper.applyDeviceWorkaround()) {
            int statusBarHeight = UIHelper.getStatusBarHeight();
            ViewGroup.LayoutParams params = ll_toolbar.getLayoutParams();
            // The toolbar grows by the status bar height and takes it as top padding, keeping its
            // content below the status bar: a 48 px toolbar with a 24 px status bar becomes 72 px
            // tall with 24 px top padding, left, right and bottom padding unchanged.
            params.height = params.height + statusBarHeight;
            ll_toolbar.setLayoutParams(params);
            ll_toolbar.setPadding(ll_toolbar.getPaddingLeft(), statusBarHeight, ll_toolbar.getPaddingRight(), ll_toolbar.getPaddingBottom());
            ll_toolbar.setTag(1);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // The spinner is turned on here for both the first load and pull-to-refresh, and turned
        // off only in onFinish.
        refreshLayout.setRefreshing(true);

        UseCase.get(ToolsService.class).searchManZhan("").compose(bindToLifecycle()).subscribe(
                new BaseObserve<List<ManZhan>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // refreshLayout is nulled when the bindings are cleared, so a response
                        // arriving after that would otherwise throw here.
                        if(refreshLayout == null){
                            return;
                        }

                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(@NonNull List<ManZhan> manZhans) {
                        // Stored as the source the search filter reads, and shown unfiltered.
                        manZhanList = manZhans;
                        adapter.setList(manZhans);
                    }
                }
        );
    }
}
