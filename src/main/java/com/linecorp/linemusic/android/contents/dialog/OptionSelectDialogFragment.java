/*
 * Shows a titled list of radio-style options and reports the one tapped. Option labels and their
 * int values are kept as two parallel lists; the Builder appends to both and copies the title,
 * default index and lists into the fragment in create(). generateView inflates one row per option,
 * tags it with its index and marks the default row. A tap reads that index back, gives the
 * listener the label and value, and dismisses. Only the two lists are saved across re-creation.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;

import java.util.ArrayList;

public class OptionSelectDialogFragment extends AbstractDialogFragment {
    public static final String PARAM_OPTION_TEXT_LIST = "param.option_text_list";
    public static final String PARAM_OPTION_VALUE_LIST = "param.option_value_list";

    /**
     * title, defaultIndex and listener are not written to the state bundle, so after re-creation
     * they keep these field defaults: null, 0 and null.
     */
    private String title;
    private int defaultIndex = 0;
    /**
     * Parallel lists: options.get(i) is the label for optionValues.get(i).
     */
    private ArrayList<String> options;
    private ArrayList<Integer> optionValues;

    private OnOptionSelectListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each list is replaced only if it was saved; a missing entry leaves the field as it is.
        if (savedInstanceState != null) {
            ArrayList<String> options = savedInstanceState.getStringArrayList(PARAM_OPTION_TEXT_LIST);
            if (options != null) {
                this.options = options;
            }

            ArrayList<Integer> optionValues = savedInstanceState.getIntegerArrayList(PARAM_OPTION_VALUE_LIST);
            if (optionValues != null) {
                this.optionValues = optionValues;
            }
        }
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(String option, int optionValue);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public void setOptionData(ArrayList<String> options, ArrayList<Integer> optionValues) {
        this.options = options;
        this.optionValues = optionValues;
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener the selection is not reported, though the click handler still dismisses the
     * dialog.
     */
    private void notifyOptionSelected(String option, int optionValue) {
        if (listener == null) return;

        listener.onOptionSelected(option, optionValue);
    }

    @Override
    public View generateView() {
        final Activity activity = getActivity();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.v3_option_select_dialog_fragment, null, false);

        final ViewGroup itemContainer = (ViewGroup) layout.findViewById(R.id.item_container);

        final TextView titleView = (TextView) layout.findViewById(R.id.title_txt);
        // A null title leaves the title view empty.
        titleView.setText(title);

        // Rows are built only when both lists exist and have equal size; otherwise the dialog
        // shows just the title.
        if (options != null && optionValues != null && options.size() == optionValues.size()) {
            final int itemCount = options.size();
            for (int i = 0; i < itemCount; i++) {
                // Inflated against the container for its layout parameters but not attached,
                // because addView below attaches it.
                View optionElement = inflater.inflate(R.layout.v3_option_select_dialog_item_layout, itemContainer, false);
                optionElement.setOnClickListener(clickController);
                final TextView optionNameTxt = (TextView)optionElement.findViewById(R.id.option_name);
                optionNameTxt.setText(options.get(i));
                // The row index is stored as a tag so the click handler can look up the label and
                // value.
                optionElement.setTag(R.id.tag_position, i);
                // The default row gets the "on" radio drawable and all others get "off"; a
                // defaultIndex outside 0 to size-1 marks none.
                if (defaultIndex == i) {
                    optionNameTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_on, 0, 0, 0);
                } else {
                    optionNameTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_radio_off, 0, 0, 0);
                }
                itemContainer.addView(optionElement);

            }
        }
        return layout;
    }

    private final BasicClickEventController<Null> clickController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, (Null) item, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            // Repeated taps, and clicks without a view, are ignored.
            if (isAbuse || view == null) {
                return;
            }

            // Reads back the index tagged in generateView; the tag is an Integer, unboxed by the
            // cast.
            final int pos = (int)view.getTag(R.id.tag_position);
            notifyOptionSelected(options.get(pos), optionValues.get(pos));
            // Dismisses only after notifying, so the listener runs while the dialog is still
            // attached.
            dismiss();
        }
    };

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Saved under the same keys that onCreate reads.
        outState.putStringArrayList(PARAM_OPTION_TEXT_LIST, options);
        outState.putIntegerArrayList(PARAM_OPTION_VALUE_LIST, optionValues);
        super.onSaveInstanceState(outState);
    }

    public static final class Builder extends AbstractDialogFragment.Builder<OptionSelectDialogFragment> {

        private String title;
        private int defaultIndex;
        private final ArrayList<String> options;
        private final ArrayList<Integer> optionValues;

        /**
         * Starts with a placeholder title, no options and default index 0; the activity goes to
         * the base builder.
         */
        public Builder(final FragmentActivity activity) {
            super(activity);

            title = "Untitled dialog";
            defaultIndex = 0;
            options = new ArrayList<>();
            optionValues = new ArrayList<>();

            setCancelable(true, true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        @Override
        @NonNull
        protected OptionSelectDialogFragment instantiate() {
            return new OptionSelectDialogFragment();
        }

        /**
         * Appends to both lists together to keep them aligned. When isDefault is true the new
         * option's index becomes the default, so the last default added wins; for example, adding
         * "Low" and then "High" as default gives defaultIndex 1.
         */
        public Builder addOption(String name, int value, boolean isDefault) {
            options.add(name);
            optionValues.add(value);
            if (isDefault) {
                defaultIndex = options.size() - 1;
            }
            return this;
        }

        public Builder addOption(String name, int value) {
            return addOption(name, value, false);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        @NonNull
        public OptionSelectDialogFragment create() {
            final OptionSelectDialogFragment result = super.create();
            if (result == null) return null;

            result.setTitle(this.title);
            result.setDefaultIndex(defaultIndex);
            // The builder's own lists are passed, not copies, so options added to this builder
            // afterwards also appear in that fragment's lists.
            result.setOptionData(options, optionValues);

            return result;
        }
    }
}
