/*
 * Shows a list of string-resource items under a string-resource title, with one or more positions
 * pre-selected, and reports a tapped position to a listener. The Builder copies the title, items,
 * default positions and listener into the fragment in create(). The first three are also saved to
 * and restored from the state bundle; the listener is not. generateView hands the values to
 * OrderDialogLayout and routes its clicks to the controller below.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.OrderDialogLayout;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;

public class OrderDialogFragment extends AbstractDialogFragment {

    /**
     * A string resource id, 0 when the Builder's setTitle was not called.
     */
    private int title;

    /**
     * String resource ids for the rows, in display order.
     */
    private int[] items;

    /**
     * Positions shown as selected; the Builder defaults to position 0.
     */
    private int[] defaultPositions;

    private OnOrderItemClickListener listener;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Overwrites all three fields from the bundle. The listener is not restored and stays
            // null in a re-created fragment, so taps there do nothing.
            this.title = savedInstanceState.getInt("instanceTitle");
            this.items = savedInstanceState.getIntArray("instanceItems");
            this.defaultPositions = savedInstanceState.getIntArray("instanceDefaultPositions");
        }
    }

    public interface OnOrderItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("instanceTitle", title);
        outState.putIntArray("instanceItems", items);
        outState.putIntArray("instanceDefaultPositions", defaultPositions);
    }

    @Override
    public View generateView() {
        final OrderDialogLayout dialogLayout = new OrderDialogLayout(getContext());
        dialogLayout.bindText(title, items);
        dialogLayout.setOnClickListener(itemClickController);
        dialogLayout.setSelected(defaultPositions);
        return dialogLayout;
    }

    private final BasicClickEventController<Null> itemClickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            handleItemClick(view, viewId, position, (Null) item, isAbuse);
        }

        // Without a listener the tap is ignored and the dialog stays open; otherwise the dialog
        // closes first and then reports the position supplied by the controller.
        protected void handleItemClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            if (listener == null) {
                return;
            }
            dismiss();
            listener.onItemClick(position);
        }
    };

    public static final class Builder extends AbstractDialogFragment.Builder<OrderDialogFragment> {

        int title;

        int[] items;

        /**
         * Position 0 is pre-selected unless setDefaultPosition or setDefaultPositions is called.
         */
        int[] defaultPositions = new int[]{0};

        OnOrderItemClickListener listener;

        public Builder() {
            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        @Override
        @NonNull
        protected OrderDialogFragment instantiate() {
            return new OrderDialogFragment();
        }

        public Builder setOrderItemClickListener(OnOrderItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Wraps one position in a single-element array, so 2 becomes {2}, replacing any earlier
         * positions.
         */
        public Builder setDefaultPosition(int defaultPosition) {
            this.defaultPositions = new int[]{defaultPosition};
            return this;
        }

        public Builder setDefaultPositions(int[] ids) {
            this.defaultPositions = ids;
            return this;
        }

        public Builder setTitle(@StringRes int title) {
            this.title = title;
            return this;
        }

        public Builder setItem(@StringRes final int[] items) {
            this.items = items;
            return this;
        }

        @Override
        @NonNull
        public OrderDialogFragment create() {
            // Copies the builder's fields onto the fragment; the arrays are shared, not copied.
            final OrderDialogFragment fragment = super.create();
            fragment.listener = this.listener;
            fragment.title = this.title;
            fragment.items = this.items;
            fragment.defaultPositions = this.defaultPositions;
            return fragment;
        }

    }
}
