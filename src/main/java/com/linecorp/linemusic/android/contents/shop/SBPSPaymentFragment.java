/*
 * Hosts the card-payment web page for one purchase inside a stacked fragment and turns the page's
 * final redirect into a purchase outcome. startFragment stores the PurchaseAction in the
 * arguments, restoreParam reads it back, and onGenerateView builds the toolbar, a progress dialog
 * and a WebView that loads the payment page for the action's order id. The WebViewClient shows the
 * dialog while pages load, sets resultReceived once the gateway's result page finishes, and
 * catches the custom-scheme redirect to call handleResult. handleResult pops this screen and then
 * advances, fails or cancels the action. Closing or going back after resultReceived is set also
 * advances the action.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.BaseWebView;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class SBPSPaymentFragment extends AbstractFragment {
    /**
     * Return codes compared against the rtncd query value in handleResult; any other non-empty
     * code is treated as Error.
     */
    public static final String SBPS_CODE_CANCEL = "1109";
    public static final String SBPS_CODE_ERROR_SURL = "0405";
    public static final String SBPS_CODE_SUCCESS = "0000";
    public static final String TAG = "SBPSPaymentFragment";
    /**
     * The {0} placeholder is filled with the action's order id by MessageUtils.format in
     * onGenerateView and sent as the rsvseq query parameter.
     */
    private static final String PAYMENT_VIEW_URL = (Environments.S_H + "/webshop/linemusic/app/pgPaymentView.nhn?rsvseq={0}");
    private PurchaseManager.PurchaseAction purchaseAction;
    private ProgressDialogEx progressDialog;
    /**
     * Set only in onPageFinished, when the gateway's result page has loaded; it lets the back key
     * and the close button advance the purchase even if the custom-scheme redirect never arrives.
     */
    private boolean resultReceived = false;
    private BackKeyListener.BackKeyDispatch backKeyDispatch = new BackKeyListener.BackKeyDispatch() {
        private BackKeyListener backKeyListener = new BackKeyListener() {
            // Calls nextStage only when the result page was seen; leaving before that point calls
            // none of nextStage, onError or onCancel here.
            @Override
            public boolean OnBackKeyEvent() {
                if (SBPSPaymentFragment.this.resultReceived) {
                    SBPSPaymentFragment.this.purchaseAction.nextStage();
                }
                return false;
            }
        };

        @Override
        @Nullable
        public BackKeyListener getBackKeyListener() {
            return this.backKeyListener;
        }

        @Override
        public boolean isSupportBackKey() {
            return true;
        }
    };
    BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int action, int position, BaseModel baseModel, boolean isMenu) {
            handleOtherwiseClick(view, action, position, (Null) baseModel, isMenu);
        }

        protected void handleOtherwiseClick(View view, int action, int position, Null model, boolean isMenu) {
            super.onOtherwiseClick(view, action, position, model, isMenu);
            // Only the right toolbar image button, the close icon set in onGenerateView, is
            // handled. The screen is popped first and then, if the result page was reached, the
            // purchase moves to its next stage.
            if (!isMenu && action == R.id.toolbar_right_image_btn) {
                AppHelper.popStack((Stackable.StackableAccessible) SBPSPaymentFragment.this.getActivity(), false);
                if (SBPSPaymentFragment.this.resultReceived) {
                    SBPSPaymentFragment.this.purchaseAction.nextStage();
                }
            }
        }
    };

    /**
     * Does nothing when the activity cannot hold stacked fragments. The action is stored as a
     * Serializable under "param.purchaseAction", the same key restoreParam reads.
     */
    public static void startFragment(FragmentActivity activity, PurchaseManager.PurchaseAction action) {
        if (activity instanceof Stackable.StackableAccessible) {
            Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
            Bundle bundle = new Bundle();
            bundle.putSerializable("param.purchaseAction", action);
            AppHelper.pushStack(stackableAccessible, "SBPSPaymentFragment", SBPSPaymentFragment.class, bundle, null);
        }
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return this.backKeyDispatch;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        // Must run before onGenerateView, which calls getOrderId on this field to build the page
        // URL.
        this.purchaseAction = (PurchaseManager.PurchaseAction) bundle.getSerializable("param.purchaseAction");
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_sbps_payment_fragment, container, false);
        GeneralToolbarLayout toolbar = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbar.setType(Toolbar.Type.NONE_TITLE_IMAGE);
        toolbar.setTitle(ResourceHelper.getString(R.string.navi_sbps_payment_method));
        toolbar.setLineColor(ResourceHelper.getColor((int) R.color.v3_color07));
        toolbar.setOverlapped(true);
        ToolbarHelper.setImageResource(toolbar, Toolbar.Target.RIGHT_BUTTON, (int) R.drawable.tool_ic_close, this.clickController);
        this.clickController.prepare(this, null);
        this.progressDialog = new ProgressDialogEx(getActivity(), R.style.MusicProgressTheme);
        this.progressDialog.setMessage(ResourceHelper.getString(R.string.sbps_pay_loading));
        BaseWebView webView = (BaseWebView) view.findViewById(R.id.webview);
        // JavaScript is on for every page loaded in this WebView, including the gateway pages it
        // redirects through.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Delayed dismissal posted by onPageFinished and withdrawn by onPageStarted, so a
            // chain of redirected pages keeps one dialog up instead of flashing it between loads.
            Runnable dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    SBPSPaymentFragment.this.progressDialog.dismiss();
                }
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with "linemusic" are intercepted; empty and ordinary web URLs
                // return false so the WebView loads them itself. For example, a redirect with
                // query rsvseq=12&rtncd=0000&rtncdcate=A leads to handleResult("12", "0000", "A").
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (!url.startsWith("linemusic")) {
                    return false;
                }
                // A missing rtncd leaves its value null, which handleResult reports as Error
                // through its isEmpty check.
                UrlQuerySanitizer san = new UrlQuerySanitizer(url);
                String rsvSeq = san.getValue("rsvseq");
                String rtnCd = san.getValue("rtncd");
                String rtnCdCate = san.getValue("rtncdcate");
                SBPSPaymentFragment.this.handleResult(rsvSeq, rtnCd, rtnCdCate);
                // Returning true keeps the WebView from trying to load the custom-scheme URL
                // itself.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                SBPSPaymentFragment.this.progressDialog.show();
                MainThreadExecutor.removeRunnableOnHandler(this.dismissRunnable);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog stays up 1000 ms after each finished page; if another page starts
                // within that window, onPageStarted cancels this dismissal.
                MainThreadExecutor.dispatchRunnableOnHandler(this.dismissRunnable, null, 1000L);
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String lastPath = uri.getLastPathSegment();
                    // The payment gateway's result page marks the payment as processed
                    if ("stbfep.sps-system.com".equalsIgnoreCase(host) && ("FepPayAuthResultRecieveExecute.do".equalsIgnoreCase(lastPath) || "FepBuyAuthResultRecieveExecute.do".equalsIgnoreCase(lastPath))) {
                        // Only the flag is set here; the purchase is not advanced until the
                        // redirect, the close button or the back key.
                        SBPSPaymentFragment.this.resultReceived = true;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        // Loading starts here, and the first onPageStarted shows the progress dialog.
        String url = MessageUtils.format(PAYMENT_VIEW_URL, this.purchaseAction.getOrderId());
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppHelper.hideGnbTab(getActivity());
    }

    /**
     * The parameters arrive as rsvseq, rtncd and rtncdcate. The screen is popped before the result
     * is filled in and dispatched, so the action's next step runs with this fragment already off
     * the stack.
     */
    private void handleResult(String returnValue, String rtnCode, String rtnCodeCate) {
        PurchaseManager.PurchaseResult result = this.purchaseAction.getPurchaseResult();
        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
        // Mapping by example: null or "" gives Error, "0000" gives Success, "1109" gives
        // Cancelled, "0405" gives TicketError, and any other code such as "9999" gives Error.
        result.result = TextUtils.isEmpty(rtnCode) ? PurchaseManager.PurchaseResult.ResultType.Error
                : rtnCode.equals(SBPS_CODE_SUCCESS) ? PurchaseManager.PurchaseResult.ResultType.Success
                : rtnCode.equals(SBPS_CODE_CANCEL) ? PurchaseManager.PurchaseResult.ResultType.Cancelled
                : rtnCode.equals(SBPS_CODE_ERROR_SURL) ? PurchaseManager.PurchaseResult.ResultType.TicketError
                : PurchaseManager.PurchaseResult.ResultType.Error;
        // The char '|' joins the two values, as in "1109|A"; a missing value appears as the text
        // "null".
        result.msg = rtnCode + '|' + rtnCodeCate;
        result.returnValue = returnValue;
        // The reservation sequence from the redirect is stored both as the return value and as the
        // order id.
        result.orderId = returnValue;
        JavaUtils.log(TAG, "handleSBPSResult()- type:{0}, msg:{1}, retVal:{2}, orderId:{3}", result.result, result.msg, result.returnValue, result.orderId);
        // Error and TicketError both go to onError(true); the default branch is not reached for
        // the four types assigned above.
        switch (result.result) {
            case Success:
                this.purchaseAction.nextStage();
                return;
            case Error:
            case TicketError:
                this.purchaseAction.onError(true);
                return;
            case Cancelled:
                this.purchaseAction.onCancel();
                return;
            default:
                return;
        }
    }
}
