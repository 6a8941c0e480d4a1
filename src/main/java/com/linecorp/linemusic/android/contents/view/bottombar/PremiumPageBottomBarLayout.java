/*
 * A premium-page bottom bar that inflates five text views: a student verification button, a
 * purchase button and three links for terms of use, privacy policy and FAQ. All five share one
 * click listener through applyOnClickListener, so that listener must tell them apart, for example
 * by view id. updatePurchaseButton sets both button labels and hides the student button when its
 * state flag is true. Each constructor calls inflateView, so the fields are set before any public
 * method can run.
 */
package com.linecorp.linemusic.android.contents.view.bottombar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorConstraintLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class PremiumPageBottomBarLayout extends ItemBehaviorConstraintLayout {
    private TextViewEx mStudentVerifyButton;
    private TextViewEx mPurchaseButton;
    private TextViewEx mTermsOfUse;
    private TextViewEx mPrivacyPolicy;
    private TextViewEx mFaq;

    public PremiumPageBottomBarLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public PremiumPageBottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public PremiumPageBottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    /**
     * With attachToRoot true, inflate returns this layout itself, so the height set below and the
     * premium background both apply to this same view.
     */
    private void inflateView(@NonNull Context context) {
        View root =LayoutInflater.from(context).inflate(R.layout.v3_premium_page_bottombar_layout, this, true);
        mStudentVerifyButton = (TextViewEx) root.findViewById(R.id.student_verify_btn);
        mPurchaseButton = (TextViewEx) root.findViewById(R.id.purchase_btn);
        mTermsOfUse = (TextViewEx) root.findViewById(R.id.terms_of_use_link);
        mPrivacyPolicy = (TextViewEx) root.findViewById(R.id.privacy_policy_link);
        mFaq = (TextViewEx) root.findViewById(R.id.faq_link);

        ViewUtils.setHeight(root, ResourceHelper.getDimen(R.dimen.v3_premium_page_bottom_bar_height), ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundResource(R.drawable.premium_btn_bg);
    }

    /**
     * Passing null clears the handler on all five views, because each setOnClickListener call
     * receives the value unchanged.
     */
    public void applyOnClickListener(@Nullable View.OnClickListener listener) {
        mStudentVerifyButton.setOnClickListener(listener);
        mPurchaseButton.setOnClickListener(listener);

        mTermsOfUse.setOnClickListener(listener);
        mPrivacyPolicy.setOnClickListener(listener);
        mFaq.setOnClickListener(listener);
    }

    /**
     * Example: state true makes the student button GONE, so it takes no space; false shows it. The
     * student label is set in both cases, so it is already current if the button is shown again
     * later.
     */
    public void updatePurchaseButton(boolean state, @NonNull String premiumBtn, @NonNull String studentBtn) {
        mPurchaseButton.setText(premiumBtn);
        mStudentVerifyButton.setText(studentBtn);
        mStudentVerifyButton.setVisibility(state ? GONE : VISIBLE);
    }
}
