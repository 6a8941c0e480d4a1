/*
 * Builds and drives a header bar whose content is chosen by an InfoBarType constant: a single row,
 * a search field alone, or a row with a search field beneath it. Construction runs init once. The
 * type's performInflate builds the view tree and sets the border color on the shared
 * ItemBehaviorDelegate. init then inflates the type's non-zero view stubs, shows or hides the two
 * image buttons and looks up the search layer. Later calls for text, colors, click listeners and
 * the search keyboard act only on the views init found and skip the rest.
 */
package com.linecorp.linemusic.android.contents.view.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorDelegate;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;
import com.linecorp.linemusic.android.helper.DominantHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Each instance keeps the InfoBarType passed to init. init is called only from constructors, so
 * the set of child views is fixed once construction ends.
 */
@SuppressLint("ViewConstructor")
public class InfoBarLayout extends LinearLayout implements InfoBar {

    /**
     * Bounds from the last onLayout, in the coordinates onLayout receives. It is empty until the
     * first layout pass and is passed to invalidate by setDominantColor.
     */
    private final Rect mRect = new Rect();
    /**
     * Draws this bar's bottom border. performInflate sets its first color, setDominantColor
     * recolors it, and onLayout and dispatchDraw feed it bounds and the canvas.
     */
    private final ItemBehaviorDelegate mItemBehaviorDelegate = new ItemBehaviorDelegate(this);

    /**
     * Search layer found by id in init. It is null when the inflated tree has no view with
     * R.id.infobar_search_view, and every search method then does nothing.
     */
    private SearchLayerLayout mSearchLayerLayout;

    /**
     * Null until init assigns it, and it stays null if init is given a null type, which makes
     * applyOnClickListener a no-op.
     */
    private InfoBarType mInfoBarType;

    /**
     * Public child views set by init. Any of them may be null, either because the type has no stub
     * or drawable for it or because findViewById found nothing.
     */
    public ImageViewEx rightButton;
    public ImageViewEx rightExtraButton;

    public TextView infoTextView;
    public TextView infoExtraTextView;

    public TextView rightExtraTextView;

    /**
     * The framework and XML constructors all use SYNC_SHUFFLE, so a bar built this way gets the
     * left text plus both image buttons.
     */
    @SuppressWarnings("unused")
    public InfoBarLayout(final Context context) {
        super(context);
        init(context, InfoBarType.SYNC_SHUFFLE);
    }

