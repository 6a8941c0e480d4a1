/*
 * Shows the purchased-music settings screen, which lists the devices registered for purchased
 * music and lets the user register or unregister a device or open the purchase history. Every
 * onStart fetches the device list through PurchasedMusicManager. The result listener stores the
 * add and remove counts, rebuilds deviceList, numbers its entries and marks this device, inserting
 * a placeholder when it is absent, then refreshes the adapter. deviceDataHolder feeds deviceList
 * to the single DeviceAdapterItem, and clickEventController handles clicks; a register or
 * unregister call that returns a result triggers another load.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.view.WrapViewLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.DeviceAdapterItem;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Device;
import com.linecorp.linemusic.android.model.DeviceListResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for the purchased music
 *
 */
public class PurchasedMusicFragment extends AbstractFragment {
	/**
	 * Its category comes from restoreParam, and it is used to send the delete, register and
	 * history click events.
	 */
	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
	
	private RecyclerView recyclerView;
	private RecyclerViewAdapter adapter;
	
	private TextView alertUnableToRegisterText;
	private TextView addCountText;
	private TextView delCountText;
	private WrapViewLayout wrapViewLayout;
	private View contentLayout;
	
	/**
	 * The only item type given to the adapter; it reads its rows through deviceDataHolder.
	 */
	private RecyclerViewAdapter.AdapterItem deviceAdapterItem;
	/**
	 * The one list shared by the load listener and deviceDataHolder; it is cleared and refilled in
	 * place, never replaced, so the holder always sees the latest load.
	 */
	private final List<Device> deviceList = new ArrayList<>();
	/**
	 * addCount and delCount are taken as-is from the server response; when both are zero,
	 * updateCountViews shows the alert text.
	 */
	private int addCount = 0;
	private int delCount = 0;
	
	/**
	 * Reassigned on each load that returns a result, either to the matching entry in deviceList or
	 * to a newly created placeholder.
	 */
	private Device currentDevice;

	/**
	 * Starts this fragment.
	 *
	 * @param activity the activity
	 */
	public static void startFragment(FragmentActivity activity) {
		// If the activity cannot host stacked fragments, the call silently does nothing.
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;
		Bundle param = new Bundle();
		// Stored under "screenName", the key that restoreParam reads back.
		param.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_PurchasedMusic"));
		AppHelper.pushStack(accessible, "PurchasedMusicFragment", PurchasedMusicFragment.class, param, null);
	}

