/*
 * Animates visibility changes of Android views. setVisibility gives the parent ViewGroup a
 * LayoutTransition, so the change animates through it. The fade and roll helpers register a
 * one-shot pre-draw listener, force a layout and redraw, and start an ObjectAnimator on alpha or
 * translationY at the next draw. Hiding animations make the view GONE when they end, and an
 * OnAnimation receives the start and end callbacks. When the view's tree observer is not alive,
 * the helpers log and post themselves to the view's queue to try again.
 */
package com.linecorp.linemusic.android.helper;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public final class ViewTransitionHelper {
    /**
     * Property names that ObjectAnimator resolves to the view's alpha and translationY setters.
     */
    public static final String ALPHA = "alpha";
    public static final String TRANSLATION_Y = "translationY";
    public static final String TAG = "ViewTransitionHelper";

    /**
     * When the parent is a ViewGroup, its LayoutTransition is reused or created and installed
     * before the visibility change, so the change animates. A view without a ViewGroup parent just
     * gets the new visibility. A given listener is added on every call and never removed here, so
     * repeated calls pile listeners onto the shared transition.
     */
    public static void setVisibility(@NonNull final View view, int visibility, @Nullable final LayoutTransition.TransitionListener transitionListener) {
        final ViewParent viewParent = view.getParent();
        ViewGroup viewGroup;
        LayoutTransition layoutTransition;
        if(viewParent instanceof ViewGroup) {
            viewGroup = (ViewGroup) viewParent;
            layoutTransition = viewGroup.getLayoutTransition();
            if(layoutTransition == null) {
                layoutTransition = new LayoutTransition();
            }
            if(transitionListener != null) {
                layoutTransition.addTransitionListener(transitionListener);
            }
            viewGroup.setLayoutTransition(layoutTransition);
        }
        view.setVisibility(visibility);
    }

    /**
     * onEnd is also called at once, with no onStart, when a fade finds the view already in its
     * target state.
     */
    public interface OnAnimation {
        void onStart(@NonNull View view);
        void onEnd(@NonNull View view);
    }
    public static void requestFadeInAnimation(View view, ViewTransitionHelper.OnAnimation animation) {
        animateFade(view, true, animation);
    }

    public static void requestFadeOutAnimation(View view, ViewTransitionHelper.OnAnimation animation) {
        animateFade(view, false, animation);
    }

    /**
     * A fade-in of a view that is already visible, or a fade-out of one that is not visible, needs
     * no animation and only reports onEnd.
     */
    private static void animateFade(final View view, final boolean fadeIn, final ViewTransitionHelper.OnAnimation animation) {
        if(view == null) {
            return;
        }

        if ((fadeIn && view.getVisibility() == View.VISIBLE) ||
            (!fadeIn && view.getVisibility() != View.VISIBLE)) {
            if (animation != null) {
                animation.onEnd(view);
            }
            return;
        }

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so each request starts at most one
                    // animator. Returning false skips this draw pass when it could not be removed.
                    final boolean unregistered = unregisterIfAlive();
                    if (unregistered) {
                        ObjectAnimator animator;

                        // Alpha always starts from 0 or 1, whatever the view's current alpha is.
                        if (fadeIn) {
                            animator = ObjectAnimator.ofFloat(view, ALPHA, new float[]{0, 1});
                        } else {
                            animator = ObjectAnimator.ofFloat(view, ALPHA, new float[]{1, 0});
                        }
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animator) {
                                if (animation != null) {
                                    animation.onStart(view);
                                }
                            }

                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                if (animation != null) {
                                    animation.onEnd(view);
                                }

                                // A fade-out ends with the view GONE; a fade-in keeps the
                                // visibility set before the animation.
                                if (!fadeIn) {
                                    ViewUtils.setVisibility(view, View.GONE);
                                }
                            }

                            // Cancellation does nothing, so a canceled fade gets no onEnd from
                            // this listener and a fade-out is not made GONE.
                            @Override
                            public void onAnimationCancel(final Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {

                            }
                        });
                        animator.start();
                    }
                    return unregistered;
                }

                // Reads the observer again because the one captured at registration may have died;
                // removal is tried only on a live observer.
                private boolean unregisterIfAlive() {
                    final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    if (!viewTreeObserver.isAlive()) {
                        return false;
                    }

                    viewTreeObserver.removeOnPreDrawListener(this);
                    return true;
                }
            });
            // Fade-in makes the view visible after registering, so the pre-draw triggered by
            // showing it starts the animation from alpha 0. Layout and invalidate force a pre-draw
            // pass for a fade-out, where visibility does not change.
            view.requestLayout();
            view.invalidate();
            if (fadeIn) {
                ViewUtils.setVisibility(view, View.VISIBLE);
            }
        } else {
            // Before the retry the view is relaid out and redrawn, as on the live path.
            JavaUtils.log(TAG, "requestFadeAnimation() - viewTreeObserver is not alive. fadeIn: {0}", fadeIn);
            view.requestLayout();
            view.invalidate();
            // Retries from the view's message queue, not at once on the same stack. It loops
            // until the observer is alive again.
            view.post(new Runnable() {
                @Override
                public void run() {
                    animateFade(view, fadeIn, animation);
                }
            });
        }
    }

    public static void requestRollUpShowAnimation(View view, ViewTransitionHelper.OnAnimation animation) {
        animateRoll(view, true, animation);
    }

    public static void requestRollDownHideAnimation(View view, ViewTransitionHelper.OnAnimation animation) {
        animateRoll(view, false, animation);
    }

    /**
     * Unlike animateFade there is no check of the current state, so every call animates and
     * reports onStart and onEnd.
     */
    private static void animateRoll(final View view, final boolean show, final ViewTransitionHelper.OnAnimation animation) {
        if(view == null) {
            return;
        }

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final boolean unregistered = unregisterIfAlive();
                    if (unregistered) {
                        // The height is read at draw time, after layout, so a view just made
                        // visible has been measured. Example: with height 120, show slides
                        // translationY from 120 to 0 and hide slides it from 0 to 120.
                        final int height = view.getMeasuredHeight();
                        ObjectAnimator animator;

                        if (show) {
                            animator = ObjectAnimator.ofFloat(view, TRANSLATION_Y, new float[]{height, 0});
                            // Show slows down as it settles, and hide speeds up as it leaves.
                            animator.setInterpolator(new DecelerateInterpolator());
                        } else {
                            animator = ObjectAnimator.ofFloat(view, TRANSLATION_Y, new float[]{0, height});
                            animator.setInterpolator(new AccelerateInterpolator());
                        }
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(final Animator animator) {
                                if (animation != null) {
                                    animation.onStart(view);
                                }
                            }

                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                if (animation != null) {
                                    animation.onEnd(view);
                                }
                                // A hidden view keeps translationY at its height; the next show
                                // starts from the height anyway.
                                if (!show)
                                    view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(final Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(final Animator animation) {

                            }
                        });
                        animator.start();
                    }
                    return unregistered;
                }

                // Same self-removal as in animateFade: the observer is read again and removal is
                // tried only on a live one.
                private boolean unregisterIfAlive() {
                    final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    if (!viewTreeObserver.isAlive()) {
                        return false;
                    }

                    viewTreeObserver.removeOnPreDrawListener(this);
                    return true;
                }
            });
            view.requestLayout();
            view.invalidate();
            // Show makes the view visible after registering, as fade-in does; hide leaves
            // visibility alone until the animation ends.
            if (show) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            JavaUtils.log(TAG, "requestRollAnimation() - viewTreeObserver is not alive. show: {0}", show);
            view.requestLayout();
            view.invalidate();
            // Retries from the view's message queue, like animateFade.
            view.post(new Runnable() {
                @Override
                public void run() {
                    animateRoll(view, show, animation);
                }
            });
        }
    }
}