    @SuppressWarnings("unused")
    public InfoBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, InfoBarType.SYNC_SHUFFLE);
    }

    @SuppressWarnings("unused")
    public InfoBarLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, InfoBarType.SYNC_SHUFFLE);
    }

    /**
     * Lets code pick the bar's layout. The type cannot be changed after construction.
     */
    public InfoBarLayout(final Context context, final InfoBarType infoBarType) {
        super(context);
        init(context, infoBarType);
    }

    /**
     * Builds the children for the given type. performInflate must run first, so that the stubs,
     * buttons and search layer it creates exist before the findViewById lookups below.
     */
    private void init(final Context context, final InfoBarType infoBarType) {

        setId(R.id.infobar_view);
        setClickable(false);

        // On the first call mInfoBarType is null, so this returns only when a null type is passed.
        // Inflation is then skipped entirely and every view field stays null.
        if (mInfoBarType == infoBarType) {
            return;
        }

        mInfoBarType = infoBarType;

        // Each constant picks one of the inflate helpers, which adds the row or search layer to
        // this layout and sets the delegate's border color.
        infoBarType.performInflate(context, this, mItemBehaviorDelegate);

        // A zero stub id means the type has no such view, so the field is nulled and the stub is
        // left alone. SEARCH has zero for all three stubs, so no stub lookup happens for it.
        if (infoBarType.viewStubLeftView == 0) {
            infoTextView = null;
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_infobar_left_info);
            viewStub.setLayoutResource(infoBarType.viewStubLeftView);
            // inflate replaces the stub with its layout's root, which must be a TextView or this
            // cast throws ClassCastException. The tree built by performInflate must also contain
            // the stub id, or viewStub is null here.
            infoTextView = (TextView) viewStub.inflate();
        }

        if (infoBarType.viewStubLeftExtraView == 0) {
            infoExtraTextView = null;
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_infobar_left_extra_info);
            viewStub.setLayoutResource(infoBarType.viewStubLeftExtraView);
            infoExtraTextView = (TextView) viewStub.inflate();
        }

        if (infoBarType.viewStubRightExtraView == 0) {
            rightExtraTextView = null;
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_infobar_right_extra_info);
            viewStub.setLayoutResource(infoBarType.viewStubRightExtraView);
            rightExtraTextView = (TextView) viewStub.inflate();
        }

        // Buttons are looked up rather than required. A zero drawable hides the button with GONE
        // so it takes no space; otherwise the button is shown with that drawable. For example,
        // DELETE has zero here and a drawable for rightButton, so only the right button shows.
        rightExtraButton = (ImageViewEx) findViewById(R.id.infobar_right_extra_btn);
        if (rightExtraButton != null) {
            if (infoBarType.resIdRightExtraButton == 0) {
                rightExtraButton.setVisibility(GONE);
            } else {
                rightExtraButton.setVisibility(VISIBLE);
                rightExtraButton.setImageResource(infoBarType.resIdRightExtraButton);
            }
        }

        rightButton = (ImageViewEx) findViewById(R.id.infobar_right_btn);
        if (rightButton != null) {
            if (infoBarType.resIdRightButton == 0) {
                rightButton.setVisibility(GONE);
            } else {
                rightButton.setVisibility(VISIBLE);
                rightButton.setImageResource(infoBarType.resIdRightButton);
            }
        }

        // infalteSearchLayerLayout gives the search layer this id, so types built through a search
        // helper find it here.
        mSearchLayerLayout = (SearchLayerLayout)findViewById(R.id.infobar_search_view);
    }

    /**
     * A null fontColorType leaves everything unchanged, even when color is given. Otherwise the
     * background, border and text or icon tints come from fontColorType, and color only feeds the
     * two extra text colors.
     */
    @Override
    public void setDominantColor(@ColorInt @Nullable final Integer color, @Nullable final FontColorType fontColorType) {

        if (fontColorType != null) {

            setBackgroundColor(fontColorType.itemOverlapColor);
            mItemBehaviorDelegate.setBottomBorderColor(fontColorType.itemUnderlineColor);

            DominantHelper.setDominantColor(infoTextView, fontColorType.subTextColor);

            if (color != null) {

                if (infoExtraTextView != null) {
                    // compositeColors lays the overlap color over the dominant color. For example,
                    // half-transparent black 0x80000000 over opaque white 0xFFFFFFFF gives the
                    // result alpha 1 and each channel 255 × (1 − 128/255) ≈ 127, so about
                    // 0xFF7F7F7F.
                    int compositeColor = ColorUtils.compositeColors(fontColorType.itemOverlapColor, color);
                    infoExtraTextView.setTextColor(compositeColor);
                }

                if (rightExtraTextView != null) {
                    int compositeColor = ColorUtils.compositeColors(fontColorType.itemOverlapColor, color);
                    rightExtraTextView.setTextColor(compositeColor);
                }
            }

            // These run after the composite step and outside the color check, so they apply
            // whether or not color is null.
            DominantHelper.setDominantColor(rightExtraTextView, fontColorType.textColor);
            DominantHelper.setDominantColor(rightExtraButton, fontColorType.textColor);
            DominantHelper.setDominantColor(rightButton, fontColorType.textColor);

            // Redraws the bounds saved by onLayout, so dispatchDraw paints the border again.
            // Before the first layout mRect is empty.
            invalidate(mRect);
        }
    }

    @Override
    public void setInfo(CharSequence info) {
        if (infoTextView == null) {
            return;
        }

        infoTextView.setText(info);
    }

    @Override
    public void setLeftExtraInfo(String info, int resId) {
        if (info == null || infoExtraTextView == null) {
            return;
        }

        if (resId != 0) {
            infoExtraTextView.setBackgroundResource(resId);
        }
        infoExtraTextView.setText(info);
    }

    @Override
    public void setRightExtraInfo(String info, int resId) {
        if (info == null || rightExtraTextView == null) {
            return;
        }

        if (resId != 0) {
            rightExtraTextView.setBackgroundResource(resId);
        }
        rightExtraTextView.setText(info);
    }

    @Override
    public void switchEnableAndVisibility(boolean enable, boolean showTextView) {
        if (rightButton != null) {
            rightButton.setEnabled(enable);
        }

        if (rightExtraTextView != null) {
            rightExtraTextView.setVisibility(showTextView ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSearchActionListener(SearchLayerLayout.OnActionListener onActionListener) {
        if (mSearchLayerLayout != null) {
            mSearchLayerLayout.setOnActionListener(onActionListener);
        }
    }

    @Override
    public void setSearchHintText(@Nullable String hintText) {
        if (mSearchLayerLayout != null) {
            mSearchLayerLayout.setHintText(hintText);
        }
    }

    @Override
    public void showSearchKeyboard(@NonNull FragmentActivity activity) {
        if (mSearchLayerLayout != null) {
            mSearchLayerLayout.showKeyboard(activity);
        }
    }

    @Override
    public void hideSearchKeyboard(@NonNull FragmentActivity activity) {
        if (mSearchLayerLayout != null) {
            mSearchLayerLayout.hideKeyboard(activity);
        }
    }

    /**
     * Not part of InfoBar, so a caller needs an InfoBarLayout reference to forward this to the
     * search layer.
     */
    public void onActivityCreated(FragmentActivity activity) {
        if (mSearchLayerLayout != null) {
            mSearchLayerLayout.onActivityCreated(activity);
        }
    }

    @Override
    public void applyOnClickListener(View.OnClickListener listener) {

        // Returns without touching any listener when init skipped inflation for a null type.
        if (mInfoBarType == null) {
            return;
        }

        InfoBarType infoBarType = mInfoBarType;

        if (infoBarType.clickableLeftView) {
            EventUtils.setClickListener(infoTextView, listener);
        } else {
            EventUtils.setClickListener(infoTextView, null);
        }

        if (infoBarType.clickableLeftExtraView) {
            EventUtils.setClickListener(infoExtraTextView, listener);
        } else {
            EventUtils.setClickListener(infoExtraTextView, null);
        }

        if (infoBarType.clickableRightExtraView) {
            EventUtils.setClickListener(rightExtraTextView, listener);
        } else {
            EventUtils.setClickListener(rightExtraTextView, null);
        }

        // Buttons have no click flag. A button gets the listener exactly when its type gives it a
        // drawable, which matches the visibility rule in init.
        if (infoBarType.resIdRightExtraButton == 0) {
            EventUtils.setClickListener(rightExtraButton, null);
        } else {
            EventUtils.setClickListener(rightExtraButton, listener);
        }

        if (infoBarType.resIdRightButton == 0) {
            EventUtils.setClickListener(rightButton, null);
        } else {
            EventUtils.setClickListener(rightButton, listener);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

        super.onLayout(changed, l, t, r, b);

        mRect.setEmpty();
        mRect.set(l, t, r, b);

        mItemBehaviorDelegate.layout(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        mItemBehaviorDelegate.drawBorder(canvas);
    }

    /**
     * Describes each bar layout: three click flags, three view stub layouts (0 for none), two
     * button drawables (0 to hide), a height dimension, and the inflate helper chosen in
     * performInflate.
     */
    public enum InfoBarType {
        /**
         * NONE still has the left text view; it only lacks the buttons and the extra views.
         */
        NONE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, 0, 0) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },

        SHUFFLE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, 0, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        OFFLINE_SHUFFLE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, R.drawable.ic_save02_on, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        /**
         * Adds a left extra text stub to OFFLINE_SHUFFLE's setup. That text's color is the
         * composite computed in setDominantColor when a color is given.
         */
        EXTRAINFO_OFFLINE_SHUFFLE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, R.layout.v3_infobar_leftextra_purchaseview_viewstub, 0, R.drawable.ic_save02_on, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        SYNC_SHUFFLE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, R.drawable.list_ic_sync, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },

        DELETE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, 0, R.drawable.list_ic_delete) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        DELETE_SHUFFLE(false, false, false, R.layout.v3_infobar_left_textview_viewstub, 0, 0, R.drawable.list_ic_delete, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },

        /**
         * The ORDER group makes the right extra text view clickable. The _WITH_SEARCH variants add
         * a search layer under the row and differ in which helper builds it.
         */
        ORDER(false, false, true, R.layout.v3_infobar_left_textview_viewstub, 0, R.layout.v3_infobar_choice_viewstub, 0, 0) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        ORDER_WITH_SEARCH(false, false, true, R.layout.v3_infobar_left_textview_viewstub, 0, R.layout.v3_infobar_choice_viewstub, 0, 0) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearchWithPadding(context, layoutView, delegate);
            }
        },
        ORDER_SHUFFLE(false, false, true, R.layout.v3_infobar_left_textview_viewstub, 0, R.layout.v3_infobar_choice_viewstub, 0, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },
        ORDER_SHUFFLE_WITH_SEARCH(false, false, true, R.layout.v3_infobar_left_textview_viewstub, 0, R.layout.v3_infobar_choice_viewstub, 0, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearchWithExtra(context, layoutView, delegate);
            }
        },

        /**
         * All stub and drawable ids are zero, so the bar is just the search layer at the default
         * height, and init finds no stubs to inflate.
         */
        SEARCH(false, false, false, 0, 0, 0, 0, 0) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearch(context, layoutView, delegate);
            }
        },

        /**
         * The left and left extra stubs use the same layout resource, so both views are inflated
         * from it.
         */
        ADD(true, false, false, R.layout.v3_infobar_left_textview_viewstub, R.layout.v3_infobar_left_textview_viewstub, 0, 0, R.drawable.popup_ic_add) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },

        SORTABLE(false, false, true, R.layout.v3_infobar_left_textview_viewstub, 0, R.layout.v3_infobar_choice_viewstub, 0, R.drawable.list_ic_random) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefault(context, layoutView, delegate);
            }
        },

        /**
         * The constants from here on pass a ninth argument, so they use that height dimension
         * instead of the default one.
         */
        INFO_ORDER_EDIT_SEARCH(false, false, true, R.layout.v3_infobar_left_textview2_viewstub, 0, R.layout.v3_infobar_choice2_viewstub, 0, R.drawable.my_btn_edit_2, R.dimen.v3_my_music_infobar_height) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearchWithPadding(context, layoutView, delegate);
            }
        },

        INFO_ORDER_DOWNLOAD_EDIT_SEARCH(false, false, true, R.layout.v3_infobar_left_textview2_viewstub, 0, R.layout.v3_infobar_choice2_viewstub, R.drawable.my_btn_download, R.drawable.my_btn_edit_2, R.dimen.v3_my_music_infobar_height) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearchWithPadding(context, layoutView, delegate);
            }
        },

        /**
         * Uses the choice2 layout for the left stub too, so that layout's root must be a TextView
         * for init's cast to succeed.
         */
        GROUP_SORT_EDIT_SEARCH(true, false, true, R.layout.v3_infobar_choice2_viewstub, 0, R.layout.v3_infobar_choice2_viewstub, 0, R.drawable.my_btn_edit_2, R.dimen.v3_my_music_infobar_height) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateSearchWithPadding(context, layoutView, delegate);
            }
        },

        GROUP_SORT(true, false, true, R.layout.v3_infobar_choice2_viewstub, 0, R.layout.v3_infobar_choice2_viewstub, 0, 0, R.dimen.v3_my_music_infobar_height) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefaultWithPadding(context, layoutView, delegate);
            }
        },

        INFO_EDIT(false, false, true, R.layout.v3_infobar_left_textview2_viewstub, 0, 0, 0, R.drawable.my_btn_edit_2, R.dimen.v3_my_music_infobar_height) {
            @Override
            void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {
                inflateDefaultWithPadding(context, layoutView, delegate);
            }
        };

        /**
         * Read by applyOnClickListener. true gives the matching text view the listener, and false
         * clears it.
         */
        final boolean clickableLeftView;
        final boolean clickableLeftExtraView;
        final boolean clickableRightExtraView;

        /**
         * Layout for the stub with id viewstub_infobar_left_info. 0 means no view and a null
         * infoTextView.
         */
        @LayoutRes
        final int viewStubLeftView;

        @LayoutRes
        final int viewStubLeftExtraView;

        @LayoutRes
        final int viewStubRightExtraView;

        /**
         * Drawables for the two image buttons. 0 hides the button in init and keeps it without a
         * listener in applyOnClickListener.
         */
        @DrawableRes
        final int resIdRightExtraButton;

        @DrawableRes
        final int resIdRightButton;

        /**
         * Height of the main row, resolved through ResourceHelper.getDimen by every inflate
         * helper.
         */
        @DimenRes
        final int resDimenLayoutHeight;

        /**
         * Form for constants without a height argument, which fall back to
         * R.dimen.v3_infobar_height.
         */
        InfoBarType(
                boolean clickableLeftView,
                boolean clickableLeftExtraView,
                boolean clickableRightExtraView,
                @LayoutRes int viewStubLeftView,
                @LayoutRes int viewStubLeftExtraView,
                @LayoutRes int viewStubRightExtraView,
                @DrawableRes int resIdRightExtraButton,
                @DrawableRes int resIdRightButton) {

            this(clickableLeftView, clickableLeftExtraView, clickableRightExtraView, viewStubLeftView, viewStubLeftExtraView, viewStubRightExtraView, resIdRightExtraButton, resIdRightButton, R.dimen.v3_infobar_height);
        }

        InfoBarType(
                boolean clickableLeftView,
                boolean clickableLeftExtraView,
                boolean clickableRightExtraView,
                @LayoutRes int viewStubLeftView,
                @LayoutRes int viewStubLeftExtraView,
                @LayoutRes int viewStubRightExtraView,
                @DrawableRes int resIdRightExtraButton,
                @DrawableRes int resIdRightButton,
                @DimenRes int resDimenLayoutHeight) {

            this.clickableLeftView = clickableLeftView;
            this.clickableLeftExtraView = clickableLeftExtraView;
            this.clickableRightExtraView = clickableRightExtraView;
            this.viewStubLeftView = viewStubLeftView;
            this.viewStubLeftExtraView = viewStubLeftExtraView;
            this.viewStubRightExtraView = viewStubRightExtraView;
            this.resIdRightExtraButton = resIdRightExtraButton;
            this.resIdRightButton = resIdRightButton;
            this.resDimenLayoutHeight = resDimenLayoutHeight;
        }

        /**
         * Builds this type's base view tree inside layoutView. It runs before init's stub and
         * button lookups.
         */
        abstract void performInflate(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate);

        /**
         * Single-row bar: the shared infobar layout goes directly into the bar, the bar's height
         * comes from the dimension, and the border is v3_com07.
         */
        protected void inflateDefault(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {

            layoutView.setOrientation(HORIZONTAL);
            layoutView.setGravity(Gravity.CENTER_VERTICAL);

            // attachToRoot is true, so the children go straight into layoutView with no wrapper
            // between the bar and its stubs.
            LayoutInflater.from(context).inflate(R.layout.v3_infobar_layout, layoutView, true);

            int layoutHeight = ResourceHelper.getDimen(resDimenLayoutHeight);
            ViewUtils.setHeight(layoutView, layoutHeight, ViewGroup.LayoutParams.MATCH_PARENT);

            delegate.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
        }

        /**
         * Two-part column: a row holding the infobar layout with its own v3_color31 border, and
         * the search layer under it. The bar's height is the row height plus the search layer's
         * layout-params height; for example, a 48 px row and a 40 px search layer give 88 px.
         */
        protected void inflateSearchWithExtra(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {

            // 상위 레이아웃
            layoutView.setOrientation(VERTICAL);
            layoutView.setGravity(Gravity.CENTER_VERTICAL);

            // 상단 레이아웃
            ItemBehaviorLinearLayout topLayout = new ItemBehaviorLinearLayout(context);
            topLayout.setOrientation(HORIZONTAL);
            topLayout.setGravity(Gravity.CENTER_VERTICAL);
            topLayout.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color31));

            int layoutHeight = ResourceHelper.getDimen(resDimenLayoutHeight);
            ViewUtils.setHeight(topLayout, layoutHeight, ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater.from(context).inflate(R.layout.v3_infobar_layout, topLayout, true);
            layoutView.addView(topLayout);

            // 하단 레이아웃
            SearchLayerLayout searchLayout = infalteSearchLayerLayout(context);
            searchLayout.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color08));
            // The search layer's height is read before the layer is added to the column, so it
            // relies on the layer reporting a height from its own construction.
            ViewUtils.setHeight(layoutView, layoutHeight + ViewUtils.getLayoutParamsHeight(searchLayout), ViewGroup.LayoutParams.MATCH_PARENT);

            layoutView.addView(searchLayout);

            delegate.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color31));
        }

        /**
         * Creates the search field used by every search helper. Its height comes from
         * v3_infobar_search_height, its input limit is 40, and it does not take focus when
         * inflated. The id it gets is the one init looks up.
         */
        private SearchLayerLayout infalteSearchLayerLayout(Context context) {

            SearchLayerLayout layoutView = new SearchLayerLayout(context) {
                @Override
                public int getLayoutHeight(Resources resources) {
                    return resources.getDimensionPixelSize(R.dimen.v3_infobar_search_height);
                }

                @Override
                public int getEditTextId() {
                    return R.id.keyword_text;
                }

                @Override
                public int getImageViewId() {
                    return R.id.clear_btn;
                }

                @Override
                public int getInputLimit() {
                    return 40;
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.v3_search_layer_layout;
                }

                @Override
                public boolean isFocusOnInflated() {
                    return false;
                }
            };

            layoutView.setId(R.id.infobar_search_view);
            return layoutView;
        }

        /**
         * Search-only bar: the search layer sits alone in a horizontal bar at the type's height.
         * No infobar layout is inflated, so nothing provides the stubs.
         */
        protected void inflateSearch(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {

            layoutView.setOrientation(HORIZONTAL);
            layoutView.setGravity(Gravity.CENTER_VERTICAL);

            SearchLayerLayout searchLayerLayout = infalteSearchLayerLayout(context);
            searchLayerLayout.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color08));
            layoutView.addView(searchLayerLayout);

            int layoutHeight = ResourceHelper.getDimen(resDimenLayoutHeight);
            ViewUtils.setHeight(layoutView, layoutHeight, ViewGroup.LayoutParams.MATCH_PARENT);

            delegate.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
        }

        /**
         * Same steps as inflateDefault, but inflates R.layout.v3_infobar_without_padding_layout
         * instead.
         */
        protected void inflateDefaultWithPadding(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {

            layoutView.setOrientation(HORIZONTAL);
            layoutView.setGravity(Gravity.CENTER_VERTICAL);

            LayoutInflater.from(context).inflate(R.layout.v3_infobar_without_padding_layout, layoutView, true);

            int layoutHeight = ResourceHelper.getDimen(resDimenLayoutHeight);
            ViewUtils.setHeight(layoutView, layoutHeight, ViewGroup.LayoutParams.MATCH_PARENT);

            delegate.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
        }

        /**
         * Same two-part column as inflateSearchWithExtra. Only the layout inflated into the row
         * differs, and the same read of the search layer's height before it is added applies.
         */
        protected void inflateSearchWithPadding(Context context, LinearLayout layoutView, ItemBehaviorDelegate delegate) {

            // 상위 레이아웃
            layoutView.setOrientation(VERTICAL);
            layoutView.setGravity(Gravity.CENTER_VERTICAL);

            // 상단 레이아웃
            ItemBehaviorLinearLayout topLayout = new ItemBehaviorLinearLayout(context);
            topLayout.setOrientation(HORIZONTAL);
            topLayout.setGravity(Gravity.CENTER_VERTICAL);
            topLayout.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color31));

            int layoutHeight = ResourceHelper.getDimen(resDimenLayoutHeight);
            ViewUtils.setHeight(topLayout, layoutHeight, ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater.from(context).inflate(R.layout.v3_infobar_without_padding_layout, topLayout, true);
            layoutView.addView(topLayout);

            // 하단 레이아웃
            SearchLayerLayout searchLayout = infalteSearchLayerLayout(context);
            searchLayout.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color08));
            ViewUtils.setHeight(layoutView, layoutHeight + ViewUtils.getLayoutParamsHeight(searchLayout), ViewGroup.LayoutParams.MATCH_PARENT);

            layoutView.addView(searchLayout);

            delegate.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color31));
        }
    }
}
