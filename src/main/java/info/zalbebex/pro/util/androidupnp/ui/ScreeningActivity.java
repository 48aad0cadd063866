/*
 * Screen for casting video to a television over UPnP: it finds renderer devices on the local
 * network, lets the user pick one, and sends play, pause, stop, seek, volume and mute commands to
 * it through ClingPlayControl. initData acquires a Wi-Fi multicast lock, then finds the views,
 * wires the listeners, binds ClingUpnpService and registers a broadcast receiver, in that order.
 * Discovery callbacks from BrowseRegistryListener are moved onto the UI thread and fill
 * DevicesAdapter. Transport-state broadcasts become messages on InnerHandler, which records the
 * play state that startPlayback later reads. Event bus messages tagged "CAST_TV" start a new URL
 * on the chosen device, and onDestroy undoes every registration made in initData.
 */
package info.zalbebex.pro.util.androidupnp.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.Constants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.ui.view.MarqueeTextView;
import info.zalbebex.pro.util.DialogUtil;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.androidupnp.Config;
import info.zalbebex.pro.util.androidupnp.control.ClingPlayControl;
import info.zalbebex.pro.util.androidupnp.control.callback.ControlCallback;
import info.zalbebex.pro.util.androidupnp.control.callback.ControlReceiveCallback;
import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;
import info.zalbebex.pro.util.androidupnp.entity.ClingDeviceList;
import info.zalbebex.pro.util.androidupnp.entity.IDevice;
import info.zalbebex.pro.util.androidupnp.entity.IResponse;
import info.zalbebex.pro.util.androidupnp.listener.BrowseRegistryListener;
import info.zalbebex.pro.util.androidupnp.listener.DeviceListChangedListener;
import info.zalbebex.pro.util.androidupnp.service.ClingUpnpService;
import info.zalbebex.pro.util.androidupnp.service.manager.ClingManager;
import info.zalbebex.pro.util.androidupnp.service.manager.DeviceManager;
import info.zalbebex.pro.util.androidupnp.util.Utils;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.ArrayList;
import java.util.Collection;

import org.fourthline.cling.model.meta.Device;

/**
 * Builds its whole layout in code and acts as its own pull-to-refresh listener and seek bar
 * listener for both the progress bar and the volume bar.
 */
public class ScreeningActivity extends DiBaseActivity implements SwipeRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener {
    private static final String logTag;

    static {
        logTag = "ScreeningActivity";
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private DevicesAdapter devicesAdapter;
    private TextView noticeText;
    private SeekBar progressBar;
    private SeekBar volumeBar;
    private Switch muteSwitch;
    private Button downloadButton;
    private TextView castUrlText;
    private ImageView copyImage;
    private LinearLayout ipLayout;
    private String castLink;
    /**
     * Held from initData to onDestroy; it stays null if creating or acquiring the lock threw.
     */
    WifiManager.MulticastLock multicastLock;
    private Context context;
    /**
     * Created while the activity is being constructed, so it is bound to that thread's looper; the
     * broadcast receiver and the play callbacks post state messages here instead of touching the
     * UI directly.
     */
    private Handler handler = new InnerHandler();
    /**
     * Shared by every transport command on this screen; its current state (1 playing, 2 paused, 3
     * stopped, as set by InnerHandler) decides whether startPlayback resumes or starts the URL
     * again.
     */
    private ClingPlayControl playControl = new ClingPlayControl();
    /**
     * Receives device add and remove events from the UPnP registry; it is attached to the registry
     * when the service connects and detached on disconnect or destroy.
     */
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Runs once the bound service is up; ClingManager must receive the service and a
        // DeviceManager before its registry exists, so the listener is added and the search starts
        // only after both setters.
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(logTag, "mUpnpServiceConnection onServiceConnected");

            // 获取服务对象
            ClingUpnpService.LocalBinder localBinder = (ClingUpnpService.LocalBinder) service;
            ClingUpnpService mClingUpnpService = localBinder.getService();

            ClingManager.getInstance().getDevices();
            // 设置服务对象后，用以控制设备
            ClingManager manager = ClingManager.getInstance();
            manager.setUpnpService(mClingUpnpService);
            manager.setDeviceManager(new DeviceManager());
            manager.getRegistry().addListener(registryListener);
            manager.searchDevices();
        }

