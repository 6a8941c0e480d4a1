/*
 * Loads premium plan data from the GET_PREMIUM API, using the page type's code as the query
 * argument. It turns the response into benefit rows and a banner row, a toolbar subtitle, and the
 * bottom purchase bar. The toolbar, bottom bar and list rows all report clicks to one click
 * controller. That controller logs an analytics event, then opens the FAQ, student verification, a
 * purchase, the banner link, or policy/terms pages, or finishes the activity. mDataHolder holds
 * the response and is read fresh by the list, title and click code. The purchaseCompleted flag
 * links the purchase listener to onStart so the activity closes once a purchase has gone through.
 */
package com.linecorp.linemusic.android.contents.premium;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.linecorp.linemusic.android.contents.dialog.FaqDialogFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.view.bottombar.PremiumPageBottomBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.PremiumPageToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.premium.BannerInfo;
import com.linecorp.linemusic.android.model.premium.BenefitDetail;
import com.linecorp.linemusic.android.model.premium.BenefitInfo;
import com.linecorp.linemusic.android.model.premium.PlanInfo;
import com.linecorp.linemusic.android.model.premium.Premium;
import com.linecorp.linemusic.android.model.premium.PremiumResponse;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PremiumPageModelViewController extends AbstractModelViewController<PremiumResponse> {

	/**
	 * Bottom Bar
	 */
	private PremiumPageBottomBarLayout bottomBarLayout;
	/**
	 * Toolbar
	 */
	private PremiumPageToolbarLayout toolbarLayout;

	/**
	 * Stays DEFAULT unless the restored bundle holds the type key. Its code is read each time a
	 * request is built.
	 */
	private PremiumPageFragment.PremiumType premiumType = PremiumPageFragment.PremiumType.DEFAULT;

	/**
	 * Set by a successful purchase result that did not finish the activity itself. From then on,
	 * either the next onStart or a later confirmed result finishes the activity.
	 */
	private boolean purchaseCompleted = false;

	@Override
	public void onRestoreParam(@NonNull final Bundle savedInstanceState) {
		super.onRestoreParam(savedInstanceState);

		if (savedInstanceState.containsKey(PremiumPageFragment.PARAM_PREMIUM_TYPE)) {
			premiumType = (PremiumPageFragment.PremiumType) savedInstanceState.getSerializable(PremiumPageFragment.PARAM_PREMIUM_TYPE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		PurchaseHelper.validateIABSubscription();

		// Returning to this page after a successful purchase closes it instead of showing the
		// plans again.
		if (purchaseCompleted) {
			getReferencedActivity();
		}
	}

	/**
	 * Finishes the host activity. It does nothing when the controller is no longer attached and
	 * getActivity returns null.
	 */
	private void getReferencedActivity() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		activity.finish();
	}

	@Nullable
	@Override
	public RequestController<PremiumResponse> onCreateRequestController(
			@NonNull final DataHolder<PremiumResponse> dataHolder) {
		return new ApiRequestController<PremiumResponse>(dataHolder) {
			@Nullable
			@Override
			public RequestCallback<PremiumResponse> instantiateRequestCallback(
					@NonNull final DataHolder<PremiumResponse> dataHolder) {
				return new DefaultRequestCallback();
			}

			@Override
			public RequestParam getRequestParam() {
				// The query argument is a one-element array built from premiumType, for example
				// {"fullTrackPlay"} for PLAY.
				return new SimpleRequestParam(mFragment) {
					@Override
					public ApiRaw getApiParam(boolean refresh) {
						return ApiRaw.GET_PREMIUM;
					}

					@Override
					public Object[] getApiQueryArgs(boolean refresh) {
						return new String[]{
								premiumType.code
						};
					}
				};
			}
		};
	}

	@NonNull
	@Override
	public View onCreateContentView(final LayoutInflater inflater,
									@Nullable final View headerView,
									@Nullable final ViewGroup container,
									@Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.v3_premium_page_layerview_list_layout, container, false);

		// The bottom bar shares the list's click controller, so its button ids arrive in
		// onOtherwiseClick.
		bottomBarLayout = (PremiumPageBottomBarLayout) view.findViewById(R.id.bottom_layout);
		bottomBarLayout.applyOnClickListener(clickEventController);
		return view;
	}

	@Override
	public boolean shouldRequestApiOnStart() {
		// Requests the API on every start, so the plan and purchase state are reloaded each time
		// the page becomes visible.
		return true;
	}

	@Override
	public boolean isSupportBackKey() {
		return false;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return null;
	}

	@Override
	public void showEmptyView() {
	}

	@Override
	public CharSequence getTitle(@NonNull final TitleType type) {
		// Null until a response with plan info has arrived.
		final Premium result = ModelHelper.getResult(this.mDataHolder);

		if (result != null && result.planInfo != null) {
			return result.planInfo.title;
		}
		return null;
	}

	@Override
	public void prepareContents(final boolean checkEmpty) {
		// The toolbar and bottom bar are null-checked because they are created separately: the
		// toolbar in inflateObject and the bottom bar in onCreateContentView. Either may not exist
		// yet.
		super.prepareContents(checkEmpty);

		final Premium result = ModelHelper.getResult(this.mDataHolder);

		if (result != null && result.planInfo != null) {
			final PlanInfo planInfo = result.planInfo;

			if (this.toolbarLayout != null) {
				this.toolbarLayout.setSubTitle(planInfo.subTitle);
			}

			if (this.bottomBarLayout != null) {
				this.bottomBarLayout.updatePurchaseButton(planInfo.studentConfirm, planInfo.purchaseButton, planInfo.studentVerifyButton);
				this.bottomBarLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE, so the bar keeps its space while no plan is available.
			if (this.bottomBarLayout != null) {
				this.bottomBarLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
		// One adapter item serves both benefit and banner rows, reading its list from
		// displayDataHolder.
		return new RecyclerViewAdapter(context,
				new RecyclerViewAdapter.AdapterItem[]{new PremiumPageAdapterItem(mFragment, displayDataHolder, clickEventController)}, null);
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View headerView,
								   @Nullable final PremiumResponse response) {
		// Without a response, no toolbar is made. Once created, the toolbar is reused, so its
		// click listener is attached only once.
		if (response == null) {
			return null;
		}

		switch (inflateType) {
			case TOOLBAR: {
				if (toolbarLayout == null) {
					toolbarLayout = new PremiumPageToolbarLayout(mContext);
					toolbarLayout.applyOnClickListener(clickEventController);
				}
				return toolbarLayout;
			}
			default:
				return null;
		}
	}

	/**
	 * Rebuilds the list on each call from the current response. Benefit details come first, in
	 * order, each tagged as a benefit row. One banner follows if it is non-empty. For example,
	 * three details plus a banner give four rows, with the banner last. The tags are written onto
	 * the model objects themselves. A null response gives a null list.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<? extends BaseModel> displayDataHolder = new SimpleAdapterDataHolder<BaseModel>() {
		@Nullable
		@Override
		public List<BaseModel> getDisplayList() {
			final Premium result = ModelHelper.getResult(mDataHolder);
			if (result == null) {
				return null;
			}

			final List<BaseModel> displayList = new ArrayList<>();
			final BenefitInfo benefitInfo = result.benefitInfo;
			if (benefitInfo != null && benefitInfo.premiumDetailBenefit != null) {
				final List<BenefitDetail> benefitDetails = benefitInfo.premiumDetailBenefit.premiumDetailBenefitItemList;
				if (benefitDetails != null && !benefitDetails.isEmpty()) {
					for (final BenefitDetail detail : benefitDetails) {
						detail.viewType = PremiumPageAdapterItem.VIEW_TYPE_BENEFIT;
						displayList.add(detail);
					}
				}
			}

			final BannerInfo bannerInfo = result.bannerInfo;
			if (bannerInfo != null && !bannerInfo.isEmpty()) {
				bannerInfo.viewType = PremiumPageAdapterItem.VIEW_TYPE_BANNER;
				displayList.add(bannerInfo);
			}

			return displayList;
		}
	};

	private final BasicClickEventController<? extends BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
		@Override
		@SuppressWarnings({"unused", "Contract"})
		public void onOtherwiseClick(final View v, final int viewType, final int position,
									 @Nullable final BaseModel item, final boolean handled) {
			super.onOtherwiseClick(v, viewType, position, item, handled);
			// Events already handled by the base controller are not processed again.
			if (handled) {
				return;
			}

			final AnalysisManager.ScreenName screenName = PremiumPageModelViewController.this.getScreenName();
			final String sn = screenName == null ? null : screenName.name;

			// Here viewType carries the clicked view's id rather than a list view type.
			switch (viewType) {
				case R.id.faq_link: {
					// The event is logged even when no response exists and no dialog opens.
					AnalysisManager.event(sn, "v3_FAQ");

					final Premium result = ModelHelper.getResult(mDataHolder);
					if (result != null) {
						final String faqMessage = result.faqMessage;
						final FaqDialogFragment fragment
								= new FaqDialogFragment.Builder()
								.setBodyText(faqMessage)
								.create();

						final FragmentActivity activity = PremiumPageModelViewController.this.getActivity();
						if (activity != null) {
							fragment.show(activity);
						}
					}
					break;
				}
				case R.id.student_verify_btn: {
					AnalysisManager.event(sn, "v3_GetTicket_Student");

					final Premium result = ModelHelper.getResult(mDataHolder);
					if (result == null || result.planInfo == null) {
						return;
					}

					final PlanInfo planInfo = result.planInfo;
					// A confirmed student buys the ticket directly. Anyone else is sent to student
					// verification first.
					if (planInfo.studentConfirm) {
						purchaseProduct(planInfo.ticket);
					} else {
						StudentVerificationFragment.startFragment(PremiumPageModelViewController.this.getActivity(), StudentVerificationFragment.LaunchMode.NONE);
					}
					break;
				}
				case R.id.purchase_btn: {
					AnalysisManager.event(sn, "v3_GetTicket_General");

					final Premium result = ModelHelper.getResult(mDataHolder);
					if (result == null || result.planInfo == null) {
						return;
					}

					purchaseProduct(result.planInfo.ticket);
					break;
				}
				case R.id.banner_layout: {
					AnalysisManager.event(sn, "v3_SelectPromoBanner");

					final Premium result = ModelHelper.getResult(mDataHolder);
					// Without a banner URL there is nothing to open, though the click has already
					// been logged.
					if (result == null || result.bannerInfo == null || result.bannerInfo.url == null) {
						return;
					}

					// This page has its own stack (no tabs to switch to): the link's screen opens on it.
					FragmentMoveHelper.move(PremiumPageModelViewController.this.getActivity(), Uri.parse(result.bannerInfo.url), false);
					break;
				}
				case R.id.close_button: {
					AnalysisManager.event(sn, "v3_close");
					PremiumPageModelViewController.this.getReferencedActivity();
					break;
				}
				case R.id.privacy_policy_link: {
					AnalysisManager.event(sn, "v3_PrivacyPolicy");
					LineNoticeManager.getInstance().startPolicy();
					break;
				}
				case R.id.terms_of_use_link: {
					AnalysisManager.event(sn, "v3_TermsOfUse");
					LineNoticeManager.getInstance().startTerms();
					break;
				}
				default:
					break;
			}
		}

		// A null ticket is ignored silently. When offline, a toast is shown and no purchase is
		// requested.
		private void purchaseProduct(final Product ticket) {
			if (ticket == null) {
				return;
			}

			if (!NetworkUtils.isOnline()) {
				ToastHelper.show(R.string.alert_message_unavailable_network);
				return;
			}

			final PurchaseManager.PurchaseListener purchaseListener = new PurchaseManager.PurchaseListener() {
				@Override
				public void onResult(final PurchaseManager.PurchaseResult result) {
					// Failed or cancelled results leave the flag and the page unchanged.
					if (result == null || result.result != PurchaseManager.PurchaseResult.ResultType.Success) {
						return;
					}

					// The activity closes here only when the success is confirmed, no email
					// registration page was shown, and an earlier success already set the flag.
					// Otherwise the flag is set, and the next onStart closes the page. For
					// example, a first success sets the flag, and a second confirmed success
					// without the email page finishes the activity.
					if (result.isSuccessConfirmed && !result.isEmailRegisterPageShown && purchaseCompleted) {
						getReferencedActivity();
					} else {
						purchaseCompleted = true;
					}
				}
			};

			PurchaseManager.getInstance().requestPurchase(PremiumPageModelViewController.this.getActivity(), ticket, purchaseListener, true);
		}
	};

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}
}
