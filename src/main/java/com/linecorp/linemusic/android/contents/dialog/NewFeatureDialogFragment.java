/*
 * Shows a one-off "new feature" dialog whose layout, tappable views, text slots and image slots
 * are set by a FeatureType constant. The Builder gathers the feature, texts, images, image types
 * and analytics category into a NewFeatureParams. create() hands that object to the fragment,
 * onSaveInstanceState stores it, and onCreate restores it. generateView builds the layout, wires
 * every clickable view to one click controller and fills the text views; onStart then loads the
 * images. Clicks, show and dismiss are all forwarded to the FeatureType, whose handleClick decides
 * what each view id does.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.NewFeatureDialogLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Null;

import java.io.Serializable;

public class NewFeatureDialogFragment extends AbstractDialogFragment {

    /**
     * Set by Builder.create() before the fragment is shown, or restored in onCreate from saved
     * state; every lifecycle method below reads it.
     */
    private NewFeatureParams parameter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the entry under "instanceParameter" is a NewFeatureParams; otherwise
        // the value set by Builder.create() is kept.
        if (savedInstanceState != null) {
            Serializable instanceParameter = savedInstanceState.getSerializable("instanceParameter");
            if (instanceParameter instanceof NewFeatureParams) {
                this.parameter = (NewFeatureParams) instanceParameter;
            }
        }

        // The display event is logged only when the Builder was given an analytics category. It is
        // logged on each onCreate, so it is logged again when the fragment is re-created.
        if (parameter.gaCategory != null) {
            AnalysisManager.event(parameter.gaCategory, "v3_DisplayPopup");
        }
    }

    @Override
    public View generateView() {
        final Context context = getContext();
        // The layout is built from the feature constant; its clickableViews, textViews and
        // imageViews arrays are what the steps below and bindImages fill.
        NewFeatureDialogLayout dialogLayout = new NewFeatureDialogLayout(context, parameter.feature);

        // All clickable views share one controller, which tells them apart by view id in the
        // feature's handleClick.
        if (dialogLayout.clickableViews != null && dialogLayout.clickableViews.length > 0) {
            for (int i = 0, length = dialogLayout.clickableViews.length; i < length; i++) {
                dialogLayout.clickableViews[i].setOnClickListener(clickController);
            }
        }

        // Texts are applied by index only when their count equals the text view count; for
        // example, two texts for a layout with three text views set none. texts is transient, so
        // it is null whenever the params have gone through Java serialization, and this loop is
        // then skipped.
        if (parameter.texts != null && dialogLayout.textViews != null && parameter.texts.length == dialogLayout.textViews.length) {
            for (int i = 0, length = parameter.texts.length; i < length; i++) {
                dialogLayout.textViews[i].setText(parameter.texts[i]);
            }
        }

        return dialogLayout;
    }

    /**
     * Routes clicks from every clickable view to the feature's handleClick, passing the hosting
     * activity, the dialog and the analytics category.
     */
    private final BasicClickEventController<Null> clickController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            // The item is cast to Null so the typed helper below can pass it to the base
            // implementation.
            handleOtherwiseClick(view, viewId, position, (Null) item, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            // The base class handling runs before the repeated-tap check, so it sees every click.
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            // A repeated tap is not passed on to the feature.
            if (isAbuse) {
                return;
            }

            // handleClick compares the clicked view's id with R.id values such as dialog_close.
            parameter.feature.handleClick(viewId,
                    getActivity(), getDialog(), parameter.gaCategory);
        }
    };

    /**
     * Forwards show and dismiss to the feature's onEvent, whose default does nothing; none of the
     * three constants here override it.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        parameter.feature.onEvent(DialogEvent.SHOW);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        parameter.feature.onEvent(DialogEvent.DISMISS);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getView() returns the layout built by generateView; bindImages returns early if either
        // the view or the params is null.
        final NewFeatureParams parameter = this.parameter;
        bindImages(parameter, (NewFeatureDialogLayout) getView());
    }

    /**
     * Loads one image per image view, index by index, through ImageHelper with this fragment as
     * the owner.
     */
    private void bindImages(final @Nullable NewFeatureParams parameter,
                            final @Nullable NewFeatureDialogLayout dialogLayout) {

        if (parameter == null || dialogLayout == null) {
            return;
        }

        // As with texts, any count mismatch between images and image views means no image is
        // loaded.
        if (parameter.images != null && dialogLayout.imageViews != null
                && parameter.images.length == dialogLayout.imageViews.length) {

            for (int i = 0, length = parameter.images.length; i < length; i++) {
                ImageView imageView = dialogLayout.imageViews[i];
                Image image = parameter.images[i];
                // A missing imageTypes array, or a null entry in it, falls back to SQUARE; for
                // example, one Image set with no setImageType call loads as SQUARE.
                ImageUrlBuilder.Type type = parameter.imageTypes != null ? parameter.imageTypes[i] : null;
                type = type != null ? type : ImageUrlBuilder.Type.SQUARE;
                ImageHelper.loadImage(this, imageView, ImageParam.Type.NONE, image, type);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putSerializable("instanceParameter", parameter);
    }

    /* package */ static final class NewFeatureParams implements Serializable {
        private static final long serialVersionUID = 6089963508853673030L;

        FeatureType feature;
        transient CharSequence[] texts;
        Image[] images;
        ImageUrlBuilder.Type[] imageTypes;
        String gaCategory;

        private NewFeatureParams() {}
    }

    /* package */ enum DialogEvent {
        SHOW, DISMISS
    }

    /**
     * Each constant describes one feature dialog: its layout resource, a content layout id and a
     * background drawable (0 in every constant here). It also holds arrays of ids for the
     * clickable, text and image views, with the index comments marking each id's array position.
     * Each constant supplies its own handleClick.
     */
    public enum FeatureType {
        MISSION_STAMP(R.layout.v3_dialog_newfeature_missionstamp_layout,
                R.id.dialog_layout, 0
                , new int[]{
                R.id.dialog_close // [0]
        }
                , new int[]{
                R.id.dialog_title_text // [0]
                , R.id.dialog_date_text // [1]
                , R.id.dialog_description_text // [2]
        }
                , new int[]{
                R.id.dialog_stamp_image // [0]
        }
        ) {
            @Override
            void handleClick(final int buttonLayoutId,
                             @NonNull final FragmentActivity activity,
                             @NonNull final DialogInterface dialog,
                             String gaCategory) {
                // Only the close view reacts here; any other id is ignored.
                switch (buttonLayoutId) {
                    case R.id.dialog_close:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
        , ACCOUNT_HOLD(R.layout.v3_dialog_newfeature_accounthold_layout,
                R.id.dialog_layout, 0
                , new int[]{
                R.id.dialog_close // [0]
                , R.id.dialog_button  // [1]
        }
                , new int[]{
                R.id.dialog_title // [0]
                , R.id.dialog_message // [1]
        }
                , new int[]{ // no images
        }
        ) {
            @Override
            void handleClick(final int buttonLayoutId,
                             @NonNull final FragmentActivity activity,
                             @NonNull final DialogInterface dialog,
                             String gaCategory) {
                // The button dismisses, logs "v3_CheckNow" and opens the Google Play subscription
                // screen through PurchaseHelper. Close dismisses and logs "v3_Close".
                switch (buttonLayoutId) {
                    case R.id.dialog_button:
                        dialog.dismiss();
                        AnalysisManager.event(gaCategory, "v3_CheckNow");
                        PurchaseHelper.showGooglePlaySubscriptions(activity);
                        break;
                    case R.id.dialog_close:
                        dialog.dismiss();
                        AnalysisManager.event(gaCategory, "v3_Close");
                        break;
                    default:
                        break;
                }
            }
        }
        , RENEWAL_MYHOME(R.layout.v3_dialog_newfeature_renewal_myhome_layout,
                R.id.dialog_layout, 0
                , new int[]{
                R.id.dialog_close
                , R.id.dialog_button
        }
                , new int[]{ // no texts
        }
                , new int[]{ // no images
        }
        ) {
            @Override
            void handleClick(final int buttonLayoutId,
                             @NonNull final FragmentActivity activity,
                             @NonNull final DialogInterface dialog,
                             String gaCategory) {
                // Both views just dismiss, and no analytics event is sent.
                switch (buttonLayoutId) {
                    case R.id.dialog_close:
                    case R.id.dialog_button:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
        ;

        @LayoutRes
        public final int layoutResId;

        @IdRes
        public final int contentLayoutId;

        @DrawableRes
        public final int backgroundDrawableResId;

        public final int[] clickableViewIds;

        public final int[] textViewIds;

        public final int[] imageViewIds;

        FeatureType(@LayoutRes final int layoutResId,
                    @IdRes final int contentLayoutId,
                    @DrawableRes final int backgroundDrawableResId,
                    final int[] clickableViewIds, final int[] textViewIds, final int[] imageViewIds) {

            this.layoutResId = layoutResId;
            this.contentLayoutId = contentLayoutId;
            this.backgroundDrawableResId = backgroundDrawableResId;
            this.clickableViewIds = clickableViewIds;
            this.textViewIds = textViewIds;
            this.imageViewIds = imageViewIds;
        }

        /**
         * Called for every click on a clickable view, with buttonLayoutId set to the clicked
         * view's id.
         */
        abstract void handleClick(int buttonLayoutId,
                                  @NonNull FragmentActivity activity,
                                  @NonNull DialogInterface dialog,
                                  String gaCategory);

        /**
         * Hook for SHOW and DISMISS; it does nothing unless a constant overrides it.
         */
        protected void onEvent(@NonNull final DialogEvent event) {
            return;
        }
    }

    /**
     * Collects the dialog settings; nothing reaches the fragment until create().
     */
    public static final class Builder extends AbstractDialogFragment.Builder<NewFeatureDialogFragment> {

        private FeatureType featureType;

        private CharSequence[] texts;

        private Image[] images;

        private ImageUrlBuilder.Type[] imageTypes;

        private String gaCategory;

        /**
         * Every dialog from this Builder passes true for both cancel flags and uses a title-less
         * style with MusicDialogTheme.
         */
        public Builder() {
            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setFeatureType(final FeatureType featureType) {
            this.featureType = featureType;
            return this;
        }

        /**
         * The varargs array is kept as passed; its length must equal the layout's text view count
         * for any text to be shown.
         */
        public Builder setText(final CharSequence... texts) {
            this.texts = texts;
            return this;
        }

        public Builder setImage(final Image... images) {
            this.images = images;
            return this;
        }

        /**
         * Read by index alongside the images; a null entry means SQUARE.
         */
        public Builder setImageType(ImageUrlBuilder.Type... imageTypes) {
            this.imageTypes = imageTypes;
            return this;
        }

        public Builder setGaCategory(String gaCategory) {
            this.gaCategory = gaCategory;
            return this;
        }

        @Override
        @NonNull
        protected NewFeatureDialogFragment instantiate() {
            return new NewFeatureDialogFragment();
        }

        @Override
        @NonNull
        public NewFeatureDialogFragment create() {
            // A fresh params object is filled from the builder's fields and set directly on the
            // fragment, so it is in place before the fragment's onCreate runs.
            final NewFeatureDialogFragment fragment = super.create();

            final NewFeatureParams parameter = new NewFeatureParams();
            parameter.feature = this.featureType;
            parameter.texts = this.texts;
            parameter.images = this.images;
            parameter.imageTypes = this.imageTypes;
            parameter.gaCategory = this.gaCategory;

            fragment.parameter = parameter;
            return fragment;
        }
    }
}
