/*
 * Full-screen tooltip overlay whose content layout is chosen by ToolTipType. The Builder wraps the
 * type in a DialogParameter; create() hands it to the fragment and turns off both cancel paths.
 * The parameter is saved in onSaveInstanceState under the "dialogparameter" key and restored in
 * onCreate, so generateView can still inflate after the fragment is recreated. A tap anywhere on
 * the content dismisses the tooltip. An optional close button also dismisses it, unless
 * EventUtils.isAbuseRequest() returns true.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.util.EventUtils;

import java.io.Serializable;

public class ToolTipDialogFragment extends AbstractDialogFragment
{
    private DialogParameter parameter;

    /**
     * Each constant carries the layout resource that generateView inflates for that tooltip.
     */
    public enum ToolTipType
    {
        GNB_GESTURE(R.layout.v3_tooltip_dialog_gnb_layout),
        PULL_TO_REFRESH(R.layout.v3_tooltip_dialog_pull_to_refresh_layout);

        final int layoutId;

        private ToolTipType(int layoutId)
        {
            this.layoutId = layoutId;
        }
    }

    public static final class Builder extends AbstractDialogFragment.Builder<ToolTipDialogFragment>
    {
        /**
         * Built once in the constructor from the type and handed to the fragment in create().
         */
        final DialogParameter parameter;

        public Builder(FragmentActivity activity, ToolTipType type)
        {
            super(activity);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogToolTipTheme);
            parameter = new DialogParameter(type);
        }

        @Override
        public ToolTipDialogFragment create()
        {
            ToolTipDialogFragment dialog = super.create();
            if (dialog == null)
            {
                return null;
            }
            dialog.parameter = parameter;
            // Cancel on back and cancel on outside touch are turned off, so the tooltip closes
            // only through its own click handlers.
            dialog.setCancelable(false);
            dialog.setCancelableOnTouchOutside(false);
            return dialog;
        }

        @Override
        protected ToolTipDialogFragment instantiate()
        {
            return new ToolTipDialogFragment();
        }

        @Override
        protected int builderHashCode(ToolTipDialogFragment valueObject)
        {
            final int prime = 31;
            int result = 1;
            // The type is part of the hash, so two builders for the same activity but different
            // types give different values. A null type counts as 0.
            result = prime * result + ((this.parameter.type == null) ? 0 : this.parameter.type.hashCode());
            if (activity != null)
            {
                result = prime * result + activity.hashCode();
            }
            return result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The instanceof test skips a missing or foreign value; the field then keeps whatever
            // it already holds.
            Serializable s = savedInstanceState.getSerializable("dialogparameter");
            if (s instanceof DialogParameter)
            {
                parameter = (DialogParameter)s;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The key must match the one read in onCreate; otherwise the type is lost on recreation.
        outState.putSerializable("dialogparameter", parameter);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View generateView()
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // parameter must be set before this runs, whether through create() or restore, or this
        // line throws. With no parent given, the root's XML layout params are not applied.
        View view = inflater.inflate(parameter.type.layoutId, null, false);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Not every tooltip layout has a close button; findViewById returns null when it is
        // absent, and the wiring is then skipped.
        View closeButton = view.findViewById(R.id.tooltip_close_btn);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dismiss is skipped whenever EventUtils.isAbuseRequest() returns true.
                    if (!EventUtils.isAbuseRequest())
                    {
                        dismiss();
                    }
                }
            });
        }
        return view;
    }

    @Override
    protected Integer getWindowGravity()
    {
        // The content is anchored to the top-left, and onStart stretches the window to fill the
        // screen.
        return Gravity.TOP | Gravity.LEFT;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The window exists only after super.onStart(), so it is resized here rather than in
        // generateView.
        Dialog dialog = getDialog(); // you can get an existing dialog
                                     // through getDialog()
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                // Filling the screen with MATCH_PARENT in both directions lets the root view's
                // click handler catch taps anywhere.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Serializable so the Bundle can hold it. The enum field serializes by constant name, so a
     * restored parameter points to the same ToolTipType.
     */
    static final class DialogParameter implements Serializable
    {
        private static final long serialVersionUID = 1434308398454401274L;
        final ToolTipType type;

        DialogParameter(ToolTipType type)
        {
            this.type = type;
        }
    }
}
