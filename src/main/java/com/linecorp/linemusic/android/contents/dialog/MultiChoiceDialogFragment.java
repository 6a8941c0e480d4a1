/*
 * Shows a list of string-resource items with a title and a close entry. Tapping an item toggles
 * its selection and notifies an optional OnItemClickListener. The Builder collects the resource
 * ids and preselected positions and copies them onto the fragment in create(). These ints and
 * arrays are saved to and restored from the instance state bundle, but the listener is not, so a
 * recreated dialog has none. generateView builds the layout and sends every click through
 * clickEventController, which decides whether the dialog stays open.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.MultiChoiceDialogLayout;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;

public class MultiChoiceDialogFragment extends AbstractDialogFragment {

    /**
     * Assigned in each generateView call and read by handleClick to toggle the tapped row.
     */
    private MultiChoiceDialogLayout dialogLayout;

    private int title;
    private int[] items;
    private int closeTitle;
    /**
     * Positions shown as selected when the view is built. The Builder defaults this to {0}, so the
     * first item starts selected unless it is replaced.
     */
    private int[] defaultPositions;

    private OnItemClickListener itemClickListener;

    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel itemData, boolean isAbuse) {
            handleClick(view, viewId, position, (Null) itemData, isAbuse);
        }

        // Any view other than the close entry counts as an item selection. The listener's return
        // value decides the outcome: true keeps the dialog open, while false or no listener
        // dismisses it. Example: tapping position 2 with a listener that returns true toggles row
        // 2 and stays open. Tapping close calls the listener with isSelect false and, unless it
        // returns true, dismisses without toggling anything.
        protected void handleClick(View view, int viewId, int position, Null data, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);

            boolean isConsume = false;
            boolean isSelect = (R.id.multi_choice_close != viewId);
            if (itemClickListener != null) {
                isConsume = itemClickListener.onItemClick(position, isSelect);
            }

            // The toggle runs after the listener returns, and it runs whether or not the listener
            // consumed the click.
            if (isSelect) {
                dialogLayout.toggleSelected(position);
            }

            if (isConsume == false) {
                dismiss();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match those written in onSaveInstanceState. Bundle.getIntArray returns
        // null for a missing key.
        if (savedInstanceState != null) {
            title = savedInstanceState.getInt("instanceTitle");
            items = savedInstanceState.getIntArray("instanceItems");
            closeTitle = savedInstanceState.getInt("instanceClose");
            defaultPositions = savedInstanceState.getIntArray("instanceDefaultPositions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("instanceTitle", title);
        outState.putIntArray("instanceItems", items);
        outState.putInt("instanceClose", closeTitle);
        outState.putIntArray("instanceDefaultPositions", defaultPositions);
    }
    @Override
    public View generateView() {
        dialogLayout = new MultiChoiceDialogLayout(getContext());
        dialogLayout.bindText(title, items, closeTitle);
        dialogLayout.setSelected(defaultPositions);
        dialogLayout.applyOnClickListener(clickEventController);
        return dialogLayout;
    }

    public static final class Builder extends AbstractDialogFragment.Builder<MultiChoiceDialogFragment> {
        private OnItemClickListener itemClickListener;

        private int title;
        private int[] items;
        private int closeTitle;
        /**
         * Defaults to selecting position 0. setDefaultPositions replaces the whole array, which
         * reaches the layout's setSelected unchanged.
         */
        private int[] defaultPositions = { 0 };

        public Builder() {
            setCancelable(true, true);
            setStyle(1, R.style.MusicDialogTheme);
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
            return this;
        }

        public Builder setDefaultPosition(int defaultPosition) {
            defaultPositions = new int[] {defaultPosition};
            return this;
        }

        public Builder setDefaultPositions(int[] defaultPositions) {
            this.defaultPositions = defaultPositions;
            return this;
        }

        public Builder setTitle(@StringRes int resId) {
            this.title = resId;
            return this;
        }

        public Builder setItem(@StringRes int[] items) {
            this.items = items;
            return this;
        }

        public Builder setClose(@StringRes int resId) {
            this.closeTitle = resId;
            return this;
        }

        @Override
        @NonNull
        public MultiChoiceDialogFragment create() {
            final MultiChoiceDialogFragment dialog = super.create();
            // Values are assigned straight onto the new fragment's fields. Of these, only the
            // listener is left out of the later instance-state save.
            dialog.itemClickListener = itemClickListener;

            dialog.title = title;
            dialog.items = items;
            dialog.closeTitle = closeTitle;
            dialog.defaultPositions = defaultPositions;
            return dialog;
        }

        @NonNull
        @Override
        protected MultiChoiceDialogFragment instantiate() {
            return new MultiChoiceDialogFragment();
        }
    }

    public interface OnItemClickListener {
        /**
         * Return true to keep the dialog open after this click. isSelect is false only for the
         * close entry.
         */
        boolean onItemClick(int position, boolean isSelect);
    }
}
