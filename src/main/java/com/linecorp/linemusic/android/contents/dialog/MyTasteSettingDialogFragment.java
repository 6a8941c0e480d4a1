/*
 * Shows a dialog with a close button and a settings button. Clicks from the layout reach
 * clickController. Close dismisses the dialog; settings dismisses it and then moves to the in-app
 * music URI built from "mytaste_add". The Builder has no options of its own: it only sets the
 * cancel flags and style before create().
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.NonNull;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.MyTasteSettingDialogLayout;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.MessageUtils;

public class MyTasteSettingDialogFragment extends AbstractDialogFragment {

    /**
     * The controller is typed to Null, so the item data passed to onOtherwiseClick is cast to Null
     * before handleClick.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, BaseModel itemData, boolean isAbuse) {
            handleClick(view, viewId, position, (Null) itemData, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, Null data, boolean isAbuse) {

            // Only these two view ids act. Any other id that reaches the controller is ignored and
            // leaves the dialog open.
            switch (viewId) {
                case R.id.close_btn:
                    dismiss();
                    break;

                case R.id.setting_btn:
                    // The dialog is dismissed before the move is requested, using this fragment's
                    // activity.
                    dismiss();

                    FragmentMoveHelper.move(
                            MyTasteSettingDialogFragment.this.getActivity(),
                            MessageUtils.getMusicUri("mytaste_add"),
                            false);
                    break;
            }
        }
    };

    @Override
    public View generateView() {
        MyTasteSettingDialogLayout layout = new MyTasteSettingDialogLayout(getContext());
        // The layout forwards its button clicks to clickController; the fragment keeps no other
        // state for this dialog.
        layout.setOnClickListener(clickController);
        return layout;
    }

    public static final class Builder extends AbstractDialogFragment.Builder<MyTasteSettingDialogFragment> {
        public Builder() {
            setCancelable(true, true);
            setStyle(1, R.style.MusicDialogTheme);
        }

        @NonNull
        @Override
        public MyTasteSettingDialogFragment create() {
            final MyTasteSettingDialogFragment dialog = super.create();
            if (dialog == null) {
                return null;
            }
            return dialog;
        }

        @NonNull
        @Override
        protected MyTasteSettingDialogFragment instantiate() {
            return new MyTasteSettingDialogFragment();
        }
    }

}