        // Detaches the listener before clearing the service, because getRegistry goes through the
        // manager's service.
        public void onServiceDisconnected(ComponentName className) {
            Log.e(logTag, "mUpnpServiceConnection onServiceDisconnected");
            ClingManager.getInstance().getRegistry().removeListener(registryListener);
            ClingManager.getInstance().setUpnpService(null);
        }
    };
    
    /**
     * BIND_AUTO_CREATE starts ClingUpnpService if needed; the actual setup happens later in
     * onServiceConnected.
     */
    private void bindClingService() {
        bindService(new Intent(this, ClingUpnpService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Resolves a theme attribute to the style it names and wraps the base context with that style,
     * so views built from the result pick up that style as their theme; provideContentView uses it
     * to give the seek bars the horizontal progress bar look.
     */
    private static Context createThemedContext(Context base, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        base.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return new ContextThemeWrapper(base, typedvalueattr.resourceId);
    }

    /**
     * Needs initViews to have run first and downloadButton to have been created in
     * provideContentView, since every field touched here is dereferenced.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(this);
        devicesAdapter.setOnItemClickListener((OnItemClickListener) this::onDeviceItemClick);
        // Registry events can arrive off the main thread, so both callbacks hop to the UI thread
        // before changing the adapter.
        registryListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {
            @Override
            public void onDeviceAdded(IDevice device) {
                runOnUiThread(() -> addDevice(device));
            }

            @Override
            public void onDeviceRemoved(IDevice device) {
                runOnUiThread(() -> removeDevice(device));
            }

            // Keeps only devices that expose a renderer; if the lookup throws, the trace is
            // printed and the device is still added.
            private void addDevice(IDevice device) {
                ClingDevice d = (ClingDevice) device;
                // 找不到匹配的设备则不添加
                try {
                    Device[] devices = d.getDevice().findDevices(ClingManager.RENDERER_TYPE);
                    if (devices == null || devices.length == 0) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The header is the "searching" hint added in initViews, so the first device found
                // replaces it.
                if (devicesAdapter.getHeaderLayoutCount() > 0) {
                    devicesAdapter.removeAllHeaderView();
                }
                devicesAdapter.addData(d);
            }

            private void removeDevice(IDevice device) {
                if (null != devicesAdapter && !EmptyUtil.isEmpty(devicesAdapter.getData())) {
                    // Matching relies on ClingDevice equality, so the removed device must compare
                    // equal to the instance that was added; an index of -1 means it was never
                    // listed and nothing is removed.
                    int index = devicesAdapter.getData().indexOf((ClingDevice) device);
                    if (index >= 0) {
                        devicesAdapter.remove(index);
                    }
                }
            }
        });

        // Each toggle sends the new mute state straight to the renderer; the outcome is only
        // logged, so the switch does not roll back on failure.
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playControl.setMute(isChecked, new ControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        Log.e(logTag, "setMute success");
                    }

                    @Override
                    public void fail(IResponse response) {
                        Log.e(logTag, "setMute fail");
                    }
                });
            }
        });
        // Both bars share one listener; onStopTrackingTouch tells them apart by view id, so
        // commands go out only when the user lets go.
        progressBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        downloadButton.setOnClickListener(view -> copyCastUrl(view));
    }

    /**
     * Looks up the views by the ids assigned in provideContentView, so those ids must stay in step
     * with the ones built there.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.srl_refresh);
        noticeText = findViewById(R.id.tv_selected);
        progressBar = findViewById(R.id.seekbar_progress);
        volumeBar = findViewById(R.id.seekbar_volume);
        muteSwitch = findViewById(R.id.sw_mute);
        castUrlText = findViewById(R.id.tv_play_ip);
        copyImage = findViewById(R.id.iv_copy);
        ipLayout = findViewById(R.id.ll_ip);

        // The adapter starts with no data and a text header that acts as the empty-state message
        // until the first renderer is added.
        devicesAdapter = new DevicesAdapter(null);
        TextView textView = new TextView(this);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText("设备搜索中, 请稍后...\n" +
                "请确保手机与电视处于同一网络下\n\n" +
                "若搜索不到电视请尝试重启手机或电视");
        textView.setTextColor(ResUtil.getColor(R.color.text_hint));
        textView.setPadding(0, SizeUtils.dp2px(5.0f), 0, SizeUtils.dp2px(5.0f));
        devicesAdapter.addHeaderView(textView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(devicesAdapter);

        // The "duration" extra is divided by 1000, so the bar counts whole thousandths of it; for
        // example 125000 gives a max of 125, and the default of 2000 gives 2.
        progressBar.setMax((int) (getIntent().getLongExtra("duration", 2000) / 1000));
        volumeBar.setMax(100);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(this::onBackClick);
        applyToolbarNavIconTint(toolbar, ResUtil.getColor(R.color.white));

        // Sends a request stamped with the current time and ignores the response and any error;
        // bindToLifecycle ends the subscription with the activity lifecycle.
        UseCase.get(UserService.class)
                .getStartPlay(System.currentTimeMillis())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp resp) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        copyImage.setOnClickListener(this::showLinkDialog);
        // When no user is logged in the link row stays hidden and castLink remains null, which
        // onCopyLinkClick reports as a failure.
        if (UserCache.isLoggedIn()) {
            ipLayout.setVisibility(View.VISIBLE);
            // The link is Constants.appIdTwo plus "/player.html?" plus the current user's uid.
            castLink = Constants.appIdTwo + "/player.html?" + UserCache.loadCurrentUser().getUid();
            castUrlText.setText("网页投屏链接: " + castLink);
        }
    }

    /**
     * The four button handlers all go through onClick, which checks for a selected device and then
     * switches on the button id.
     */
    private void onPlayButtonClick(View view) {
        onClick(view);
    }

    private void onPauseButtonClick(View view) {
        onClick(view);
    }

    private void onNextButtonClick(View view) {
        onClick(view);
    }

    private void onStopButtonClick(View view) {
        onClick(view);
    }

    /**
     * Stores the tapped device in ClingManager even when its underlying Device is null, but marks
     * it selected in the adapter only when that Device exists; onClick checks the adapter's
     * selection.
     */
    private void onDeviceItemClick(BaseQuickAdapter adapter, View view, int pos) {
        ClingDevice item = (ClingDevice) adapter.getItem(pos);
        if (Utils.isNull(item)) {
            return;
        }
        ClingManager.getInstance().setSelectedDevice(item);
        if (Utils.isNull(item.getDevice())) {
            return;
        }

        devicesAdapter.setSelectedDevice(item);
    }

    /**
     * Copies Constants.appIdTwo plus "?tv" to the clipboard and passes the same string with a
     * "copied, open in a browser" message to UIHelper; the view argument is not read.
     */
    private static void copyCastUrl(View view) {
        String castUrl = Constants.appIdTwo + "?tv";
        UIHelper.copyToClipboard(castUrl);
        UIHelper.openFileWithMimeType(castUrl, "地址已复制, 请在浏览器中打开!");
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Both dialogs are built on first use and reused afterwards; onDestroy dismisses them through
     * DialogUtil.
     */
    MaterialDialog linkDialog, hintDialog = null;

    /**
     * Positive-button handler of the link dialog; it copies castLink or shows an error toast when
     * the link was never built.
     */
    private void onCopyLinkClick(MaterialDialog dialog, DialogAction which) {
        if (EmptyUtil.isEmpty(castLink)) {
            ToastComponent.showError("投屏链接获取失败！");
            return;
        }
        UIHelper.copyToClipboard(castLink);
        ToastComponent.showSuccess("复制成功！");
    }

    /**
     * Built lazily once, so later taps show the same dialog instance.
     */
    private void showLinkDialog(View view) {
        if (linkDialog == null) {
            linkDialog = new MaterialDialog.Builder(this)
                    .title("投屏链接🔗")
                    .content("可在任意设备的浏览器中输入投屏链接并打开(个别浏览器无法直接播放m3u8格式视频，可以多换两个浏览器试试）")
                    .positiveText("复制链接")
                    .onPositive(this::onCopyLinkClick)
                    .build();
        }
        linkDialog.show();
    }

    /**
     * The result is only logged; the displayed state changes when the renderer's paused broadcast
     * reaches InnerHandler.
     */
    private void pausePlayback() {
        playControl.pause(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.e(logTag, "pause success");
            }

            @Override
            public void fail(IResponse response) {
                Log.e(logTag, "pause fail");
            }
        });
    }

    private void startPlayback() {
        //已经停止播放了，则重新开始播放
        if (playControl.getCurrentState() == 3) {
            // State 3 is what InnerHandler stores on a stopped broadcast; after a stop the
            // renderer needs the URL again, and on success the AVTransport and RenderingControl
            // registrations are renewed for the new session.
            playControl.playNew(Config.playUrl, new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    Log.e(logTag, "play success");
                    ClingManager.getInstance().registerAVTransport(context);
                    ClingManager.getInstance().registerRenderingControl(context);
                }

                @Override
                public void fail(IResponse response) {
                    Log.e(logTag, "play fail");
                    // Failure is sent as message 165, which InnerHandler turns into a cast-failed
                    // toast on the handler's thread.
                    handler.sendEmptyMessage(165);
                }
            });
        } else {
            //正常投放，执行播放
            playControl.play(new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    Log.e(logTag, "play success");
                }

                @Override
                public void fail(IResponse response) {
                    Log.e(logTag, "play fail");
                    handler.sendEmptyMessage(165);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Refreshing reuses devices already found rather than starting a new search, so the
        // spinner is cleared right away and the list is disabled only while it is refilled.
        refreshLayout.setRefreshing(true);
        recyclerView.setEnabled(false);
        refreshLayout.setRefreshing(false);
        refreshDevices();
        recyclerView.setEnabled(true);
    }

    /**
     * A null collection leaves the adapter untouched, while a non-null one replaces its data with
     * a copy; ClingDeviceList receives the same collection either way.
     */
    private void refreshDevices() { // 重用已经发现的设备 重新遍历 刷新设备列表
        Collection<ClingDevice> devices = ClingManager.getInstance().getDevices();
        ClingDeviceList.getInstance().setDevices(devices);
        if (null != devices) {
            devicesAdapter.setNewData(new ArrayList<>(devices));
        }
    }

    /**
     * Assigned in registerTransportReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver transportReceiver;

    /**
     * The four actions match the ones TransportStateBroadcastReceiver tests, so adding a state
     * means updating both places.
     */
    private void registerTransportReceiver() {
        this.transportReceiver = new TransportStateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.musicdownload.util.androidupnp.action.playing");
        intentFilter.addAction("com.example.musicdownload.util.androidupnp.action.paused_playback");
        intentFilter.addAction("com.example.musicdownload.util.androidupnp.action.stopped");
        intentFilter.addAction("com.example.musicdownload.util.androidupnp.action.transitioning");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, transportReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Like pause, only logged; state 3 is stored when the stopped broadcast arrives, not here.
     */
    private void stopPlayback(){
        playControl.stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.e(logTag, "stop success");
            }

            @Override
            public void fail(IResponse response) {
                Log.e(logTag, "stop fail");
            }
        });
    }

    /**
     * Builds the screen top to bottom: toolbar, pull-to-refresh device list, notice text, link
     * row, mute row, progress and volume rows, control buttons, download button and scrolling
     * hint. Each id set here is the one initViews looks up.
     */
    @Override
    protected View provideContentView() {
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // The toolbar gets its style through a themed context because its id and title are set in
        // code rather than inflated.
        Toolbar toolbarView = new Toolbar(new ContextThemeWrapper(this, R.style.ToolbarStyle));
        toolbarView.setId(R.id.toolbar);
        toolbarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(56.0f)));
        toolbarView.setTitle("TV投屏");
        toolbarView.setTitleTextColor(ResUtil.getColor(R.color.white));
        container.addView(toolbarView);

        SwipeRefreshLayout refresh = new SwipeRefreshLayout(this);
        refresh.setId(R.id.srl_refresh);
        // Zero height with weight 1 lets the device list take all vertical space left by the fixed
        // rows below.
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        refreshParams.weight = 1.0f;
        refresh.setLayoutParams(refreshParams);

        RecyclerView recycler = new RecyclerView(this);
        recycler.setId(R.id.recyclerView);
        recycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh.addView(recycler);

        container.addView(refresh);

        TextView selected = new TextView(this);
        selected.setId(R.id.tv_selected);
        selected.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        selected.setText("通知");
        selected.setTextColor(Color.parseColor("#FFFFFFFF"));
        selected.setTextSize(TypedValue.COMPLEX_UNIT_SP, SizeUtils.getDimen(R.dimen.text_size_large));
        selected.setVisibility(View.GONE);
        selected.setPadding(0, SizeUtils.dp2px(16.0f), 0, SizeUtils.dp2px(16.0f));
        container.addView(selected);

        // Hidden by default; initViews shows it only for a logged-in user.
        LinearLayout ipLayout = new LinearLayout(this);
        ipLayout.setId(R.id.ll_ip);
        LinearLayout.LayoutParams ipLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ipLayoutParams.setMargins(SizeUtils.dp2px(15.0f), 0, SizeUtils.dp2px(15.0f), 0);
        ipLayout.setLayoutParams(ipLayoutParams);
        ipLayout.setOrientation(LinearLayout.HORIZONTAL);
        ipLayout.setVisibility(View.GONE);

        TextView playIp = new TextView(this);
        playIp.setId(R.id.tv_play_ip);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.weight = 1.0f;
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        playIp.setLayoutParams(tvParams);
        playIp.setText("投屏链接获取中....");
        playIp.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        ipLayout.addView(playIp);

        ImageView copy = new ImageView(this);
        copy.setId(R.id.iv_copy);
        copy.setLayoutParams(new LinearLayout.LayoutParams(SizeUtils.dp2px(50.0f), SizeUtils.dp2px(50.0f)));
        copy.setPadding(SizeUtils.dp2px(15.0f), SizeUtils.dp2px(15.0f), SizeUtils.dp2px(15.0f), SizeUtils.dp2px(15.0f));
        copy.setImageResource(R.drawable.icon_copy);
        ipLayout.addView(copy);

        container.addView(ipLayout);

        LinearLayout muteLayout = new LinearLayout(this);
        LinearLayout.LayoutParams muteLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        muteLayoutParams.setMargins(SizeUtils.dp2px(15.0f), 0, SizeUtils.dp2px(15.0f), 0);
        muteLayout.setLayoutParams(muteLayoutParams);
        muteLayout.setOrientation(LinearLayout.HORIZONTAL);

        Switch muteSw = new Switch(this);
        muteSw.setId(R.id.sw_mute);
        muteSw.setText("静音");
        muteSw.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        muteLayout.addView(muteSw);

        TextView hint = new TextView(this);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.setMargins(SizeUtils.dp2px(10.0f), 0, 0, 0);
        hint.setLayoutParams(hintParams);
        hint.setText("投屏请优先使用超清源资源");
        hint.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        muteLayout.addView(hint);

        container.addView(muteLayout);

        LinearLayout progressLayout = new LinearLayout(this);
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(30.0f));
        progressLayoutParams.setMargins(SizeUtils.dp2px(15.0f), 0, 0, 0);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView progressLabel = new TextView(this);
        progressLabel.setText("进度");
        progressLabel.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        progressLayout.addView(progressLabel);

        // One themed context is shared by the progress and volume bars so both get the same
        // horizontal progress bar style.
        Context themedSeek = createThemedContext(this, android.R.attr.progressBarStyleHorizontal);
        SeekBar progressSeek = new SeekBar(themedSeek);
        progressSeek.setId(R.id.seekbar_progress);
        progressSeek.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        progressLayout.addView(progressSeek);

        container.addView(progressLayout);

        LinearLayout volumeLayout = new LinearLayout(this);
        LinearLayout.LayoutParams volumeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(30.0f));
        volumeLayoutParams.setMargins(SizeUtils.dp2px(15.0f), 0, 0, 0);
        volumeLayout.setLayoutParams(volumeLayoutParams);
        volumeLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView volumeLabel = new TextView(this);
        volumeLabel.setText("音量");
        volumeLabel.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        volumeLayout.addView(volumeLabel);

        SeekBar volumeSeek = new SeekBar(themedSeek);
        volumeSeek.setId(R.id.seekbar_volume);
        volumeSeek.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        volumeLayout.addView(volumeSeek);

        container.addView(volumeLayout);

        LinearLayout controls = new LinearLayout(this);
        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlsParams.setMargins(0, 0, 0, SizeUtils.dp2px(10.0f));
        controls.setLayoutParams(controlsParams);
        controls.setGravity(Gravity.CENTER_HORIZONTAL);

        Button play = new Button(this);
        play.setId(R.id.bt_play);
        play.setText("播放");
        controls.addView(play);
        // Buttons are wired here rather than in setupListeners; the ids set on them are what
        // onClick switches on.
        play.setOnClickListener(this::onPlayButtonClick);

        Button pause = new Button(this);
        pause.setId(R.id.bt_pause);
        pause.setText("暂停");
        controls.addView(pause);
        pause.setOnClickListener(this::onPauseButtonClick);

        Button next = new Button(this);
        next.setId(R.id.bt_next);
        next.setText("下一集");
        controls.addView(next);
        next.setOnClickListener(this::onNextButtonClick);

        Button stop = new Button(this);
        // 添加停止按钮
        stop.setId(R.id.bt_stop);
        stop.setText("停止");
        stop.setOnClickListener(this::onStopButtonClick);

        controls.addView(stop);

        container.addView(controls);

        // The only view kept as a field without findViewById, so setupListeners depends on this
        // method having run first.
        downloadButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        downloadButton.setLayoutParams(buttonParams);
        downloadButton.setText("电视专用版本下载");
        downloadButton.setTextColor(ResUtil.resolveThemeAttribute(R.attr.text_description));
        container.addView(downloadButton);

        MarqueeTextView hintView = new MarqueeTextView(this);
        hintView.setId(R.id.tv_hint);
        LinearLayout.LayoutParams hintViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintViewParams.setMargins(SizeUtils.dp2px(15.0f), 0, SizeUtils.dp2px(15.0f), SizeUtils.dp2px(15.0f));
        hintView.setLayoutParams(hintViewParams);
        hintView.setText("投屏失败解决方法: 1.电视上提示播放错误: 这种情况大概率是电视系统自带的播放器不支持m3u8的视频格式导致的, 可以尝试切换到超清源再投屏试试或者在电视上安装一个「乐播投屏」APP，然后再重新投屏试试。2.搜索不到电视或者其他问题都可以通过安装「乐播投屏」APP来解决！");
        hintView.setTextColor(ContextCompat.getColor(this, R.color.text_highlight));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

        container.addView(hintView);

        return container;
    }

    /**
     * Returns 0 because the layout comes from provideContentView.
     */
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void afterCreate() {

    }

    /**
     * The multicast lock lets the Wi-Fi interface receive the multicast packets used for device
     * discovery; a failure is printed and setup continues.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            multicastLock = manager.createMulticastLock("upnp_search");
            multicastLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored for the handler toasts and the ClingManager registrations made in play callbacks.
        context = this;

        // The order matters: views must exist before listeners are attached, and the registry
        // listener must have its device callback before the service connects and discovery begins.
        initViews();
        setupListeners();
        bindClingService();
        registerTransportReceiver();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "GET_SERVER_IP")
    public void getServerIp(String serverIp) {

    }

    /**
     * Commands need a selected device; without one a warning toast is shown, whichever button was
     * pressed.
     */
    public void onClick(View view) {
        int id = view.getId();
        // 获取当前选择的投放目标设备
        if (null != devicesAdapter && null != devicesAdapter.getSelectedDevice()) {
            switch (id) {
                case R.id.bt_next:
                    // "Next" is not sent to the renderer; it posts an empty string under the
                    // "PLAY_NEXT" tag and expects a "CAST_TV" event to come back into playNext.
                    EventBus.getDefault().post("", "PLAY_NEXT");
                    break;
                case R.id.bt_pause:
                    pausePlayback();
                    break;
                case R.id.bt_play:
                    startPlayback();
                    break;
                case R.id.bt_stop:
                    stopPlayback();
                    break;
                default:
                    break;
            }
        } else {
            ToastComponent.showWarn("请选择连接设备!");
        }
    }

    /**
     * Undoes initData's registrations: releases the lock, drops pending handler messages, detaches
     * the registry listener, unbinds the service and unregisters the receiver before destroying
     * the shared ClingManager and clearing the device list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != multicastLock) {
            multicastLock.release();
        }

        DialogUtil.dismiss(linkDialog);
        DialogUtil.dismiss(hintDialog);
        // A null token removes every pending message and callback, so no toast fires after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        registryListener.setOnDeviceListChangedListener(null);
        // The registry is reached through the manager's service, which may never have connected or
        // may already be cleared by onServiceDisconnected.
        if (ClingManager.getInstance().getRegistry() != null) {
            ClingManager.getInstance().getRegistry().removeListener(registryListener);
        }
        unbindService(serviceConnection);
        unregisterReceiver(transportReceiver);
        ClingManager.getInstance().destroy();
        ClingDeviceList.getInstance().clear();
    }

    /**
     * Turns broadcast-derived messages 161 to 164 and the failure message 165 into toasts and into
     * the state kept on playControl.
     */
    private final class InnerHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 161:
                    Log.i(logTag, "Execute PLAY_ACTION");
                    Toast.makeText(context, "正在投放", Toast.LENGTH_SHORT).show();
                    // The values 1, 2 and 3 written here are what startPlayback compares against,
                    // 3 meaning stopped.
                    playControl.setCurrentState(1);
                    break;
                case 162:
                    Log.i(logTag, "Execute PAUSE_ACTION");
                    playControl.setCurrentState(2);
                    break;
                case 163:
                    Log.i(logTag, "Execute STOP_ACTION");
                    playControl.setCurrentState(3);
                    break;
                case 164:
                    Log.i(logTag, "Execute TRANSITIONING_ACTION");
                    Toast.makeText(context, "正在连接", Toast.LENGTH_SHORT).show();
                    break;
                case 165:
                    Log.e(logTag, "Execute ERROR_ACTION");
                    Toast.makeText(context, "投放失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.e(logTag, "Start Seek");
    }

    /**
     * Reads the bar only when the touch ends, so dragging sends one command instead of one per
     * step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.e(logTag, "Stop Seek");
        switch (seekBar.getId()) {
            case R.id.seekbar_progress:
                // Undoes the division in initViews and playNext; for example progress 30 on a bar
                // built from duration 125000 seeks to 30000.
                int progress = seekBar.getProgress() * 1000;
                playControl.seek(progress, new ControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        Log.e(logTag, "seek success");
                    }

                    @Override
                    public void fail(IResponse response) {
                        Log.e(logTag, "seek fail");
                    }
                });
                break;
            case R.id.seekbar_volume:
                // The volume bar's max is 100, so the value sent is 0 to 100.
                final int volume =  seekBar.getProgress();
                //设置音量
                playControl.setVolume(volume, new ControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        Log.e(logTag, "volume success");
                    }

                    @Override
                    public void fail(IResponse response) {
                        Log.e(logTag, "volume fail");
                    }
                });
                break;
            default:
        }
    }

    /**
     * Receives a list whose first item is the URL and whose second is a duration, as text, in the
     * same units as the "duration" extra; the URL also becomes Config.playUrl so a later play
     * after stop reuses it.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "CAST_TV")
    public void playNext(final ArrayList<Object> items) {
        // 指定跳转到某条开始播放
        Config.playUrl = items.get(0).toString();
        // The progress bar is reset before the new URL is sent, while the new max is set only
        // after the renderer accepts it.
        progressBar.setProgress(0);
        this.playControl.playNew(Config.playUrl, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.e(logTag, "play success");
                // Divides the duration by 1000 as initViews does; "90000" gives a max of 90.
                progressBar.setMax(Integer.valueOf(items.get(1).toString()) / 1000);
                ClingManager.getInstance().registerAVTransport(context);
                ClingManager.getInstance().registerRenderingControl(context);
            }

            @Override
            public void fail(IResponse response) {
                Log.e(logTag, "play fail");
                handler.sendEmptyMessage(165);
            }
        });
    }

    /**
     * Maps each transport action to its handler message; actions not listed are ignored.
     */
    private class TransportStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(logTag, "Receive playback intent:" + action);
            if ("com.example.musicdownload.util.androidupnp.action.playing".equals(action)) {
                handler.sendEmptyMessage(161);
            } else if ("com.example.musicdownload.util.androidupnp.action.paused_playback".equals(action)) {
                handler.sendEmptyMessage(162);
            } else if ("com.example.musicdownload.util.androidupnp.action.stopped".equals(action)) {
                handler.sendEmptyMessage(163);
            } else if ("com.example.musicdownload.util.androidupnp.action.transitioning".equals(action)) {
                handler.sendEmptyMessage(164);
            }
        }
    }

    /**
     * Lazily builds the troubleshooting dialog once and shows the same instance on later calls.
     */
    @OnClick(R.id.tv_hint)
    void showHint() {
        if (hintDialog == null) {
            hintDialog = new MaterialDialog.Builder(this)
                    .title("投屏失败解决方法")
                    .content("1.电视提示播放错误: 这种情况大概率是电视系统自带的播放器不支持m3u8的视频格式导致的, 可以尝试切换到超清源再投屏试试或者在电视上安装一个「乐播投屏」APP，然后再重新投屏试试。\n2.搜索不到电视或者其他问题都可以尝试再电视上安装「乐播投屏」APP来解决！")
                    .build();
        }
        hintDialog.show();
    }

    /**
     * Implements all three ControlReceiveCallback methods as no-ops, so any result passed to it is
     * dropped.
     */
    private static class IgnoreReceiveCallback implements ControlReceiveCallback {
        @Override
        public void success(IResponse response) {

        }

        @Override
        public void fail(IResponse response) {

        }

        @Override
        public void receive(IResponse response) {

        }
    }
}
