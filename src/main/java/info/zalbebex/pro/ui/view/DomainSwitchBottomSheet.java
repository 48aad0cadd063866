/*
 * Shows a draggable bottom sheet that lists the '|'-separated line URLs passed in and marks the
 * one at the cached line position as selected. show() starts one ping per URL and writes each
 * result into that row's DomainInfo: the latency on success, or -2 on error. A click selects the
 * row, saves its position to ComicSettingCache, notifies the listener and dismisses the sheet.
 * dismiss() clears the shared CompositeDisposable, so pings still pending no longer update rows.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.PingService;
import info.zalbebex.pro.mvp.model.entity.DomainInfo;
import info.zalbebex.pro.ui.adapter.DomainAdapter;
import info.zalbebex.pro.util.cache.ComicSettingCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class DomainSwitchBottomSheet extends QMUIBottomSheet {

    private RecyclerView recyclerView;
    private DomainAdapter adapter;
    private List<DomainInfo> domains = new ArrayList<>();
    /**
     * Holds every ping subscription so that dismiss() can drop the ones still running.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private String currentUrl = "https://comic.example";

    public DomainSwitchBottomSheet(Context context,String urls,DomainAdapter.OnDomainClickListener listener) {
        super(context);
        getBehavior().setAllowDrag(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_domain_switch, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // split takes a regex, so the pipe has to be escaped; "a|b|c" gives three entries. An
        // empty string gives one empty entry, so urlArray[0] always exists.
        String [] urlArray = urls.split("\\|");

        // A cached index at or past the end of the list, e.g. 3 with only two URLs, falls back to
        // the first URL.
        int currentIndex = ComicSettingCache.getLinePosition();

        if (currentIndex >= urlArray.length){
            currentUrl = urlArray[0];
        }else {
            currentUrl = urlArray[currentIndex];
        }

        for (String url: urlArray) {
            // Selection is by URL equality, so duplicates of the current URL are all marked
            // selected.
            domains.add(new DomainInfo(url,url.equals(currentUrl)));//选中当前线路
        }


        adapter = new DomainAdapter(domains, (domain, position) -> {
            onDomainClick(listener, domain, position);

        });

        recyclerView.setAdapter(adapter);
        addContentView(view);
    }

    private void onDomainClick(DomainAdapter.OnDomainClickListener listener, DomainInfo domain, int position) {
        selectUrl(domain.getUrl());
        // The position is saved before the listener runs, so the listener already sees the new
        // line in the cache.
        ComicSettingCache.setLinePosition(position);
        if (listener != null) {
            listener.onDomainClick(domain, position);
        }
        dismiss();
    }

    private void onPingSuccess(long startTime, DomainInfo domain, int position, Response res) throws Throwable {
        // Measures from just before subscribing to delivery on the main thread; starting at 1000
        // and arriving at 1180 stores 180.
        long latency = System.currentTimeMillis() - startTime;
        domain.setDelayMs(latency);
        adapter.notifyItemChanged(position);
    }

    private void onPingError(DomainInfo domain, int position, Throwable throwable) throws Throwable {
        // -2 marks a failed ping, distinct from the -1 set while it is pending.
        domain.setDelayMs(-2L); // 超时或错误
        adapter.notifyItemChanged(position);
    }

    private void pingAll() {
        for (int i = 0; i < domains.size(); i++) {
            DomainInfo domain = domains.get(i);
            long startTime = System.currentTimeMillis();
            // -1 marks the row as pending until its ping finishes.
            domain.setDelayMs(-1L);

            // Copies i into an effectively final local so that the lambdas can capture it.
            final int index = i;
            disposables.add(UseCase.get(PingService.class).pingUrl(domain.getUrl() + "/")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> onPingSuccess(startTime, domain, index, res), throwable -> onPingError(domain, index, throwable)));
        }
        // Redraws all rows once so that each one shows the pending state.
        adapter.notifyDataSetChanged();
    }
    //选中url
    private void selectUrl(String url) {
        for (DomainInfo d : domains){
            d.setSelected(d.getUrl().equals(url));
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // clear() disposes the pending pings but keeps the composite usable, so a later show() can
        // add new ones.
        disposables.clear();
    }

    @Override
    public void show() {
        super.show();
        // Pinging on every show means that reopening the sheet measures all lines again.
        pingAll();
    }
}
