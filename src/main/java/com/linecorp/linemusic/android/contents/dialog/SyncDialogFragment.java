/*
 * Shows a cancelable dialog asking whether to sync an album or a playlist, and reports which of
 * three buttons was pressed. The Builder collects a listener and a SyncType and copies them onto
 * the fragment it creates. generateView then fills the dialog's title and message from that
 * SyncType's string resources. Each button press first dismisses the dialog and then, if a
 * listener is set, maps the view id to a ButtonType and passes it on.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.SyncDialogLayout;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;

public class SyncDialogFragment extends AbstractDialogFragment
{
    /**
     * Settings reach the fragment only when create copies them, so setter calls made after create
     * do not change that fragment.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<SyncDialogFragment>
    {
        OnClickListener listener;
        /**
         * Defaults to ALBUM, so a builder with no setSyncType call yields the album title and
         * message.
         */
        SyncType        syncType = SyncType.ALBUM;

        public Builder(FragmentActivity activity)
        {
            super(activity);
            setCancelable(true, true);
            setStyle(1, R.style.MusicDialogTheme);
        }

        public Builder setOnClickListener(OnClickListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder setSyncType(SyncType syncType)
        {
            this.syncType = syncType;
            return this;
        }

        @NonNull
        @Override
        public SyncDialogFragment create()
        {
            SyncDialogFragment fragment = super.create();
            // If the base builder yields no fragment, null is returned as is and the listener and
            // type are not applied.
            if(fragment == null)
            {
                return null;
            }
            fragment.listener = listener;
            fragment.syncType = syncType;

            return fragment;
        }

        @NonNull
        @Override
        protected SyncDialogFragment instantiate()
        {
            return new SyncDialogFragment();
        }
    }

    public interface OnClickListener
    {
        public void onClick(ButtonType type);
    }

    /**
     * Each constant pairs the string resource ids for the dialog title and message, and
     * generateView reads both.
     */
    public enum SyncType
    {
        ALBUM(R.string.alert_title_sync_album, R.string.alert_message_sync_album),
        PLAYLIST(R.string.alert_title_sync_playlist, R.string.alert_message_sync_playlist);

        public int titleResId;
        public int contentResId;

        private SyncType(int titleResId, int contentResId)
        {
            this.titleResId = titleResId;
            this.contentResId = contentResId;
        }
    }

    public enum ButtonType
    {
        SYNC,
        ORIGINAL,
        CANCEL
    }

    /**
     * Builder.create overwrites this, so ALBUM remains only for a fragment made without the
     * builder.
     */
    private SyncType                syncType  = SyncType.ALBUM;
    private OnClickListener         listener;

    /**
     * Receives clicks from the dialog layout, and the anonymous subclass forwards each
     * otherwise-click to handleButtonClick with the item cast to Null.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        @Override
        public void onOtherwiseClick(View view, int buttonId, int position, BaseModel item, boolean isAbuse)
        {
            handleButtonClick(view, buttonId, position, (Null) item, isAbuse);
        }

        protected void handleButtonClick(View view, int buttonId, int position, Null item, boolean isAbuse)
        {
            // Dismissal comes before the listener check, so a click closes the dialog even when no
            // listener is set.
            SyncDialogFragment.this.dismiss();

            if(listener == null)
            {
                return;
            }

            // Ids other than the three buttons produce no callback, although the dialog is already
            // dismissed by then.
            switch (buttonId)
            {
                case R.id.sync_button:
                    listener.onClick(ButtonType.SYNC);
                    break;

                case R.id.original_button:
                    listener.onClick(ButtonType.ORIGINAL);
                    break;

                case R.id.cancel_button:
                    listener.onClick(ButtonType.CANCEL);
                    break;
            }
        }
    };

    @Override
    public View generateView()
    {
        FragmentActivity activity = getActivity();
        SyncDialogLayout layout = new SyncDialogLayout(activity);
        layout.setOnClickListener(clickController);
        layout.mTitle.setText(syncType.titleResId);
        layout.mContent.setText(syncType.contentResId);

        return layout;
    }
}
