/*
 * Shows a tutorial bubble over a target view and keeps it placed next to that target while layouts
 * change. show sets mType, inflates that Type's layout into this frame, fills the title and
 * message, picks an arrow background from the gravity, and registers a global layout listener on
 * the target's view tree. On each layout pass the listener reads the window positions of the
 * target and the bubble, computes an offset from the Type's gravity and extra spacing, and applies
 * it as translation. A tap on the close view, or any touch-down on the shown layout, calls the
 * hide listener and then hide, which clears mType, detaches the listener and sets the view to
 * GONE.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class TutorialLayout extends FrameLayout {
    /**
     * Each constant bundles the layout, the title and message string ids, the gravity that decides
     * where the bubble sits against the target, and pixel offsets converted from dp for each axis;
     * a title of 0 means the title view is hidden.
     */
    public enum Type {
        FULL_PLAYER_PURCHASE(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_title_coin,
                R.string.tutorial_message_coin,
                Gravity.BOTTOM | Gravity.LEFT,
                -DisplayUtils.computeDp2Px(5F),
                DisplayUtils.computeDp2Px(0F)),
        TRACK_MENU_DIALOG_LIKE_DISLIKE(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_title_like,
                R.string.tutorial_message_like,
                Gravity.BOTTOM | Gravity.LEFT,
                0,
                0
        ),
        RECOMMEND_SUMMARY_MY_TASTE(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_title_mytaste,
                R.string.tutorial_message_mytaste,
                Gravity.TOP | Gravity.RIGHT,
                -DisplayUtils.computeDp2Px(80F), DisplayUtils.computeDp2Px(35F)
        ),
        SEARCH_FILTER(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_search_filter_title,
                R.string.tutorial_search_filter_sub,
                Gravity.TOP | Gravity.RIGHT,
                -DisplayUtils.computeDp2Px(60F), DisplayUtils.computeDp2Px(35F)
        ),
        CHART(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_chart_title,
                R.string.tutorial_chart_sub,
                Gravity.TOP | Gravity.LEFT,
                DisplayUtils.computeDp2Px(20F), DisplayUtils.computeDp2Px(72F)
        ),
        FULL_PLAYER_NOW_PLAYING(R.layout.v3_tutorial_simple_layout,
                0,
                R.string.tutorial_nowplaying_sub,
                Gravity.CENTER | Gravity.BOTTOM,
                DisplayUtils.computeDp2Px(16F), -DisplayUtils.computeDp2Px(37F)),
        GROUPING_MYHOME(
                R.layout.v3_tutorial_layout,
                R.string.tutorial_downloaded_group_title,
                R.string.turorial_downloaded_group_sub,
                Gravity.TOP | Gravity.LEFT,
                0, DisplayUtils.computeDp2Px(38F)
        ),
        INSTAGRAM(R.layout.v3_tutorial_simple_layout, 0, R.string.tutorial_share_instagram,
                Gravity.CENTER | Gravity.BOTTOM, DisplayUtils.computeDp2Px(5F), -DisplayUtils.computeDp2Px(20F));

        @LayoutRes
        final int layoutId;
        @StringRes
        final int title;
        @StringRes
        final int message;
        final int gravity;
        /**
         * Added to the x position for LEFT and CENTER_HORIZONTAL but subtracted for RIGHT. With
         * RIGHT and -80dp, the bubble's right edge lands 80dp right of the target's left edge.
         */
        final int horizontalAdditionSpace;
        /**
         * Added to the y position for TOP and subtracted for BOTTOM, so a negative value under
         * BOTTOM moves the bubble down.
         */
        final int verticalAdditionSpace;

        Type(@LayoutRes int layoutId, @StringRes int title, @StringRes int message, int gravity,
             int horizontalAdditionSpace, int verticalAdditionSpace) {
            this.layoutId = layoutId;
            this.title = title;
            this.message = message;
            this.gravity = gravity;
            this.horizontalAdditionSpace = horizontalAdditionSpace;
            this.verticalAdditionSpace = verticalAdditionSpace;
        }
    }

    /**
     * Called from the close click and the touch-down handler before hide runs; a direct call to
     * hide does not invoke it.
     */
    public interface OnHideListener {
        void onHide();
    }

    public static final String TAG = "TutorialLayout";

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private View mView;
    private View mTargetView;
    private View mLayout;
    private TextView mTitle;
    private TextView mMessage;
    private Type mType;
    private OnHideListener mOnHideListener;

    /**
     * Runs on every global layout of the target's tree. It returns early until both a target and
     * an inflated bubble exist.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                private Rect mRect = new Rect();

                @Override
                public void onGlobalLayout() {
                    if (mTargetView == null || mLayout == null) {
                        return;
                    }

                    final int[] targetLocation = getLocation(mTargetView);
                    final int[] targetSize = getSize(mTargetView);
                    final int[] translate = getTranslate(getLocation(mLayout), getSize(mLayout), targetLocation, targetSize);

                    mLayout.setTranslationX(translate[0]);
                    mLayout.setTranslationY(translate[1]);
                }

                // Window coordinates with the top system area removed. On M and later it subtracts
                // the top window inset, or 0 when no insets are attached. Earlier versions
                // subtract the absolute gap between DisplayUtils' current height and the visible
                // frame height; mRect is reused across calls.
                private int[] getLocation(View view) {
                    final int[] location = new int[2];
                    view.getLocationInWindow(location);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final WindowInsets rootWindowInsets = view.getRootWindowInsets();
                        final int top = rootWindowInsets == null ? 0 : rootWindowInsets.getSystemWindowInsetTop();
                        location[1] -= top;

                    } else {
                        view.getWindowVisibleDisplayFrame(mRect);
                        location[1] -= Math.abs(DisplayUtils.getCurrentHeight() - mRect.height());
                    }

                    return location;
                }

                private int[] getSize(View view) {
                    return new int[]{
                            view.getWidth(),
                            view.getHeight()
                    };
                }

                private int[] getTranslate(final int[] layoutLocation,
                                           final int[] layoutSize,
                                           final int[] targetLocation,
                                           final int[] targetSize) {
                    final int[] translate = new int[2];

                    // hide clears mType, so a layout callback that is still pending resets the
                    // translation to 0,0.
                    if (mType == null) { // 만약 히든 처리 끝났으면 처리 하지 않음.
                        return new int[]{0, 0};
                    }

                    final int gravity = mType.gravity;
                    // Horizontal (Left / Right / Center)
                    if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                        translate[0] = targetLocation[0] + mType.horizontalAdditionSpace;

                    } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                        translate[0] = targetLocation[0] - layoutSize[0] - mType.horizontalAdditionSpace;

                    } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {

                        // Centers the bubble on the target. For a 101px target and a 60px bubble,
                        // canMove is 41, half is 20 and the offset is 21. The same math works when
                        // the bubble is wider: canMove -41 gives half -20 and an offset of -21.
                        final int canMove = targetSize[0] - layoutSize[0];
                        final int half = (int) ((float) canMove / 2);
                        translate[0] = targetLocation[0] + (canMove - half) + mType.horizontalAdditionSpace;

                    } else {
                        // No horizontal gravity matched, so the bubble lines up with the target's
                        // left edge and the extra spacing is not used.
                        translate[0] = targetLocation[0];
                    }

                    // Vertical (Top / Bottom)
                    if ((gravity & Gravity.TOP) == Gravity.TOP) {
                        // TOP starts the bubble at the target's top edge plus the spacing.
                        translate[1] = targetLocation[1] + mType.verticalAdditionSpace;

                    } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        // BOTTOM puts the bubble above the target, with its bottom edge at the
                        // target's top minus the spacing. For FULL_PLAYER_NOW_PLAYING, the -37dp
                        // spacing pushes that edge 37dp below the target's top.
                        translate[1] = targetLocation[1] - layoutSize[1] - mType.verticalAdditionSpace;

                    } else {
                        translate[1] = targetLocation[1];
                    }

                    return translate;
                }
            };

    public TutorialLayout(Context context) {
        super(context);
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs mType to be set first. Removing the old children makes a repeated show replace the
     * bubble. Because the inflate call attaches to this layout, it returns this layout, so mView
     * and its visibility refer to the whole TutorialLayout.
     */
    private void inflateView(Context context) {
        removeAllViews();

        mView = LayoutInflater.from(context).inflate(mType.layoutId, this, true);
        mView.setVisibility(View.GONE);

        mLayout = mView.findViewById(R.id.tutorial_layout);
        mView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener stops a second tap from firing onHide again. The next show
                // inflates a fresh close view with a new listener.
                v.setOnClickListener(null); // Double click 방지.
                if (mOnHideListener != null) {
                    mOnHideListener.onHide();
                }
                hide();
            }
        });
        mTitle = mView.findViewById(R.id.title_text);
        mMessage = mView.findViewById(R.id.message_text);
    }

    /**
     * The target is looked up by id inside the given view. If the lookup finds nothing, no layout
     * listener is attached and the bubble is never translated. This overload keeps any hide
     * listener set earlier.
     */
    public void show(@NonNull Type type, View targetView, @IdRes int targetViewId) {
        show(type, targetView.findViewById(targetViewId));
    }

    /**
     * The listener stays stored after hide and is reused by later show calls until it is replaced.
     */
    public void show(@NonNull Type type, View targetView, OnHideListener onHideListener) {
        mOnHideListener = onHideListener;
        show(type, targetView);
    }

    /**
     * The order matters. mType must be set before inflateView reads its layout id and before the
     * layout listener reads its gravity, and bindData needs mLayout from the inflate.
     */
    public void show(@NonNull Type type, View targetView) {
        mType = type;

        inflateView(getContext());
        ViewUtils.setVisibility(mView, VISIBLE);

        bindData(type);
        performAttachLayoutListener(targetView);

        // Being clickable lets this layout consume touches, so they do not reach views underneath.
        // The touch listener returns false so that default handling still runs.
        mView.setClickable(true);
        mView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mOnHideListener != null) {
                        mOnHideListener.onHide();
                    }
                    hide();
                }
                return false;
            }
        });

        // Hands a layout request and a redraw to MainThreadExecutor so the new bubble gets
        // measured and drawn.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                invalidate();
            }
        }, null);
    }

    /**
     * Clearing mType first makes any pending layout callback return zero translation. The null
     * check allows calling this before any show.
     */
    public void hide() {
        mType = null;
        performDetachLayoutListener();

        if (mView != null) {
            mView.setOnTouchListener(null);
            ViewUtils.setVisibility(mView, GONE);
        }
    }

    public boolean isShowing() {
        if (mView == null) {
            return false;
        }

        return mView.getVisibility() == VISIBLE;
    }

    /**
     * Detaches from any previous target first, so at most one target is observed at a time. If the
     * observer is not alive, the target is still stored but no listener is added.
     */
    private void performAttachLayoutListener(View targetView) {
        performDetachLayoutListener();

        mTargetView = targetView;

        if (mTargetView != null) {
            final ViewTreeObserver observer = mTargetView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
    }

    /**
     * mTargetView is cleared even when the observer is no longer alive and the removal is skipped.
     */
    private void performDetachLayoutListener() {
        if (mTargetView == null) {
            return;
        }

        final ViewTreeObserver observer = mTargetView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        mTargetView = null;
    }

    /**
     * The simple layout may not contain a title view, hence the null check on mTitle; the message
     * view is assumed to exist in every layout.
     */
    private void bindData(Type type) {
        mLayout.setBackgroundResource(getBackground(type));

        if (mTitle != null) {
            if (type.title == 0) {
                mTitle.setVisibility(GONE);

            } else {
                mTitle.setText(type.title);
                mTitle.setVisibility(VISIBLE);
            }
        }

        mMessage.setText(type.message);
    }

    /**
     * Maps the gravity to the bubble drawable whose arrow matches the side. When no pair matches
     * it returns 0, which setBackgroundResource treats as removing the background.
     */
    private int getBackground(Type type) {
        final int gravity = type.gravity;
        if (isIncludeGravity(gravity, Gravity.LEFT)) {
            if (isIncludeGravity(gravity, Gravity.BOTTOM)) {
                // Left Bottom
                return R.drawable.tutorial_popup_02;

            } else if (isIncludeGravity(gravity, Gravity.TOP)) {
                // Left Top
                return R.drawable.tutorial_popup_04;
            }

        } else if (isIncludeGravity(gravity, Gravity.RIGHT)) {
            if (isIncludeGravity(gravity, Gravity.BOTTOM)) {
                // Right Bottom
                return R.drawable.tutorial_popup;

            } else if (isIncludeGravity(gravity, Gravity.TOP)) {
                // Right Top
                return R.drawable.tutorial_popup_03;
            }

        } else if (isIncludeGravity(gravity, Gravity.CENTER_HORIZONTAL)) {
            // Gravity.CENTER contains the CENTER_HORIZONTAL bits, so CENTER | BOTTOM lands here
            // and uses the center-bottom drawable.
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                // Center Bottom
                return R.drawable.tutorial_popup_06;

            } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
                // Center Top
                return R.drawable.tutorial_popup_05;
            }
        }

        return 0;
    }

    /**
     * True only when every bit of gravityType is present. For example, CENTER (17) & LEFT (3) is
     * 1, so CENTER does not count as LEFT.
     */
    private static boolean isIncludeGravity(int gravity, int gravityType) {
        return (gravity & gravityType) == gravityType;
    }
}
