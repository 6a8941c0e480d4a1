/*
 * Presents the login choices over a splash image and turns taps into login requests on the hosting
 * activity. startFragment pushes the screen with a withAccountLogin flag that restoreParam and
 * onSaveInstanceState carry across recreation. onGenerateView uses that flag to show or hide the
 * email button, wires both buttons to clickController, and turns the terms sentence into a link
 * that rebuilds this screen with AgreementFragment on top. Login taps and the terms link pass
 * ensureNetworkAvailable first, and a login ends in BridgeActivity.performLineLogin or, on any
 * other activity, in finishing it.
 */
package com.linecorp.linemusic.android.contents.login;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ImageUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;

public class LoginFragment extends AbstractFragment {

    public static final String TAG = "LoginFragment";

    public static final String PARAM_WITH_ACCOUNT_LOGIN = "paramWithAccountLogin";

    /**
     * When false, the email login button is hidden and never gets a click listener.
     */
    private boolean withAccountLogin;

    public static void startFragment(final FragmentActivity activity, final boolean withAccountLogin) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_WITH_ACCOUNT_LOGIN, withAccountLogin);

        // The transition object opts into custom transitions but returns null for every transition
        // and for the shared-element list.
        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, LoginFragment.class, bundle, new Stackable.OnTransition() {
            @Override
            public boolean isSupportCustomTransition() {
                return true;
            }

            @Nullable
            @Override
            public Transition getPushFragmentTransition() {
                return null;
            }

            @Nullable
            @Override
            public Transition getPushSharedElementTransition() {
                return null;
            }

            @Nullable
            @Override
            public List<Pair<View, String>> getSharedElement(@NonNull Fragment pushFragment, @Nullable Fragment behindFragment) {
                return null;
            }

            @Nullable
            @Override
            public Transition getBehindFragmentTransition() {
                return null;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LineNoticeManager lineNoticeManager = LineNoticeManager.getInstance();
        // Asks the notice manager for its popup-only notification each time this fragment is
        // created, including after recreation.
        lineNoticeManager.showPopupOnlyNotification();
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        // A missing key yields true, so the email button stays visible unless false was stored
        // explicitly.
        withAccountLogin = bundle.getBoolean(PARAM_WITH_ACCOUNT_LOGIN, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that restoreParam reads, so a recreated fragment keeps the
        // flag.
        outState.putBoolean(PARAM_WITH_ACCOUNT_LOGIN, withAccountLogin);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v3_login_fragment, container, false);

        // Restoring here, before the email button is set up below, is what lets a recreated screen
        // keep its email-button choice.
        if (savedInstanceState != null) {
            restoreParam(savedInstanceState);
        }

        ImageView splashImageView = (ImageView) rootView.findViewById(R.id.intro_fallback_image);
        loadSplashImage(splashImageView);

        rootView.findViewById(R.id.line_login).setOnClickListener(clickController);

        View emailLogin = rootView.findViewById(R.id.email_login);
        // The click controller is attached only when the button is visible, so a hidden button can
        // never reach the email_login case.
        if (withAccountLogin) {
            emailLogin.setOnClickListener(clickController);
        } else {
            emailLogin.setVisibility(View.GONE);
        }

        TextView agreement = (TextView) rootView.findViewById(R.id.agreement);
        decorateTermsText(agreement);

        clickController.prepare(this, null);
        return rootView;
    }

    /**
     * Builds the clickable terms text with TextDecoratorHelper and attaches a listener that
     * rebuilds the login screen and pushes AgreementFragment once the network check passes.
     */
    private void decorateTermsText(final TextView textView) {
        final FragmentActivity activity = getActivity();
        Spannable clickableSpannable = TextDecoratorHelper.getStyleClickable(
                activity,
                R.string.login_message_terms,
                R.string.login_message_terms_underline,
                0xFFABABAB,
                true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalysisManager.event(LoginFragment.this.getScreenName(), "v3_TermsOfUse");

                        if (ensureNetworkAvailable()) {
                            // The current login entry is popped, a fresh LoginFragment with the
                            // same withAccountLogin is pushed, and the agreement screen goes on
                            // top, so closing the agreement returns to a login screen.
                            AppHelper.popStack((Stackable.StackableAccessible) activity, true);
                            LoginFragment.startFragment(activity, withAccountLogin);

                            AgreementFragment.startFragment(activity);
                        } else {
                            // restore clickable text
                            Spannable clickableSpannable = TextDecoratorHelper.getStyleClickable(
                                    activity,
                                    R.string.login_message_terms,
                                    R.string.login_message_terms_underline,
                                    0xFFABABAB,
                                    true,
                                    this);
                            // Inside the listener, this refers to the listener itself, so the
                            // rebuilt text keeps the same handler and a later tap repeats the
                            // network check.
                            textView.setText(clickableSpannable);
                        }
                    }
                });

        textView.setText(clickableSpannable);
        textView.setClickable(true);
        // LinkMovementMethod routes touches on the text to its clickable spans; without it and
        // setClickable the link would not react.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Login");
    }

    /**
     * Every click on either login button arrives in onOtherwiseClick and is forwarded to
     * handleClick with the item cast to Null.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            handleClick(view, viewId, position, (Null) item, isAbuse);
        }

        // Nothing is handled for a repeated tap, after the base handler has run.
        protected void handleClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            if (isAbuse) {
                return;
            }

            // Both cases log the tapped button under the fixed screen name and start a login only
            // when the network check passes; any other id is ignored.
            switch (viewId) {
                case R.id.line_login:
                    AnalysisManager.event("v3_Login", "v3_LoginWithLine");

                    if (ensureNetworkAvailable()) {
                        startLogin(true);
                    }

                    break;

                case R.id.email_login:
                    AnalysisManager.event("v3_Login", "v3_LoginWithEmail");

                    if (ensureNetworkAvailable()) {
                        startLogin(false);
                    }

                    break;
            }
        }

        // true asks BridgeActivity for a LINE login and false for an email login; any other
        // activity type is simply finished, and a detached fragment does nothing.
        private void startLogin(boolean lineLogin) {
            FragmentActivity activity = LoginFragment.this.getActivity();
            if (activity instanceof BridgeActivity) {
                ((BridgeActivity) activity).performLineLogin(lineLogin);
            } else if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * Shows the unavailable-network alert itself when offline, so callers only need to branch on
     * the returned flag.
     */
    private boolean ensureNetworkAvailable() {
        boolean online = NetworkUtils.isOnline();
        if (!online) {
            AlertDialogHelper.showDialog(getActivity(), R.string.alert_message_unavailable_network);
        }

        return online;
    }

    /**
     * Sizes the image view so the bitmap covers the display with its aspect ratio kept. fixed is
     * the shorter display side and is matched against the bitmap width, ratio is the longer side
     * and is matched against the bitmap height, and the larger of the two scale factors wins.
     */
    private void fitViewToImage(int displayWidth, int displayHeight, int bitmapWidth, int bitmapHeight, View imageView) {
        // A bitmap exactly as wide as the display is shown at its own size, with no margin change.
        if (bitmapWidth == displayWidth) {
            ViewUtils.setSize(imageView, bitmapWidth, bitmapHeight);
            return;
        }

        final int fixed;
        final int ratio;
        if (displayWidth < displayHeight) {
            fixed = displayWidth;
            ratio = displayHeight;
        } else {
            fixed = displayHeight;
            ratio = displayWidth;
        }

        final int width;
        final int height;
        final int left;
        // Example: a 1080x1920 display and a 500x1500 bitmap give 2.16 against 1.28, so width is
        // 1080 and height is 1080*1500/500 = 3240, overflowing downward with no left shift.
        if (((float) fixed / bitmapWidth) > ((float) ratio / bitmapHeight)) {
            width = fixed;
            height = width * bitmapHeight / bitmapWidth;

            left = 0;
        } else {
            // Example: the same display with a 1000x1000 bitmap gives 1.08 against 1.92, so height
            // is 1920, width is 1920*1000/1000 = 1920, and left = (1080-1920)*0.5 = -420 centres
            // the overflow horizontally. Integer division truncates both derived sizes.
            width = ratio * bitmapWidth / bitmapHeight;
            height = ratio;

            left = (int) ((fixed - width) * 0.5f);
        }

        // Only the left argument can be nonzero, so any vertical overflow hangs below the top
        // edge.
        ViewUtils.setMarginLayoutParams(imageView, left, 0, 0, 0);
        ViewUtils.setSize(imageView, width, height);
    }

    /**
     * Hands decoding of the splash drawable to ImageUtils.asyncDecodeRes, and the view is sized
     * and made visible only in the callback.
     */
    private void loadSplashImage(final ImageView imageView) {
        ImageUtils.Callback callback = new ImageUtils.Callback() {
            @Override
            public void OnFinish(Object bitmap) {
                Bitmap bitmapObject = (Bitmap) bitmap;

                applyBitmap(bitmapObject);
            }

            public void applyBitmap(Bitmap bitmap) {
                int displayWidth  = DisplayUtils.getCurrentWidth();
                int displayHeight = DisplayUtils.getCurrentHeight();
                int bitmapWidth  = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Any zero dimension skips resizing, which also keeps fitViewToImage from dividing
                // by a zero bitmap width or height.
                if (displayWidth != 0 && displayHeight != 0 && bitmapWidth != 0 && bitmapHeight != 0) {
                    fitViewToImage(displayWidth, displayHeight, bitmapWidth, bitmapHeight, imageView);
                }

                RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
                // The destination is read back from the layout params, so it reflects the size
                // fitViewToImage just set, or the existing params when resizing was skipped.
                RectF dst = new RectF(0, 0, ViewUtils.getLayoutParamsWidth(imageView), ViewUtils.getLayoutParamsHeight(imageView));

                Matrix matrix = new Matrix(imageView.getImageMatrix());
                // START scales uniformly and aligns to the top-left; because the view already has
                // the bitmap's aspect ratio up to rounding, the bitmap fills it.
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                imageView.setImageMatrix(matrix);

                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        };

        Resources resources = getResources();
        ImageUtils.asyncDecodeRes(resources, R.drawable.splash_movie_image, callback);
    }
}
