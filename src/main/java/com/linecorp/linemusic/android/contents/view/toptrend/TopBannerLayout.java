/*
 * Shows a fixed-height banner with a title, a subtitle and a button, whose strings come from one
 * of three preset types. Every constructor inflates the banner layout into this vertical, centred
 * layout, sets its height and background, and caches the three text views. setType fills in the
 * text and records the type, so a click handler can ask getType which banner it is dealing with.
 * applyOnClickListener attaches one listener to both the whole banner and its button.
 */
package com.linecorp.linemusic.android.contents.view.toptrend;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class TopBannerLayout extends LinearLayout {

    /**
     * Each constant holds three string resource ids in the order title, subtitle, button. A title
     * id of 0 hides the title, as with ACCOUNT_HOLD.
     */
    public enum Type {
        RFT                 (R.string.premium_banner_folded_rft, R.string.premium_banner_folded_sub_rft, R.string.premium_banner_folded_button_rft),
        PREMIUM             (R.string.premium_banner_folded_ticket, R.string.premium_banner_folded_sub_ticket, R.string.premium_banner_folded_button_ticket),
        ACCOUNT_HOLD        (0, R.string.my_ticket_acoounthold_banner, R.string.button_app_check);

        final @StringRes int titleResId;
        final @StringRes int subTitleResId;
        final @StringRes int buttonResId;

        Type(final @StringRes int titleResId, final @StringRes int subTitleResId, final @StringRes int buttonResId) {
            this.titleResId     = titleResId;
            this.subTitleResId  = subTitleResId;
            this.buttonResId    = buttonResId;
        }
    }

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mButton;

    /**
     * Stays null until setType is first called, so getType returns null before then.
     */
    private Type mType = null;

    public TopBannerLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public TopBannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public TopBannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context);
    }

    private void inflateView(Context context) {
        // With attachToRoot true, the layout's children become children of this view and the
        // inflater returns this view itself. Looking up ids on view or on this therefore finds the
        // same text views.
        View view = LayoutInflater.from(context).inflate(R.layout.v3_item_top_banner_layout, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        this.mTitle     = view.findViewById(R.id.banner_text);
        this.mSubTitle  = view.findViewById(R.id.banner_sub_text);
        this.mButton    = view.findViewById(R.id.banner_button);

        // The height comes from a dimension resource rather than from the inflated layout.
        ViewUtils.setHeight(this, ResourceHelper.getDimen(R.dimen.v3_top_banner_height), ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundResource(R.drawable.rft_banner_bg);

        this.mTitle     = findViewById(R.id.banner_text);
        this.mSubTitle  = findViewById(R.id.banner_sub_text);
        this.mButton    = findViewById(R.id.banner_button);
    }

    /**
     * type must not be null: reading titleResId from null throws before any view changes, and
     * mType keeps its old value.
     */
    public void setType(Type type) {
        // if resource id is zero, banner title will be invisible.
        if ( type.titleResId == 0 ) {
            this.mTitle.setVisibility(View.GONE);
        } else {
            this.mTitle.setText(ResourceHelper.getString(type.titleResId));
            this.mTitle.setVisibility(View.VISIBLE);
        }
        // The subtitle and button ids have no zero check, so every type must supply real string
        // ids for them.
        this.mSubTitle.setText(ResourceHelper.getString(type.subTitleResId));
        this.mButton.setText(ResourceHelper.getString(type.buttonResId));

        this.mType = type;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Returns both the banner and the button, matching the two views that applyOnClickListener
     * wires up.
     */
    public View[] getClickableViews() {
        return new View[] { this, mButton };
    }

    /**
     * The same listener serves both views. A handler that must tell a banner tap from a button tap
     * has to compare the clicked view.
     */
    public void applyOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        mButton.setOnClickListener(listener);
    }
}
