/*
 * Runs view animations for the player. Two methods animate a view's bottom margin by rewriting its
 * MarginLayoutParams on each frame inside an anonymous Animation's applyTransformation.
 * setVisibility switches visibility, optionally through an animation loaded from a resource id.
 * The margin methods do nothing unless the views carry MarginLayoutParams, and because each frame
 * sets layout params, the view's layout changes and not only its drawing.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.linecorp.linemusic.android.MusicApplication;

public class AnimationHelper {

    public static final String TAG = "AnimationHelper";

    /**
     * Durations in milliseconds, passed to Animation.setDuration.
     */
    public static final int PLAYER_ANI_DURATION = 400;
    public static final int PLAYER_MENU_ANI_DURATION = 200;

    /**
     * Transform the bottom margin of the given target view for the player switching.
     * The animation runs on the root view.
     */
    public static void translateYForPlayer(View root, final View target, final boolean isTop, int height, int bottombarHeight) {
        if(root == null || target == null || !(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)){
            return;
        }
        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        final int baseMargin = l.bottomMargin;
        // targetMargin is the total change, so the final margin is bottombarHeight when isTop and
        // bottombarHeight - height otherwise. Example with height 100, bottombarHeight 50 and
        // baseMargin -50: isTop gives targetMargin 100 and an end margin of 50; otherwise -100 +
        // (50 - (-50)) = 0, so the margin stays at -50.
        final int targetMargin = isTop ? height-(baseMargin-(bottombarHeight-height)) : -height+(bottombarHeight-baseMargin);
        Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // Linear in interpolatedTime, from baseMargin at 0 to baseMargin + targetMargin at
                // 1; the int cast truncates toward zero.
                int margin = (int)(targetMargin * interpolatedTime) + baseMargin;

                // The params are read and set again on each frame, so every new margin requests a
                // layout pass.
                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                l.bottomMargin = margin;
                target.setLayoutParams(l);
            }
        };

        ani.setDuration(PLAYER_ANI_DURATION);
        root.startAnimation(ani);
    }

    public static void translateYForPlayerMenu(final View target, final View pair, final boolean isShow, final int height) {
        if(target == null || !(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                || (pair != null && !(pair.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))){
            return;
        }

        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        // Snaps the margin to the start position before the first frame: -height when showing, 0
        // when hiding.
        l.bottomMargin = isShow ? -height : 0;
        target.setLayoutParams(l);
        target.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

        Animation ani = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // Showing moves from -height to 0 and hiding from 0 to -height. Example: with
                // height 120 at interpolatedTime 0.5, both directions give -60, and the pair's
                // margin becomes 60.
                int margin = isShow ? (int)(height * interpolatedTime) - height : (int)-(height * interpolatedTime);

                ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
                l.bottomMargin = margin;
                target.setLayoutParams(l);

                if(pair != null){
                    ViewGroup.MarginLayoutParams pairLayoutParams = (ViewGroup.MarginLayoutParams) pair.getLayoutParams();
                    // pair's margin is kept at height plus target's margin, so it moves from 0 to
                    // height when showing and from height to 0 when hiding.
                    pairLayoutParams.bottomMargin = height + margin;
                    pair.setLayoutParams(pairLayoutParams);
                }
            }
        };

        ani.setDuration(PLAYER_MENU_ANI_DURATION);
        target.startAnimation(ani);
    }

    public static void setVisibility(int visibility, int anim, View... views) {
        // Null or empty varargs do nothing; each view is handled on its own by the single-view
        // overload.
        if(views == null || views.length <= 0) return;

        for(View v : views){
            setVisibility(visibility, anim, v);
        }
    }

    public static void setVisibility(final int visibility, int anim, final View v) {
        Context context = MusicApplication.getContext();

        // Nothing happens when the view already has the requested visibility, so a running
        // animation is not restarted.
        if(v.getVisibility() == visibility) return;

        // An anim id of 0 means no animation, and the visibility is set at once.
        if(anim == 0){
            v.setVisibility(visibility);
            return;
        }

        Animation ani = AnimationUtils.loadAnimation(context, anim);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Setting it at start lets a view being shown appear for its enter animation; the
                // end callback sets the same value again.
                v.setVisibility(visibility);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(visibility);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any animation already running on the view is cancelled before the new one starts.
        Animation p = v.getAnimation();
        if(p != null){
            p.cancel();
        }
        v.startAnimation(ani);
    }
}
