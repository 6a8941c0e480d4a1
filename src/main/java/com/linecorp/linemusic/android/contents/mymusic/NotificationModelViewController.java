/*
 * Shows the user's notifications as a layered list screen: a toolbar, a decorator header with the
 * owner's name and thumbnail, and an info bar with a delete button, all over a vertical
 * RecyclerView. One GET_NOTIFICATION request fills mDataHolder. The adapter's data holder, the
 * title and image getters and the toolbar refresh each read the Notification result from it
 * through ModelHelper.getResult, and each gives up with null when any link is missing. The three
 * layer views are created lazily in inflateObject and then reused. One click controller handles
 * the shop text, the delete-all button and item taps. Delete-all goes through a confirm dialog and
 * a DELETE_NOTIFICATION call, then reloads on a true response.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.decorator.NotificationDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.notification.Notification;
import com.linecorp.linemusic.android.model.notification.NotificationItem;
import com.linecorp.linemusic.android.model.notification.NotificationResponse;
import com.linecorp.linemusic.android.model.user.User;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class NotificationModelViewController extends AbstractModelViewController<NotificationResponse> {
	/**
	 * Layer views stay null until inflateObject builds them after a non-null result; every reader
	 * below checks for null or tolerates it.
	 */
	private Toolbar toolbarLayout;
	private NotificationDecoratorLayout decoratorLayout;
	private InfoBarLayout infoBarLayout;

	@Override
	@Nullable
	public RequestController<NotificationResponse> onCreateRequestController(
			@NonNull DataHolder<NotificationResponse> dataHolder) {
		return new ApiRequestController<NotificationResponse>(dataHolder) {
			@Override
			@NonNull
			public RequestParam getRequestParam() {
				return new SimpleRequestParam(mFragment) {
					@Override
					public ApiRaw getApiParam(boolean isInitializeLoading) {
						// The same endpoint is returned whether or not this is the initial load.
						return ApiRaw.GET_NOTIFICATION;
					}
				};
			}

			@Override
			@Nullable
			public RequestCallback<NotificationResponse> instantiateRequestCallback(
					@NonNull DataHolder<NotificationResponse> dataHolder) {
				return new DefaultRequestCallback() {
					@Override
					public void dispatchOnSuccess(final boolean entireLoad, @Nullable final NotificationResponse result) {
						handleSuccess(entireLoad, result);
					}

					// Runs the default success handling first, then enables the layer view only if
					// the adapter holds items; an empty list is left to showEmptyView, which
					// disables it.
					protected void handleSuccess(final boolean entireLoad, @Nullable final NotificationResponse result) {
						super.dispatchOnSuccess(entireLoad, result);

						if (!isEmptyAdapter()) {
							mLayerViewLayout.setAvailable(true);
						}
					}
				};
			}
		};
	}

	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View contentView,
									@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false, so the caller attaches the inflated list layout.
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Override
	public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
		super.onViewCreated(context, contentView, savedInstanceState);
		// Refreshes the toolbar after base setup so the decorator title picks up any data already
		// loaded; while the decorator is still null, the refresh returns early.
		notifyToolbarDataSetChanged();
	}

	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// There is a single item type: its rows come from notificationHolder and its clicks go to
		// clickEventController.
		return new RecyclerViewAdapter(context,
				new RecyclerViewAdapter.AdapterItem[] { new NotificationAdapterItem(mFragment, notificationHolder, clickEventController) },
				this);
	}

	@Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

	@Override
	protected Object inflateObject(final @NonNull InflateType inflateType, @NonNull View v, final NotificationResponse result) {
		// With no result, none of the three layers is created, so getLayers and getImageView can
		// still see nulls.
		if (result == null) {
			return null;
		}

		switch (inflateType) {
			case TOOLBAR: {
				// Built once and reused. The left back button and the right shop text both report
				// to clickEventController, whose toolbar_right_text_btn case opens the shop.
				if (toolbarLayout == null) {
					toolbarLayout = new GeneralToolbarLayout(mContext);
					toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
					ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
					ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.navi_shop));
				}
				return toolbarLayout;
			}
			case DECORATOR: {
				if (decoratorLayout == null) {
					decoratorLayout = new NotificationDecoratorLayout(mContext);
				}
				return decoratorLayout;
			}
			case INFOBAR: {
				if (infoBarLayout == null) {
					// The right button of this DELETE info bar reports to clickEventController,
					// where the infobar_right_btn case asks to delete all notifications.
					infoBarLayout = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.DELETE);
					infoBarLayout.rightButton.setOnClickListener(clickEventController);
				}
				return infoBarLayout;
			}
			default: {
				return null;
			}
		}
	}

	@Override
	public void notifyInfoBarDataSetChanged() {
		super.notifyInfoBarDataSetChanged();

		if (infoBarLayout != null) {
			// Disabling the button on an empty adapter means delete-all cannot be started when
			// there is nothing to clear.
			infoBarLayout.rightButton.setEnabled(!isEmptyAdapter());
		}
	}

	@Override
	public boolean isRemoveInfoBarOnAdapterEmpty() {
		// Keeps the info bar even when the list is empty; notifyInfoBarDataSetChanged disables its
		// button instead.
		return false;
	}

	@Override
	public boolean isSupportBackKey() {
		return false;
	}

	@Override
	@Nullable
    public BackKeyListener getBackKeyListener() {
        return null;
    }

	@Override
	public void showEmptyView() {
		// Turns the layer view off before swapping in the notification-specific empty view, the
		// counterpart of the enable in handleSuccess.
		mLayerViewLayout.setAvailable(false);
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_MY_NOTIFICATION, null));
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	@NonNull
	public View[] getLayers(@NonNull Context context) {
		// Decorator first, then info bar; either entry is null until inflateObject has built it.
		return new View[] { decoratorLayout, infoBarLayout };
	}

	@Nullable
	@Override
	public ImageView getImageView(@NonNull ImageDecorator.ImageType imageType) {
		return decoratorLayout == null ? null : decoratorLayout.getImageView(imageType);
	}

	@Nullable
	@Override
	public String getImageUrl(@NonNull ImageDecorator.ImageType imageType,
							  @NonNull ImageView imageView) {
		// Only the thumbnail has a URL, taken from the owner's image; every other image type, and
		// any missing result, owner or image, gives null.
		if (imageType != ImageDecorator.ImageType.THUMBNAIL) {
			return null;
		}

		final Notification result = ModelHelper.getResult(mDataHolder);

		if (result == null) {
			return null;
		}

		final User owner = result.owner;

		if (owner == null) {
			return null;
		}

		final Image image = owner.image;

		if (image == null) {
			return null;
		}

		// Uses the image view's layout-params width so getObsUrl can pick an image sized for the
		// view.
		final int w = ViewUtils.getLayoutParamsWidth(imageView);

		return image.getObsUrl(w);
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	@Override
	protected String getTitle(final @NonNull TitleType titleType) {
		// Toolbar and decorator show the owner's name, the info bar shows the fixed notification
		// title, and any other title type falls through to null.
		switch (titleType) {
			case TOOLBAR:
			case DECORATOR: {
				final Notification result = ModelHelper.getResult(mDataHolder);

				if (result == null) {
					return null;
				}

				final User owner = result.owner;

				if (owner == null) {
					return null;
				}

				return owner.name;
			}
			case INFOBAR: {
				return ResourceHelper.getString(R.string.my_notification);
			}
		}

		return null;
	}

	/**
	 * Feeds the adapter straight from the current result on each call, so the list follows
	 * whatever mDataHolder holds after a reload.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<NotificationItem> notificationHolder = new SimpleAdapterDataHolder<NotificationItem>() {
		@Nullable
		@Override
		public List<NotificationItem> getDisplayList() {
			final Notification result = ModelHelper.getResult(NotificationModelViewController.this.mDataHolder);

			if (result == null) {
				return null;
			}

			final MoreList<NotificationItem> notificationList = result.notificationList;

			// Returns null rather than an empty list when the list is missing or has no items.
			if ((notificationList == null) || (notificationList.size() <= 0)) {
				return null;
			}
			// Tags every item with view type 0, the only item type the adapter was given.
			return ModelHelper.setViewType(notificationList.getItemList(), 0);
		}
	};

	@Override
	public boolean canDrawDecoratorImage(final String url) {
		// Any URL is accepted for the decorator image.
		return true;
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	@Override
	public void notifyToolbarDataSetChanged() {
		super.notifyToolbarDataSetChanged();

		// The base refresh has already run; only the decorator title is skipped when the decorator
		// or the data is not there yet.
		if (decoratorLayout == null) {
			return;
		}

		final Notification result = ModelHelper.getResult(mDataHolder);

		if (result == null) {
			return;
		}

		final User owner = result.owner;

		if (owner == null) {
			return;
		}

		decoratorLayout.setTitle(owner.name);
	}

	/**
	 * Shared by the toolbar, the info bar and the adapter items, and returned by
	 * getBasicClickEventController.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<NotificationItem> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<NotificationItem>() {
		@Override
		public void onOtherwiseClick(final View view, final int viewId, final int position, final NotificationItem model, final boolean isAbuse) {
			handleOtherwiseClick(view, viewId, position, model, isAbuse);
		}

		protected void handleOtherwiseClick(final View view, final int viewId, final int position, final NotificationItem model, final boolean isAbuse) {
			// Default click handling runs first. In every case below an abuse click stops at once,
			// with no logging, dialog or navigation.
			super.onOtherwiseClick(view, viewId, position, model, isAbuse);

			final FragmentActivity activity = getActivity();

			switch (viewId) {
				case R.id.infobar_right_btn: {
					if (isAbuse) {
						break;
					}

					logEvent("v3_DeleteAll");

					showClearConfirmDialog();
					break;
				}
				case R.id.toolbar_right_text_btn: {
					if (isAbuse) {
						break;
					}

					logEvent("v3_BuyTicket");

					ShopFragment.startFragment(activity);
					break;
				}
				default: {
					if (isAbuse) {
						break;
					}

					logEvent("v3_SelectNotification");

					// The item's app link is parsed and handed to FragmentMoveHelper; a null or
					// empty link still logs the tap but opens nothing.
					final String appLink = model.appLink;

					if (!TextUtils.isEmpty(appLink)) {
						final Uri uri = Uri.parse(appLink);

						FragmentMoveHelper.move(activity, uri, false);
					}
				}
			}
		}

		// Two-button dialog: the positive button dismisses the dialog and then starts the delete,
		// while the negative one only dismisses it.
		private void showClearConfirmDialog() {
			final FragmentActivity activity = getActivity();

			new AlertMessageDialogFragment.Builder(activity)
					.setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
					.setMessage(R.string.alert_message_notificaiton_clear)
					.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();

							deleteAllNotifications();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show(activity);
		}

		// Sends DELETE_NOTIFICATION bound to this fragment through DataProvider, showing a
		// progress dialog with MusicDialogTheme while it runs.
		private void deleteAllNotifications() {
			final ApiAccess access = new ApiAccess();

			final ApiParam param = new ApiParam.Builder(ApiRaw.DELETE_NOTIFICATION)
					.setFragment(mFragment)
					.create();

			final SimpleOnResultListener listener = new SimpleOnResultListener() {
				@Override
				public void onResult(final DataParam dataParam, final Object result) {
					handleDeleteResult(dataParam, (BooleanResponse) result);
				}

				protected void handleDeleteResult(final DataParam dataParam, final BooleanResponse result) {
					super.onResult(dataParam, result);

					// Reloads only on a present response whose result is true; a null or false
					// response leaves the current list as it is.
					if ((result == null) || !result.result) {
						return;
					}

					// Full reload, so the list and the empty view reflect the server state after
					// the delete.
					requestApi(true);
				}

				@Override
				public void onFail(final DataParam dataParam, final @NonNull Exception e) {
					// Failure handling is left entirely to the base listener.
					super.onFail(dataParam, e);
				}
			};

			final DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(mFragment,
					null, false, R.style.MusicDialogTheme);

			DataProvider.query(access, param, listener, progressParam, null);
		}
	};

	/**
	 * Every event from this screen is logged under one category, with the label naming the action.
	 */
	private void logEvent(final String label) {
		AnalysisManager.event("v3_My_Notifications", label);
	}
}