	@Override
	public void restoreParam(@NonNull Bundle param) {
		// Load the parameters
		AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName)param.getSerializable("screenName");
		// Gives analysisHelper the screen name passed by startFragment, so later sendEvent calls
		// are reported under that category.
		analysisHelper.setCategory(screenName);
	}
	
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}
	
	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_purchased_music_fragment, container, false);
		
		// The toolbar back button and the history button share clickEventController with the list
		// rows.
		GeneralToolbarLayout toolbar = (GeneralToolbarLayout)view.findViewById(R.id.toolbar);
		toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
		toolbar.setOverlapped(true);
		ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickEventController);
		ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.navi_purchased_music));
		
		// Purchased music history button
		View purchasedHistoryButton = view.findViewById(R.id.purchased_history_btn);
		purchasedHistoryButton.setOnClickListener(clickEventController);
		
		TextView deviceListSeparator = (TextView)view.findViewById(R.id.device_list_separator);
		// The separator label is formatted with the signed-in user's display name.
		deviceListSeparator.setText(ResourceHelper.getString(R.string.purchased_device_name, UserManager.getInstance().getDisplayName()));
		
		wrapViewLayout = (WrapViewLayout)view.findViewById(R.id.wrap_view_layout);
		contentLayout = view.findViewById(R.id.content_layout);
		
		alertUnableToRegisterText = (TextView)view.findViewById(R.id.alert_unable_to_register_txt);
		addCountText = (TextView)view.findViewById(R.id.device_to_be_added_count_txt);
		delCountText = (TextView)view.findViewById(R.id.device_to_be_removed_count_txt);
		
		// Set the adapter item
		deviceAdapterItem = new DeviceAdapterItem(this, deviceDataHolder, clickEventController);
		
		recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setBackgroundResource(R.color.v3_com02);
		// With nested scrolling off, the list does not dispatch nested scroll events to its
		// parent.
		recyclerView.setNestedScrollingEnabled(false);
		
		adapter = new RecyclerViewAdapter(getContext(), new RecyclerViewAdapter.AdapterItem[]{deviceAdapterItem}, null);
		recyclerView.setAdapter(adapter);
		// Called after the adapter exists, because the controller is prepared with it.
		clickEventController.prepare(this, adapter);
		
		return view;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// Loading here rather than at view creation means the list is fetched again each time the
		// screen starts, including on return from the purchase history.
		loadDevices();
	}
	
	private void loadDevices() {
		PurchasedMusicManager.getRegisteredDevicesForThePurchased(this, new SimpleOnResultListener() {
			@Override
			public void onResult(DataParam param, @Nullable Object result) {
				handleDeviceListResult(param, (DeviceListResponse)result);
			}
			
			@Override
			public void onFail(DataParam param, @NonNull Exception e) {
				super.onFail(param, e);
				
				// A failed load replaces the content with the network error view, whose retry
				// calls loadDevices again.
				setMainView(true);
			}
			
			public void handleDeviceListResult(DataParam param, @Nullable DeviceListResponse result) {
				// The base listener is notified before the null check, so it runs even when the
				// response carries no payload.
				super.onResult(param, result);
				
				// A missing response or payload leaves the previous list, counts and views as they
				// were.
				if (result == null || result.result == null) {
					return;
				}
				
				setMainView(false);
				
				addCount = result.result.addCount;
				delCount = result.result.delCount;
				updateCountViews();
				
				// Clearing first stops entries from doubling up across reloads; a null server list
				// leaves it empty, so only the placeholder gets added below.
				deviceList.clear();
				if (result.result.deviceList != null) {
					deviceList.addAll(result.result.deviceList);
					JavaUtils.log("PurchasedMusicFragment", "Received devices: canAdd:{0}, canRemove:{1} - dev #: {2}",
							addCount,
							delCount,
							result.result.deviceList.size());
				}
				
				String deviceId = DeviceIdManager.getInstance().getDeviceId();
				// seq numbers non-null entries from 1 in list order; null entries stay in the list
				// unnumbered. Example: [A, null, B] gives A=1 and B=2.
				int seq = 1;
				boolean found = false;
				
				for (Device dev : deviceList) {
					if (dev == null) {
						continue;
					}
					dev.seq = seq++;
					JavaUtils.log("PurchasedMusicFragment", "{0}-{1}", dev.deviceId, dev.deviceName);
					
					// Only the first entry whose id matches becomes current, but numbering
					// continues for every later entry.
					if (found) {
						continue;
					}
					if (deviceId.equals(dev.deviceId)) {
						currentDevice = dev;
						found = true;
					}
				}
				
				// When this device is not in the list, a placeholder with seq 0 goes at the head.
				// Example: server list [A, B] becomes [current(0), A(1), B(2)].
				if (!found) {
					currentDevice = new Device();
					currentDevice.deviceId = DeviceIdManager.getInstance().getDeviceId();
					currentDevice.deviceName = UserManager.getInstance().getDeviceName();
					currentDevice.seq = 0;
					deviceList.add(0, currentDevice);
				}
				
				if (currentDevice != null) {
					// isCurrent lets the adapter item tell this device's row apart from the
					// others.
					currentDevice.isCurrent = true;
					JavaUtils.log("PurchasedMusicFragment", "Current device: {0}-{1}", currentDevice.deviceId, currentDevice.deviceName);
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * On error the content is hidden with INVISIBLE, which keeps its layout space, and an error
	 * view with a retry listener is installed; on success the empty view is removed and the
	 * content is shown.
	 */
	public void setMainView(boolean isError) {
		if (isError) {
			LinearLayoutEx emptyLayout = ResultViewHelper.getEmptyView(this, ResultViewHelper.ViewType.ERROR_NETWORK, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadDevices();
				}
			});
			contentLayout.setVisibility(View.INVISIBLE);
			wrapViewLayout.setEmptyView(emptyLayout);
		} else {
			wrapViewLayout.setEmptyView(null);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateCountViews() {
		// The alert about being unable to register is shown only when the server allows neither an
		// addition nor a removal.
		if (isNoChanges()) {
			alertUnableToRegisterText.setVisibility(View.VISIBLE);
		} else {
			alertUnableToRegisterText.setVisibility(View.GONE);
		}
		
		addCountText.setText(ResourceHelper.getString(R.string.purchased_device_register_number, addCount));
		delCountText.setText(ResourceHelper.getString(R.string.purchased_device_delete_number, delCount));
	}
	
	private boolean isNoChanges() {
		return addCount == 0 && delCount == 0;
	}
	
	/**
	 * Supplies the device list to the adapter.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Device> deviceDataHolder = new SimpleAdapterDataHolder<Device>() {
		@Nullable
		@Override
		public List<Device> getDisplayList() {
			// The single adapter item type is fed from the shared deviceList, which
			// ModelHelper.setViewType tags with view type 0.
			return ModelHelper.setViewType(deviceList, 0);
		}
	};
	
	/**
	 * This class represents a BasicClickEventController that handles click various views on this fragment.
	 */
	private final BasicClickEventController<Device> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View v, int id, int position, BaseModel model, boolean isAbuse) {
			// Only Device models come from this screen's rows, so the cast narrows the model
			// before handling.
			handleOtherwiseClick(v, id, position, (Device)model, isAbuse);
		}

		protected void handleOtherwiseClick(View v, int id, int position, Device model, boolean isAbuse) {
			// The base controller sees every click first, including repeated ones, before isAbuse
			// filters them out here.
			super.onOtherwiseClick(v, id, position, model, isAbuse);
			
			// Repeated taps are ignored after the base controller has seen them.
			if (isAbuse) {
				return;
			}
			
			// Clicks on any other view id are ignored.
			switch (id) {
			case R.id.action_btn:
				handleRegistration(model);
				break;
				
			case R.id.purchased_history_btn:
				analysisHelper.sendEvent("v3_PurchasedHistory");
				PurchasedHistoryPagerFragment.startFragment(PurchasedMusicFragment.this.getActivity());
				break;
			}
		}
		
		// A registered device is unregistered and any other device is registered; either branch
		// reloads the list only when the server returns a payload.
		private void handleRegistration(Device model) {
			if (model == null) {
				return;
			}
			
			if (model.isRegistered()) {
				analysisHelper.sendEvent("v3_Delete");
				PurchasedMusicManager.unregisteredDevicesForThePurchased(PurchasedMusicFragment.this.getActivity(), model, new SimpleOnResultListener() {
					@Override
					public void onResult(DataParam param, @Nullable Object result) {
						handleBooleanResult(param, (BooleanResponse)result);
					}
					
					public void handleBooleanResult(DataParam param, @Nullable BooleanResponse result) {
						super.onResult(param, result);
						// Without a payload the list is not reloaded, so the screen keeps its
						// earlier state.
						if (result == null || result.result == null) {
							JavaUtils.log("BasicClickEventController", "No result");
							return;
						}
						
						// Reloading picks up the new counts and registration states from the
						// server rather than editing deviceList locally.
						loadDevices();
					}
				});
			} else {
				analysisHelper.sendEvent("v3_Register");
				PurchasedMusicManager.registerDevicesForThePurchased(PurchasedMusicFragment.this.getActivity(), model, new SimpleOnResultListener() {
					@Override
					public void onResult(DataParam param, @Nullable Object result) {
						handleBooleanResult(param, (BooleanResponse)result);
					}
					
					public void handleBooleanResult(DataParam param, @Nullable BooleanResponse result) {
						super.onResult(param, result);
						// The same rule applies to registration: only a response with a payload
						// triggers a reload.
						if (result == null || result.result == null) {
							JavaUtils.log("BasicClickEventController", "No result");
							return;
						}
						
						loadDevices();
					}
				});
			}
		}
	};
}
