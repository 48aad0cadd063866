/*
 * Shows one tab of the user's saved collections, as a vertical list or a grid, loaded from the
 * user service for the type and comics flag passed through newInstance. initData reads those
 * arguments, picks the option menu and calls requestCollections, which fills whichever adapter is
 * active and refreshes a count header. A long click or the more button opens a dialog whose choice
 * either deletes the item or moves it to another type. Both remove the item locally on success,
 * and a move is posted on the event bus so the loaded tab for the target type inserts the item
 * through switchDataSource.
 */
package info.zalbebex.pro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.eventbus.EventBus;
import com.privenix.core.eventbus.Subscriber;
import com.privenix.core.eventbus.ThreadMode;
import com.privenix.core.http.cases.base.UseCase;
import com.afollestad.materialdialogs.MaterialDialog;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.mvp.model.webs.Mangabz;
import info.zalbebex.pro.ui.activity.CollectionActivity;
import info.zalbebex.pro.tools.activity.AgentWebActivity2;
import info.zalbebex.pro.ui.adapter.CollectionAdapter;
import info.zalbebex.pro.ui.adapter.CollectionGridAdapter;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.UIHelper;
import info.zalbebex.pro.util.cache.SettingCache;
import info.zalbebex.pro.util.cache.ThemeCache;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CollectionFragment extends BaseLazyFragment {
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.refreshLayout)
	SwipeRefreshLayout refreshLayout;
	TextView listHeader;
	TextView gridHeader;
	MaterialDialog optionsDialog;

	/**
	 * Chooses which adapter receives loads, inserts, removals and clears. initViews overwrites it
	 * from the saved setting.
	 */
	boolean isListMode = true;
	/**
	 * Passed unchanged to the service and reused on each pull-to-refresh.
	 */
	private String sortOrder = "TIME_DESC";
	/**
	 * Selects the menu in initData. switchDataSource accepts an inserted item only when the item's
	 * type equals this value.
	 */
	private int collectionType = 0;
	private boolean isComics = false;

	/**
	 * Both adapters start empty and live as long as the fragment, so switchLayoutMode can hand
	 * data from one to the other.
	 */
	CollectionAdapter listAdapter = new CollectionAdapter(null);
	CollectionGridAdapter gridAdapter = new CollectionGridAdapter(null);
	/**
	 * Remembered when the dialog opens, because the dialog callback only receives the index of the
	 * menu entry, not the adapter position.
	 */
	private int selectedPosition = 0;

	/**
	 * Starts empty. A collection type other than 0, 1 or 2 leaves the menu as it was before.
	 */
	private String[] menuItems = new String[0];

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_default;
	}

	@Override
	public void initViews(@Nullable Bundle savedInstanceState) {
		isListMode = SettingCache.getCollectionLayoutList();
		
		setupRefreshColors();

		if (isListMode) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.setAdapter(listAdapter);
		} else {
			// Seven columns on tablets and three otherwise; switchLayoutMode uses the same counts.
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ScreenUtils.isTablet() ? 7 : 3));
			recyclerView.setAdapter(gridAdapter);
		}
		refreshLayout.setOnRefreshListener(() -> onRefresh());

		listAdapter.setOnItemChildClickListener((adapter, view, position) -> onListItemChildClick(adapter, view, position));

		listAdapter.setOnItemChildLongClickListener((adapter, view, position) -> onListItemChildLongClick(adapter, view, position));

		gridAdapter.setOnItemClickListener((adapter, view, position) -> onGridItemClick(adapter, view, position));

		gridAdapter.setOnItemLongClickListener((adapter, view, position) -> onGridItemLongClick(adapter, view, position));

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Each scroll passes its vertical delta to the host, but only when the host is a
				// CollectionActivity, so that activity can show or hide its button.
				if (getActivity() != null && getActivity() instanceof CollectionActivity) {
					((CollectionActivity) getActivity()).updateFabVisibility(dy);
				}
			}
		});
	}

	@Override
	protected void bindViews(View view) {
	}

	@Override
	protected void initListeners() {
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "UPDATE_COLLECTION_TYPE")
	public void switchDataSource(Collection collection) {
		// Only tabs whose data is already loaded and whose type matches take the item. The sending
		// tab ignores its own post, because its type is the item's old type. Inserting at index 0
		// keeps the newest item first without a reload.
		if (isLoaded && collectionType == collection.getType()) {
			// 数据一直按照最新的展示
			if (isListMode) {
				listAdapter.addData(0, collection);
				updateCountHeader(listAdapter.getData().size());
			} else {
				gridAdapter.addData(0, collection);
				updateCountHeader(gridAdapter.getData().size());
			}
		}
	}

	@Override
	public void initData() {
		refreshLayout.setRefreshing(true);
		// Bundle.getInt returns 0 for a missing key, so a fragment created without newInstance
		// behaves as type 0.
		collectionType = getArguments().getInt("type");
		isComics = getArguments().getBoolean("isComics", false);

		// 根据收藏类型设置菜单项
		if (collectionType == 0) {
			// Each menu leaves out the tab's own state. onOptionSelected matches these labels by
			// substring, so the wording must keep those words.
			menuItems = new String[]{"标记为 想看", "标记为 已看完", "删除收藏"};
		} else if (collectionType == 1) {
			menuItems = new String[]{"标记为 在看", "标记为 已看完", "删除收藏"};
		} else if (collectionType == 2) {
			menuItems = new String[]{"标记为 想看", "标记为 在看", "删除收藏"};
		}

		requestCollections(sortOrder);
	}

	private void onRefresh() {
		// A pull re-reads the arguments and the menu, then reloads with the current sort order.
		initData();
	}

	private void onListItemChildClick(BaseQuickAdapter adapter, View view, int position) {
		switch (view.getId()) {
			case R.id.content:
				Collection item = listAdapter.getItem(position);
				if (item == null) return;

				// Addresses accepted by Mangabz open in the web view activity. Everything else
				// opens the detail screen, with the last played entry passed along when one is
				// recorded.
				if (Mangabz.isTureAddress(item.getUrl())) {
					Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
					intent.putExtra("url", item.getUrl());
					intent.putExtra("title", item.getTitle());
					startActivity(intent);
				} else {
					// 检查是否有最新播放信息
					if (EmptyUtil.isNotEmpty(item.getLatestPlayTitle())) {
						UIHelper.openAnimeDetailWithPlayInfo(getActivity(), item.getTitle(), item.getUrl(), 
								"上次播放: " + item.getLatestPlayTitle(), item.getLatestPlayUrl());
					} else {
						UIHelper.openAnimeDetail(getActivity(), item.getTitle(), item.getUrl());
					}
				}
				break;
			case R.id.iv_more: // 点击更多按钮也显示选项菜单
				showOptionsDialog(position);
				break;
		}
	}

	private boolean onListItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
		showOptionsDialog(position);
		// Returning true consumes the long click so no plain click follows.
		return true;
	}

	private void onGridItemClick(BaseQuickAdapter adapter, View view, int position) {
		Collection item = gridAdapter.getItem(position);
		if (item == null) return;

		if (Mangabz.isTureAddress(item.getUrl())) {
			Intent intent = new Intent(getActivity(), AgentWebActivity2.class);
			intent.putExtra("url", item.getUrl());
			intent.putExtra("title", item.getTitle());
			startActivity(intent);
		} else {
			// 检查是否有最新播放信息
			if (EmptyUtil.isNotEmpty(item.getLatestPlayTitle())) {
				UIHelper.openAnimeDetailWithPlayInfo(getActivity(), item.getTitle(), item.getUrl(), 
						"上次播放: " + item.getLatestPlayTitle(), item.getLatestPlayUrl());
			} else {
				UIHelper.openAnimeDetail(getActivity(), item.getTitle(), item.getUrl());
			}
		}
	}

	private boolean onGridItemLongClick(BaseQuickAdapter adapter, View view, int position) {
		showOptionsDialog(position);
		return true;
	}

	private void onOptionSelected(MaterialDialog materialDialog, View view, int which, CharSequence text) {
		String optionText = text.toString();
		// Maps the chosen label to a target type: 想看 gives 1, 在看 gives 0 and 已看完 gives 2. On a
		// type 0 tab, picking the first entry therefore moves the item to type 1.
		if (optionText.contains("想看")) {
			updateCollectionType(selectedPosition, 1);
		} else if (optionText.contains("在看")) {
			updateCollectionType(selectedPosition, 0);
		} else if (optionText.contains("已看完")) {
			updateCollectionType(selectedPosition, 2);
		} else if (optionText.contains("删除")) {
			deleteCollection(selectedPosition);
		}
	}

	public static CollectionFragment newInstance(int type, boolean isComics) {
		CollectionFragment fragment = new CollectionFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putBoolean("isComics", isComics);
		fragment.setArguments(args);
		return fragment;
	}

	private void showOptionsDialog(int position) {
		selectedPosition = position;
		// The dialog is built once from the menu items present at that moment and then reused.
		// Only the remembered position changes between openings.
		if (optionsDialog == null) {
			optionsDialog = new MaterialDialog.Builder(getContext())
					.items(menuItems)
					.itemsCallback(this::onOptionSelected)
					.build();
		}
		optionsDialog.show();
	}

	public void updateCountHeader(int count) {
		// Comics tabs get no count header at all.
		if (isComics) {
			return;
		}
		// Each header is created once and added to its adapter; later calls only change the text.
		// With a limit of 100 and five items it reads 收藏夹总容量: 100, 当前已收藏:5.
		if (listHeader == null) {
			listHeader = new TextView(getContext());
			listHeader.setGravity(Gravity.CENTER);
			listHeader.setPadding(0, SizeUtils.dp2px(5.0F), 0, 0);
			listHeader.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
			listAdapter.addHeaderView(listHeader);
		}
		listHeader.setText("收藏夹总容量: " + UserCache.getCollectionLimit() + ", 当前已收藏:" + count);

		// Both headers are updated even though only one adapter is attached, so switching layout
		// still shows the current count.
		if (gridHeader == null) {
			gridHeader = new TextView(getContext());
			gridHeader.setGravity(Gravity.CENTER);
			gridHeader.setPadding(0, SizeUtils.dp2px(5.0F), 0, 0);
			gridHeader.setTextColor(ResUtil.getColor(ThemeCache.getToolbarColor()));
			gridAdapter.addHeaderView(gridHeader);
		}
		gridHeader.setText("收藏夹总容量: " + UserCache.getCollectionLimit() + ", 当前已收藏:" + count);
	}

	public void stopRefreshing(boolean keepData) {
		// The layout is null once the view binding has been cleared.
		if (refreshLayout == null) return;
		refreshLayout.setRefreshing(false);
		// Without keepData, the active adapter is emptied and the header is reset to zero.
		if (!keepData) {
			if (isListMode) {
				listAdapter.setNewData(null);
			} else {
				gridAdapter.setNewData(null);
			}
			updateCountHeader(0);
		}
	}

	/**
	 * On success the deleted item is removed locally, wherever it now stands, instead of reloading
	 * the list.
	 */
	public void deleteCollection(int position) {
		Collection item;
		if (isListMode) {
			item = listAdapter.getItem(position);
		} else {
			item = gridAdapter.getItem(position);
		}
		if (item == null) return;

		refreshLayout.setRefreshing(true);
		UseCase.get(UserService.class).deleteCollect(item.getUrl(), UIHelper.isSupportedUrl(item.getUrl()))
				.compose(bindToLifecycle())
				.subscribe(new BaseObserve<BaseResp>() {
					@Override
					public void doError(Throwable e, int type) {
						super.doError(e, type);
						refreshLayout.setRefreshing(false);
						// Only error type 0 shows a toast here. Other types are left to
						// BaseObserve's own handling.
						if (type == 0) {
							ToastComponent.showError("操作失败，请稍后重试！");
						}
					}

					@Override
					public void onNext(BaseResp baseResp) {
						refreshLayout.setRefreshing(false);
						if (isListMode) {
							listAdapter.remove(item);
							updateCountHeader(listAdapter.getData().size());
						} else {
							gridAdapter.remove(item);
							updateCountHeader(gridAdapter.getData().size());
						}
					}
				});
	}

	public void requestCollections(String order) {
		refreshLayout.setRefreshing(true);
		// The request runs on the IO scheduler and results come back on the main thread.
		// bindToLifecycle ties the subscription to the fragment's lifecycle.
		UseCase.get(UserService.class).getCollectionsWithType(order, collectionType, isComics)
				.subscribeOn(Schedulers.io())
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserve<BasePagingResult<Collection>>() {
					@Override
					public void doError(Throwable e, int type) {
						super.doError(e, type);
						if (refreshLayout == null) return;
						refreshLayout.setRefreshing(false);
						if (type == 0) {
							ToastComponent.showError("数据获取失败，请稍后重试！");
						}
					}

					@Override
					public void onNext(BasePagingResult<Collection> baseResp) {
						// The response can arrive after the view is unbound, so the callback stops
						// when the layout is gone.
						if (refreshLayout == null) return;

						refreshLayout.setRefreshing(false);
						// The count shown is the number of results in this response.
						updateCountHeader(baseResp.getResults().size());

						if (isListMode) {
							listAdapter.setNewData(baseResp.getResults());
						} else {
							gridAdapter.setNewData(baseResp.getResults());
						}
					}
				});
	}

	public void showRefreshing() {
		if (refreshLayout == null) return;
		refreshLayout.setRefreshing(true);
	}

	public void switchLayoutMode(boolean isList) {
		// The flag is stored even before the view exists; initViews later replaces it from the
		// setting.
		isListMode = isList;
		if (recyclerView == null) return;

		if (isList) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// The outgoing adapter's list is handed to the incoming one, so the items carry over
			// without a reload.
			listAdapter.setNewData(gridAdapter.getData());
			recyclerView.setAdapter(listAdapter);
		} else {
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ScreenUtils.isTablet() ? 7 : 3));
			gridAdapter.setNewData(listAdapter.getData());
			recyclerView.setAdapter(gridAdapter);
		}
	}

	public void setSortOrder(String sortType) {
		sortOrder = sortType;
		// Before the first load only the order is stored, and initData then requests with it.
		if (isLoaded) {
			requestCollections(sortOrder);
		}
	}

	public void setupRefreshColors() {
		if (refreshLayout == null) return;

		// The spinner takes the toolbar color, and its background comes from the theme's
		// hint_background attribute.
		refreshLayout.setColorSchemeResources(ThemeCache.getToolbarColor());
		refreshLayout.setProgressBackgroundColorSchemeColor(ResUtil.resolveThemeAttribute(R.attr.hint_background));
	}

	public void updateCollectionType(int position, int newType) {
		Collection item;
		if (isListMode) {
			item = listAdapter.getItem(position);
		} else {
			item = gridAdapter.getItem(position);
		}
		if (item == null) return;

		// 更新收藏类型
		int oldType = item.getType();
		// The type is changed on the item before the request and restored in doError, so a failed
		// call leaves the item as it was.
		item.setType(newType);

		refreshLayout.setRefreshing(true);
		Collection finalItem = item;
		UseCase.get(UserService.class).updateCollect(item.getUrl(), newType, isComics)
				.compose(bindToLifecycle())
				.subscribe(new BaseObserve<BaseResp>() {
					@Override
					public void doError(Throwable e, int type) {
						super.doError(e, type);
						finalItem.setType(oldType);
						refreshLayout.setRefreshing(false);
						if (type == 0) {
							ToastComponent.showError("操作失败，请稍后重试！");
						}
					}

					@Override
					public void onNext(BaseResp baseResp) {
						refreshLayout.setRefreshing(false);
						// On success the item leaves this tab, and the count drops, say from 5 to
						// 4. The item is then posted so the loaded tab for newType inserts it at
						// the top.
						if (isListMode) {
							listAdapter.remove(finalItem);
							updateCountHeader(listAdapter.getData().size());
						} else {
							gridAdapter.remove(finalItem);
							updateCountHeader(gridAdapter.getData().size());
						}
						EventBus.getDefault().post(finalItem, "UPDATE_COLLECTION_TYPE");
					}
				});
	}
}
