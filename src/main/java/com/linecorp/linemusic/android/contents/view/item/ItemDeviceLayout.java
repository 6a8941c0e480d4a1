/*
 * Binds a Device into a list row with a title, a description and one action button. The
 * description is either the registration day or a not-registered message. A " | current" style
 * suffix is added when the device is the current one. The button label and color depend on
 * registration, and the button is hidden for disabled devices. Only the button is reported as
 * clickable.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Device;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemDeviceLayout extends RecyclerViewEx.ViewHolderEx<Device> {
    public static ItemDeviceLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_device_layout, parent, false);
        return new ItemDeviceLayout(itemView);
    }

    private TextView mTitleTxt;
    private TextView mDescriptionTxt;
    private TextView mActionBtn;
    private View mItemLayout;
    /**
     * One formatter is shared by every row. It uses the default locale and time zone, and month
     * and day are not zero-padded.
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy.M.d");

    private ItemDeviceLayout(View itemView) {
        super(itemView, null);
        mTitleTxt = (TextView) itemView.findViewById(R.id.title_text);
        mDescriptionTxt = (TextView) itemView.findViewById(R.id.description_text);
        mActionBtn = (TextView) itemView.findViewById(R.id.action_btn);
        mItemLayout = itemView.findViewById(R.id.item_layout);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{mActionBtn};
    }

    @Override
    public void onBindView(@Nullable Device model, int position, int positionByViewType) {
        // A null model returns early and leaves whatever text the views last held.
        if(model == null) { return; }

        mTitleTxt.setText(model.deviceName);

        boolean isRegister = model.isRegistered();
        String description = isRegister ?
                ResourceHelper.getString(R.string.purchased_device_register_day, sSimpleDateFormat.format(new Date(model.created))) :
                ResourceHelper.getString(R.string.purchased_device_not_yet);
        // The resource string is joined after a literal " | ". A non-current device adds nothing.
        String currentDevice = model.isCurrent ? " | " +  ResourceHelper.getString(R.string.purchased_device_current) : "";

        mDescriptionTxt.setText(description + currentDevice);

        // Registered devices get a delete action and unregistered ones a register action, each
        // with its own background color.
        if(isRegister) {
            mActionBtn.setText(ResourceHelper.getString(R.string.purchased_device_delete));
            mActionBtn.setBackgroundResource(R.color.v3_btn11);
        } else {
            mActionBtn.setText(ResourceHelper.getString(R.string.purchased_device_register));
            mActionBtn.setBackgroundResource(R.color.default_green);
        }

        if(model.isDisabled) {
            // INVISIBLE rather than GONE keeps the button's space, so the description does not
            // shift between rows.
            mActionBtn.setVisibility(View.INVISIBLE);
        } else {
            mActionBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewRecycled() {
        // Only the text is cleared here. The button text, color and visibility are set again on
        // every bind.
        mTitleTxt.setText(null);
        mDescriptionTxt.setText(null);
    }
}
