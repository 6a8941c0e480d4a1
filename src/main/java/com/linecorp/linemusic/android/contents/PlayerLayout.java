/*
 * Lets the user drag a full player screen between a closed position resting on the mini player and
 * fully open above the main tab content. The player layout's top margin is the one position value:
 * applyOffset moves it by a pixel delta, clamps it, and derives the mini player's and tab bar's
 * margins, alphas and visibility from it. onInterceptTouchEvent classifies each gesture's touch
 * target and decides when to take the gesture over. onTouchEvent then drags, and on release it
 * flings to an edge, snaps to a stop, or hands controller gestures to PlayerFragment. init must
 * run after inflation and preparePlayerFragment before touches, and playerHeight stays 0 until a
 * one-shot layout listener measures the display.
 */
package com.linecorp.linemusic.android.contents;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.player.PlayerFragment;
import com.linecorp.linemusic.android.contents.player.PlayerTabFragment;
import com.linecorp.linemusic.android.contents.view.gnb.GnbTabLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class PlayerLayout extends FrameLayout {
    public final static String TAG = "PlayerLayout";
    /**
     * Per-instance identifier used only in log output.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    /**
     * Upper bound on animation length; animateOffset shortens it in proportion to the distance
     * moved.
     */
    public final static int ANI_DURATION = 300;// (ms)

    private View mainTabFragmentView;
    private FrameLayout playerFragmentLayout;
    private PlayerTabFragment playerTabFragment;
    private PlayerFragment playerFragment;
    private GnbTabLayout gnbTabLayout;
    private View miniPlayer;

    /**
     * Scratch rectangle shared by all the hit tests, overwritten by each getGlobalVisibleRect
     * call.
     */
    private Rect visibleRect = new Rect();
    /**
     * What the current gesture started on. It is set in interceptDown, may be retargeted in
     * interceptMove, and is reset to NONE on release or by showFullPlayer.
     */
    private TouchTarget touchTarget = TouchTarget.NONE;

    private final int gnbTabHeight = ResourceHelper.getDimen(R.dimen.v3_gnb_tab_height);
    private final int miniPlayerHeight = ResourceHelper.getDimen(R.dimen.v3_mini_player_height);
    /**
     * Set by the layout listener in init; until then every drag range computed from it is based on
     * 0.
     */
    private int playerHeight = 0;
    private int statusBarHeight = 0;

    private int touchSlop;
    /**
     * Twice the system paging slop, used when the open player itself is touched, so a longer move
     * is needed before the gesture is taken from it.
     */
    private int pagingTouchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Pointer from ACTION_DOWN whose y velocity is read on release.
     */
    private int activePointerId;
    private VelocityTracker velocityTracker;
    /**
     * Y of the last event applied or intercepted; deltas are measured against it.
     */
    private float lastTouchY;

    /**
     * Set when the controller declines a drag; the rest of that gesture then goes only to
     * FrameLayout until UP or CANCEL.
     */
    private boolean consumingTouch = false;
    /**
     * Last animation started by animateOffset. flingToEdge cancels it before starting its own, so
     * a fling takes over from a snap or an open/close still running.
     */
    private ValueAnimator offsetAnimator = null;

    /**
     * False after showGnbTab hides the bar, and while false this layout intercepts no touches.
     */
    private boolean gnbVisible = true;

    public PlayerLayout(Context context) {
        super(context);
    }

    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Looks up child views, so it must be called after the children exist. miniPlayer is assigned
     * after the listener is registered, which works because the listener only runs on a later
     * layout pass.
     */
    public void init(final FragmentActivity activity) {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = (int)(configuration.getScaledPagingTouchSlop() * 2F);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        playerFragmentLayout = (FrameLayout)findViewById(R.id.player_fragment_layout);
        playerFragmentLayout.setClickable(true);

        // LayoutChangeListener를 등록하는 FrameLayout은 플레이어 화면 레이아웃이며,
        // 상태바가 표시되는 상태에서 마지막 레이아웃 변경은 레이아웃의 높이가 바뀌는 시점이므로,
        // 이 때 상태바 높이와 플레이어 화면 레이아웃 높이를 이용해 실제 디스플레이 사각형의 높이를 추출할 수 있다.
        View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Each failed check returns and leaves the listener registered, so measurement is
                // retried on the next layout change.
                int playerFragmentLayoutHeight = v.getHeight();
                int miniPlayerTop = miniPlayer.getTop();
                if (playerFragmentLayoutHeight <= 0 || miniPlayerTop <= 0) {
                    return;
                }

                DisplayUtils.DisplayInfo displayInfo = DisplayUtils.getDisplayInfo(activity);
                if (displayInfo == null) {
                    return;
                }

                Rect rect = displayInfo.mWindowVisibleDisplayFrameRect;
                int rectHeight = rect.height();
                int rectWidth = rect.width();
                // rectHeight < rectWidth rejects landscape frames, so measurement waits for a
                // portrait layout.
                if (rectHeight <= 0 || rectWidth <= 0 || rectHeight < rectWidth) {
                    return;
                }

                // 액션바를 비롯한 상단 영역의 높이 값은 신뢰할 수 없음.
                // 네비케이션 바가 표시된다면 실제 디스플레이 높이는 rectHeight - 네비바 높이 값과 같음.
                // 상태바가 표시되지 않는다면, 상태바의 높이를 이용해서 rectHeight + 상태바 높이 값을 이용해야함.

                // D1. 상태바도 없고 네비바도 없는 경우 디스플레이 높이는 rectHeight값과 같음
                // D2. 상태바만 있고 네비바는 없는 경우 디스플레이 높이는 rectHeight + 상태바 높이 값과 같음
                // D3. 상태바가 없고 네비바만 있는 경우 디스플레이 높이는 rectHeight + 네비바 높이 값과 같음 (위 경우와 구별 불가능)
                // D4. 상태바와 네비바 모두 있는 경우 디스플레이 높이는 rectHeight와 같음

                int statusBarHeight = displayInfo.mStatusBarHeight;
                if (statusBarHeight <= 0) {
                    return;
                }

                // Removed only on success, so playerHeight and statusBarHeight are measured once
                // and not updated by later layout changes.
                playerFragmentLayout.removeOnLayoutChangeListener(this);

                PlayerLayout.this.statusBarHeight = statusBarHeight;
                // For example, a visible frame 1800 high sets playerHeight to 1800; with
                // gnbTabHeight 150 and miniPlayerHeight 160, that gives a drag range of 1800 - 150
                // - 160 = 1490.
                playerHeight = rectHeight;
                ViewUtils.setHeight(playerFragmentLayout, playerHeight, -1);
                // While the player is hidden, its top is kept aligned with the mini player's top,
                // which is the closed position.
                if (playerFragmentLayout.getVisibility() != View.VISIBLE) {
                    if (playerFragmentLayout.getTop() != miniPlayerTop) {
                        ViewUtils.setTopMargin(playerFragmentLayout, miniPlayerTop);
                    }
                }

            }
        };

        playerFragmentLayout.addOnLayoutChangeListener(onLayoutChangeListener);

        mainTabFragmentView = findViewById(R.id.main_tab_fragment);
        ViewUtils.setHeight(playerFragmentLayout, -1, -1);
        gnbTabLayout = (GnbTabLayout)findViewById(R.id.tabs);
        miniPlayer = findViewById(R.id.mini_player);
    }

    public void preparePlayerFragment(PlayerTabFragment playerTabFragment, PlayerFragment playerFragment) {
        this.playerTabFragment = playerTabFragment;
        this.playerFragment = playerFragment;
    }

    /**
     * Receives events after onInterceptTouchEvent has taken the gesture, or when no child handled
     * it; every event is also passed on to FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (consumingTouch) {
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    consumingTouch = false;
            }

            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp(ev);
                break;
        }

        return super.onTouchEvent(ev);
    }

    private void handleTouchDown(MotionEvent ev) {
        trackVelocity(ev, true);

        activePointerId = ev.getPointerId(0);
        lastTouchY = ev.getY();
    }

    private void handleTouchMove(MotionEvent ev) {
        trackVelocity(ev, false);

        float y = ev.getY();
        // Positive when the finger moves up. For example, lastTouchY 500 and y 470 give 30, which
        // applyOffset subtracts from the top margin to open the player by 30 px.
        float offset = (lastTouchY - y);
        if (touchTarget == TouchTarget.CONTROLLER) {
            boolean consumed = playerFragment.moveController(offset, true);
            if (!consumed) {
                consumingTouch = true;
            }
        } else if (touchTarget != TouchTarget.NONE) {
            applyOffset(offset, true);
        }

        lastTouchY = y;
    }

    private void handleTouchUp(MotionEvent ev) {
        // Pixels per second, capped at maxFlingVelocity; a negative value is an upward fling.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int yVel = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);

        if (touchTarget == TouchTarget.CONTROLLER) {
            if (!playerFragment.performControllerFlingAnimation(yVel, minFlingVelocity, ANI_DURATION, true)) {
                playerFragment.performControllerAnimation(ANI_DURATION);
            }
        } else {
            if (!flingToEdge(yVel, null, true)) {
                snapToNearestStop();
            }
        }

        releaseVelocityTracker();
        touchTarget = TouchTarget.NONE;
        lastTouchY = 0F;
        consumingTouch = false;
    }

    /**
     * Returns false for slow releases so the caller can snap instead. An upward fling uses the
     * current margin as the offset, driving it to 0 (open), while a downward fling uses the
     * remaining distance to the closed stop. For example, margin 600 with range 1490 gives 600 up
     * or -890 down.
     */
    private boolean flingToEdge(int velocityY, final AnimationEndListener animationEndListener, final boolean isManualTriggered) {
        if (Math.abs(velocityY) <= minFlingVelocity) {
            return false;
        }

        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }

        int currentMargin = ViewUtils.getTopMargin(playerFragmentLayout);
        float endOffset = velocityY < 0F ? (float)currentMargin : -(playerHeight - gnbTabHeight - miniPlayerHeight - currentMargin);
        animateOffset(endOffset, animationEndListener, isManualTriggered);
        return true;
    }

    /**
     * Acts only when the player rests strictly between the stops, and compares against half of
     * playerHeight rather than half of the range. With playerHeight 1800 and range 1490, margin
     * 1000 animates by -490 to close and margin 800 by 800 to open.
     */
    private void snapToNearestStop() {
        int currentMargin = ViewUtils.getTopMargin(playerFragmentLayout);
        int fullHeight = playerHeight - gnbTabHeight - miniPlayerHeight;
        if (currentMargin < fullHeight && currentMargin > 0) {
            float offset = currentMargin > (playerHeight / 2) ? (float)(currentMargin - fullHeight) : (float)currentMargin;
            animateOffset(offset, null, true);
        }
    }

    /**
     * Returns true only to take over a gesture. DOWN classifies the touch, and MOVE steals the
     * gesture once it passes the slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // gnb가 보이지 않을 경우 터치를 가로채지 않는다.
        if (!gnbVisible) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        boolean consumed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                consumed = interceptDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                consumed = interceptMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                consumed = interceptUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
        }

        return consumed ? true : super.onInterceptTouchEvent(ev);
    }

    private boolean interceptDown(MotionEvent ev) {
        // When the track container queried here reports no items, no player gesture is tracked.
        if (TrackContainerManager.getInstance().size(0) <= 0) {
            return false;
        }

        int touchX = (int)ev.getX();
        int touchY = (int)ev.getY();

        trackVelocity(ev, true);

        activePointerId = ev.getPointerId(0);
        touchTarget = TouchTarget.NONE;
        if (playerFragment == null)
            return false;

        // While the delete tutorial is showing, the whole gesture is taken, so children receive
        // none of it.
        if (playerFragment.isPlayingListDeleteTutorialShowing())
            return true;

        playerFragment.getLyricGlobalVisibleRect(visibleRect);

        if (visibleRect.contains(touchX,touchY))
            return false;

        // When the player tab has more than one screen stacked, drags are left to that screen.
        if (playerTabFragment.getStackCount() > 1) {
            return false;
        }

        boolean playerShown = playerFragmentLayout.getVisibility() == View.VISIBLE;

        miniPlayer.getGlobalVisibleRect(visibleRect);
        // The global rect is shifted up by the status bar height to match touch coordinates local
        // to this layout, which assumes the layout starts right below the status bar.
        visibleRect.offset(0, -statusBarHeight);
        if (visibleRect.contains(touchX, touchY) || playerShown) {
            // D1. 상단 플레이어가 열려 있고, 소프트 컨트롤러가 선택되었는지 검사한다. (단, 가사 화면 중에는 컨트롤러가 없다.)
            //   D1-1. 소프트 컨트롤러가 선택되었다면, 시킹할 수 있게 리액션한다. (TouchTarget.Controller)
            //   D1-2. 소프트 컨트롤러가 아닌 영역이 선택되었다면, 플레이어를 움직일 수 있게 리액션한다. (TouchTarget.FullPlayer)
            //   D1-3. 만약 재생 목록이 열린 상태인데, 재생목록 바깥 영역을 선택한 경우라면, 컨트롤러를 선택한 것처럼 처리한다. (TouchTarget.Controller)
            // D2. 상단 플레이어가 닫혀 있다면, 미니 플레이어가 선택되었다는 것이므로, 플레이어를 움직일 수 있게 리액션한다. (TouchTarget.MiniPlayer)
            touchTarget = playerShown ? TouchTarget.PLAYER : TouchTarget.MINI_PLAYER;
            // Later checks override earlier ones, so a playing-list hit wins over a controller
            // hit, and with the list shown, touches outside it count as controller touches.
            playerFragment.getControllerGlobalVisibleRect(visibleRect);

            if (visibleRect.contains(touchX, touchY) && playerShown) {
                touchTarget = TouchTarget.CONTROLLER;
            }

            playerFragment.getPlayingListFragmentLayoutGlobalVisibleRect(visibleRect);
            if (playerFragment.isPlayingListShown() && playerShown) {
                if (visibleRect.contains(touchX, touchY)) {
                    touchTarget = TouchTarget.PLAYING_LIST;
                } else {
                    touchTarget = TouchTarget.CONTROLLER;
                }
            }
        }

        // Until a move is intercepted, interceptMove measures the total travel from this down
        // point.
        lastTouchY = touchY;

        // 여기서는 ACTION_DOWN을 소비하면 왼쪽 Nav를 열 수 없다.
        return false;
    }

    private boolean interceptMove(MotionEvent ev) {
        trackVelocity(ev, false);

        if (touchTarget == TouchTarget.NONE) {
            return false;
        }

        // For example, with a slop of 24, a deltaY of -30 counts as UP, and +10 counts as NONE and
        // keeps waiting.
        int touchSlop = (touchTarget == TouchTarget.PLAYER) ? pagingTouchSlop : this.touchSlop;
        float y = ev.getY();
        float deltaY = (y - lastTouchY);
        ScrollDirection scrollDirection = ScrollDirection.NONE;
        if (deltaY < -touchSlop) {
            scrollDirection = ScrollDirection.UP;
        } else if (deltaY > touchSlop) {
            scrollDirection = ScrollDirection.DOWN;
        }

        if (scrollDirection == ScrollDirection.NONE) {
            return false;
        }

        boolean playerShown = playerFragmentLayout.getVisibility() == View.VISIBLE;
        boolean playingListShown = playerFragment.isPlayingListShown();

        // 재생목록에서만 스크롤링을 지원한다, 컨트롤러와 연계하기 위한 방법이기도 함
        if (touchTarget == TouchTarget.PLAYING_LIST && scrollDirection == ScrollDirection.DOWN) {
            // When the playing list reports it cannot scroll down, the downward drag is taken as a
            // controller drag instead.
            if (!playerFragment.ableToPlayingListDownScrolling()) {
                touchTarget = TouchTarget.CONTROLLER;
                // Each branch that returns true also moves lastTouchY to the current y, so the
                // first handleTouchMove does not jump by the slop distance.
                lastTouchY = y;
                return true;
            }
        }

        // D1. 소프트 컨트롤러를 갖고 있는 상태(플레이어가 열려있다고 판단할 수 있다.)이고 재생목록이 열려있다면, 컨트롤러 안쪽 영역의 터치는 막는다.
        if (touchTarget == TouchTarget.CONTROLLER) {
            if (playingListShown && scrollDirection == ScrollDirection.DOWN) {
                lastTouchY = y;
                return true;
            }

            // D2. 재생목록이 닫혀 있다면 인터셉트하고, 아래로 움직이는 경우에는 플레이어를 움직일 수 있게 처리한다.
            if (!playingListShown) {
                if (scrollDirection == ScrollDirection.DOWN) {
                    touchTarget = playerShown ? TouchTarget.PLAYER : TouchTarget.MINI_PLAYER;
                }

                lastTouchY = y;
                return true;
            }
        }

        if (touchTarget == TouchTarget.PLAYER || touchTarget == TouchTarget.MINI_PLAYER) {
            // E1. 상단 플레이어가 열려있지 않은 상태이고 미니 플레이어를 선택하여 인터셉트될 경우는, 플레이어를 움직일 수 있게 처리한다.
            if (!playerShown) {
                lastTouchY = y;
                return true;
            }

            // E2. 상단 플레이어가 열려있는 상태에서 아래로 움직였다면, 플레이어를 닫기위해 움직일 수 있게 처리한다.
            if (playerShown && scrollDirection == ScrollDirection.DOWN) {
                lastTouchY = y;
                return true;
            }
            // E3. 상단 플레이어가 열려있는 상태에서 위로 움직였다면, 컨트롤러를 선택한 것으로 간주한다.
            else if (playerShown && scrollDirection == ScrollDirection.UP) {
                touchTarget = TouchTarget.CONTROLLER;
                lastTouchY = y;
                return true;
            }
        }

        // Leaves the gesture with the children, for example a controller touch moving up while the
        // playing list is shown.
        return false;
    }

    private boolean interceptUp(MotionEvent ev) {
        // Only reached when the gesture was never intercepted; clears the per-gesture state for
        // the next one.
        releaseVelocityTracker();
        lastTouchY = 0F;
        touchTarget = TouchTarget.NONE;
        consumingTouch = false;
        return false;
    }

    private void animateOffset(final float endOffset, final AnimationEndListener animationEndListener, final boolean isManualTriggered) {
        float fullHeightOffset = playerHeight - gnbTabHeight - miniPlayerHeight;
        // The animator runs from 0 to endOffset, and each frame applies only the rounded change
        // since the last frame. Duration scales with distance: 745 of a 1490 range takes 150 ms.
        // Positive offsets open and negative ones close. The end listener fires when the rounded
        // value equals endOffset, so endOffset must be a whole number.
        long duration = (long)((Math.abs(endOffset) / fullHeightOffset) * ANI_DURATION);
        ValueAnimator animator = ValueAnimator.ofFloat(endOffset);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(Math.min(duration, ANI_DURATION));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0F;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = Math.round((Float)animation.getAnimatedValue());
                float dy = Math.round(val - lastValue);

                applyOffset(dy, isManualTriggered);
                if (val == endOffset && val != lastValue) {
                    if (animationEndListener != null) {
                        animationEndListener.onEnd();
                    }
                }
                lastValue = val;
            }
        });
        animator.start();

        offsetAnimator = animator;
    }

    private void applyOffset(float dy, boolean isManualTriggered) {
        // 원점이 가사 화면이 아니고, 상단 플레이어의 visibility가 gone이 되면 실제 Lyric 뷰의 높이가 재계산되는 것을 알 수 있다.
        // 그래서 플레이어가 닫힐 때 인위적으로 높이 계산을 하고 반영하는 로직이 진행되도록 명시적으로 작성해 주었다.
        float playerTopMargin = ViewUtils.getTopMargin(playerFragmentLayout);
        float fullHeightOffset = playerHeight - gnbTabHeight - miniPlayerHeight;
        // The margin stays within 0 (fully open) to the range (fully closed).
        playerTopMargin = Math.min(fullHeightOffset, playerTopMargin - dy);
        if (playerTopMargin < 0F) {
            playerTopMargin = 0F;
        }
        ViewUtils.setTopMargin(playerFragmentLayout, Math.round(playerTopMargin));

        // Simplifies to playerHeight - topMargin - miniPlayerHeight, keeping the mini player just
        // under the player's top. Fully closed with 1800, 150 and 160 this gives 1800 - 1490 - 160
        // = 150, exactly the tab bar height.
        float miniPlayerBottomMargin = playerHeight - playerTopMargin - gnbTabHeight - (miniPlayerHeight - gnbTabHeight);
        ViewUtils.setBottomMargin(miniPlayer, (int)miniPlayerBottomMargin);

        // At that point the player counts as closed. It is hidden and its playing list is closed,
        // and the analytics event is sent only for user drags.
        if (miniPlayerBottomMargin <= gnbTabHeight) {
            if (playerFragmentLayout.getVisibility() != View.GONE) {
                if (isManualTriggered) {
                    AnalysisManager.event("v3_FullPlayer", "v3_CloseByScroll");
                }
                playerFragmentLayout.setVisibility(View.GONE);
                if (playerFragment != null)
                    playerFragment.hidePlayingListLayout();
            }
        } else {
            if (playerFragmentLayout.getVisibility() != View.VISIBLE) {
                playerFragmentLayout.setVisibility(View.VISIBLE);
                if (playerFragment != null)
                    playerFragment.refresh();
            }
        }

        fullHeightOffset = playerHeight - gnbTabHeight - miniPlayerHeight;
        // offset equals the range minus the top margin, i.e. how far the player is open. The mini
        // player fades out over the first 2 × gnbTabHeight of opening (300 px in the example) and
        // then becomes GONE, while the player view fades in to alpha 1 when fully open.
        float offset = miniPlayerBottomMargin - gnbTabHeight;
        float alpha = Math.max(1F - (offset / (gnbTabHeight * 2)), 0F);
        miniPlayer.setAlpha(alpha);
        miniPlayer.setVisibility(alpha <= 0.0F ? View.GONE : View.VISIBLE);

        alpha = Math.max(offset / fullHeightOffset, 0F);
        View playerFragmentView = (playerFragment != null) ? playerFragment.getView() : null;
        if (playerFragmentView != null)
            playerFragmentView.setAlpha(alpha);


        // Gnb Tab (Gnb와 MainTabFragmentView는 특별한 경우가 아닌이상 둘이 함께 보인다)
        int bottomMargin = (-(int)((fullHeightOffset - playerTopMargin) * (gnbTabHeight / fullHeightOffset)));
        // The tab bar slides down in proportion to opening and is kept within -gnbTabHeight to 0.
        // At margin 745 of 1490 it is -75, and fully open it is -150.
        bottomMargin = bottomMargin <= 0 ? ((Math.abs(bottomMargin) > gnbTabHeight) ? -gnbTabHeight : bottomMargin) : 0;
        ViewUtils.setBottomMargin(gnbTabLayout, bottomMargin);
    }

    /**
     * 터치 속력 트래킹 시작
     *
     * @param ev
     * @param init
     */
    private void trackVelocity(MotionEvent ev, boolean init) {
        // Obtained lazily; clearing on a down event drops samples left from an earlier gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (init) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * 터치 속력 트래킹 종료
     */
    private void releaseVelocityTracker() {
        if (velocityTracker == null) {
            return;
        }
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * 플레이어 화면 열기/닫기
     * 현재 작업중인 플레이어 화면 중 어떤 화면을 보여줄지 옵션으로 설정가능
     *
     * @param isInstant : true = 플레이어 화면 열기, false = 플레이어 화면 닫기
     * @param launchMode : 플레이어 화면 Mode(전체 플레이어/재생목록)
     * @param callback : 플레이어 화면 애니메이션 실행 완료 시 Callback
     * @return boolean : false = 이미 요청한 상태라 애니메이션을 실행하지 않음
     */
    public boolean showFullPlayer(final boolean isInstant, LaunchMode launchMode, final AnimationEndListener callback) {
        // The playing list is requested right after the animation starts, without waiting for the
        // callback.
        final boolean returnFlag = showFullPlayer(isInstant, callback);
        if (launchMode == LaunchMode.PLAYING_LIST) {
            playerFragment.showPlayingList(true);
        }

        return returnFlag;
    }

    /**
     * 플레이어 화면 열기/닫기
     * @param isInstant : true = 플레이어 화면 열기, false = 플레이어 화면 닫기
     * @param callback : 플레이어 화면 애니메이션 실행 완료 시 Callback
     * @return boolean : false = 이미 요청한 상태라 애니메이션을 실행하지 않음
     */
    public boolean showFullPlayer(final boolean isInstant, final AnimationEndListener callback) {
        // Clearing the target means a gesture still in progress no longer drives the layout while
        // the animation runs.
        touchTarget = TouchTarget.NONE;
        lastTouchY = 0f;

        // 열기
        if (isInstant) {
            // The check is on visibility, so a partly open player counts as open: this returns
            // false and calls the callback at once without moving it.
            if (playerFragmentLayout.getVisibility() != View.VISIBLE) {
                // maxFlingVelocity is passed as a distance. applyOffset clamps the margin at 0,
                // and the duration is capped at ANI_DURATION.
                animateOffset(maxFlingVelocity, callback, false);
                return true;
            } else {
                if (callback != null) {
                    callback.onEnd();
                }
                return false;
            }
        }

        // 닫기
        if (playerFragmentLayout.getVisibility() == View.VISIBLE) {
            animateOffset(-maxFlingVelocity, callback, false);
            return true;
        } else {
            if (callback != null) {
                callback.onEnd();
            }
            return false;
        }
    }

    /**
     * Requires preparePlayerFragment to have been called.
     */
    public void setOnPlayerStatusChangeListener(PlayerFragment.OnPlayerStatusChangeListener onPlayerStatusChangeListener) {
        this.playerFragment.setOnPlayerStatusChangeListener(onPlayerStatusChangeListener);
    }

    /**
     * 플레이어 화면이 열려있는 상태인지 확인
     *
     * @return boolean : 플레이어 화면이 열려있는 상태인지 여부
     */
    public boolean isFullPlayerShowing() {
        // Fully open means visible with the margin at 0; a player dragged partway is visible but
        // not showing.
        return playerFragmentLayout.getVisibility() == View.VISIBLE
                && ViewUtils.getTopMargin(playerFragmentLayout) <= 0;
    }

    /**
     * Gnb 애니매이션
     *
     * @param show : gnb를 표출 할 것인지 여부
     * @param callback : 애니메이션 실행 완료 시 Callback
     */
    public void showGnbTab(boolean show, final AnimationEndListener callback) {
        JavaUtils.log(TAG, "showGnbTab({0}) - show: {1}, listener: {2}", IDENTITY_HASHCODE, show, callback);
        float dy = 0f;
        if (show) {
            if (gnbVisible) {
                if (callback != null) {
                    callback.onEnd();
                }
                return;
            }

            // The mini player, tab bar and main tab content bottom margins move together by
            // miniPlayerHeight + gnbTabHeight, e.g. 310 px. gnbVisible changes before the
            // animation starts, so a repeat call during it returns at once with the callback.
            dy = miniPlayerHeight + gnbTabHeight;
            gnbVisible = true;
        } else {
            // Hiding is refused while the player layout is visible.
            if (!gnbVisible || playerFragmentLayout.getVisibility() == View.VISIBLE) {
                if (callback != null) {
                    callback.onEnd();
                }
                return;
            }

            dy = -(miniPlayerHeight + gnbTabHeight);
            gnbVisible = false;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(dy);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANI_DURATION);
        final float endValue = dy;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0F;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = Math.round((Float)animation.getAnimatedValue());
                // Same per-frame delta scheme as animateOffset, with the callback firing when the
                // rounded value reaches endValue.
                int offset = Math.round(val - lastValue);

                int bottomMargin = ViewUtils.getBottomMargin(miniPlayer) + offset;
                ViewUtils.setBottomMargin(miniPlayer, bottomMargin);

                bottomMargin = ViewUtils.getBottomMargin(gnbTabLayout) + offset;
                ViewUtils.setBottomMargin(gnbTabLayout, bottomMargin);

                bottomMargin = offset + ViewUtils.getBottomMargin(mainTabFragmentView);
                ViewUtils.setBottomMargin(mainTabFragmentView, bottomMargin);

                if (val == endValue && val != lastValue) {
                    if (callback != null) {
                        callback.onEnd();
                    }
                }
                lastValue = val;
            }
        });
        animator.start();
    }

    public enum LaunchMode {
        PLAYER, PLAYING_LIST
    }

    public interface AnimationEndListener {
        void onEnd();
    }

    /**
     * MINI_PLAYER and PLAYER are drags of the player layout, CONTROLLER is delegated to
     * PlayerFragment, and PLAYING_LIST is left to the list unless it cannot scroll down.
     */
    enum TouchTarget {
        NONE,
        MINI_PLAYER,
        PLAYER,
        CONTROLLER,
        PLAYING_LIST,
    }

    enum ScrollDirection {
        NONE,
        UP,
        DOWN,
    }
}
