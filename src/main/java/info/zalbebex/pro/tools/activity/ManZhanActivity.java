/*
 * Lists ManZhan entries fetched through ToolsService and lets the user filter and open them.
 * afterCreate loads the list with an empty query, stores it in manZhanList and shows it. Typing in
 * et_search filters that stored list locally, and pull-to-refresh clears the search before loading
 * again. Tapping an entry opens AgentWebActivity2 with the entry's url. manZhanList is the
 * unfiltered source, while the adapter holds what is currently shown.
 */
package info.zalbebex.pro.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.base.BaseObserve;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ToolsService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.tools.ManZhan;
import info.zalbebex.pro.tools.adapter.ManZhanAdapter;
import info.zalbebex.pro.util.EmptyUtil;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ManZhanActivity extends DiBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.et_search)
    EditText et_search;
    ManZhanAdapter adapter = new ManZhanAdapter(null);
    /**
     * The last full result from the server; it is null until the first load delivers, and
     * filtering is skipped while it is null or empty.
     */
    List<ManZhan> manZhanList;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.layout_manzhan;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onBackClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only for non-empty text with a loaded list. Clearing the text restores
                // the full loaded list.
                if (!EmptyUtil.isEmpty(s) && !EmptyUtil.isEmpty(manZhanList)) {
                    List<ManZhan> newData = new ArrayList<>();
                    for (ManZhan manZhan: manZhanList) {
                        // A case-sensitive substring match on name, address or tag. For example,
                        // typing "park" keeps an entry whose address contains "park" even if its
                        // name does not.
                        if (manZhan.getName().contains(s) || manZhan.getAddress().contains(s) || manZhan.getTag().contains(s)) {
                            newData.add(manZhan);
                        }
                    }
                    adapter.setList(newData);
                } else if (EmptyUtil.isEmpty(s) && !EmptyUtil.isEmpty(manZhanList)) {
                    adapter.setList(new ArrayList<>(manZhanList));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    private void onRefresh() {
        // Clearing the text first fires onTextChanged, which restores the full loaded list, so the
        // reload does not start under a stale filter.
        et_search.setText("");
        afterCreate();
    }


    @Override
    protected void afterCreate() {
        // The spinner is also shown for the first load, not just for pull-to-refresh; onFinish
        // hides it.
        refreshLayout.setRefreshing(true);
        // An empty query is sent, and whatever comes back is treated as the full list that
        // searches filter.
        UseCase.get(ToolsService.class).searchManZhan("")
                .compose(this.bindToLifecycle()).subscribe(new BaseObserve<List<ManZhan>>(){
            @Override
            public void onFinish() {
                super.onFinish();
                // The view field may already have been cleared by unbinding when the request ends,
                // so the spinner is reset only while it is still bound.
                if (refreshLayout == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onNext(@NonNull List<ManZhan> results) {
                // results become both the filter source and the shown data. The search text is not
                // reapplied here; onRefresh empties it beforehand.
                manZhanList = results;
                adapter.setList(results);
            }
        });
    }


    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the activity's adapter field, which is the same adapter this listener is
        // registered on. The position therefore indexes the filtered list the user currently sees.
        ManZhan manZhan = this.adapter.getItem(position);
        if (manZhan == null) {
            return;
        }
        Intent intent = new Intent(this, AgentWebActivity2.class);
        intent.putExtra("url", manZhan.getUrl());
        startActivity(intent);

    }


}
