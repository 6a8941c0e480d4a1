/*
 * Routes deep-link Uris to app screens. The move overloads check their inputs and call dispatch,
 * which wraps the Uri in the nested LinemusicUriParser, applies the debug switch, and for a
 * linemusic Uri with host "open" reads the target, item, subitem and from query parameters. Before
 * choosing a screen, dispatch unwinds editing screens through handleBackStack and closes dialog
 * fragments; then it runs one moveTo method per target, delayed when the stack was changed. Many
 * moveTo methods first rebuild the body stack on a bottom tab (HOME, SEARCH or MY_MUSIC) and open
 * the detail screen from a completion listener. The public is... predicates classify share,
 * profile, ringtone and family Uris for BridgeActivity callers.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistChoiceFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistsPagerFragment;
import com.linecorp.linemusic.android.contents.certification.SponsorTicketCertificationFragment;
import com.linecorp.linemusic.android.contents.coin.CoinEventFragment;
import com.linecorp.linemusic.android.contents.coin.CoinInfoPagerFragment;
import com.linecorp.linemusic.android.contents.coin.CoinShopFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.FamilyPlanInvitationDialogFragment;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayDialogFragment;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayTrackEndFragment;
import com.linecorp.linemusic.android.contents.mymusic.ListenedPlaylistFragment;
import com.linecorp.linemusic.android.contents.mymusic.LocalMusicTrackEndFragment;
import com.linecorp.linemusic.android.contents.mymusic.NotificationFragment;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerFragment;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteArtistAddFragment;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteEditPagerFragment;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteSummaryFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewPlaylistFragment;
import com.linecorp.linemusic.android.contents.newrelease.NewReleasePagerFragment;
import com.linecorp.linemusic.android.contents.playlist.AddToPlaylistFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEditorPagerFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistWorkshopFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragment;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.contents.publicplaylist.PublicPlaylistPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.AlbumRankPagerFragment;
import com.linecorp.linemusic.android.contents.ranking.TrackRankPagerFragment;
import com.linecorp.linemusic.android.contents.recommend.RecommendSummaryFragment;
import com.linecorp.linemusic.android.contents.search.SearchFragment;
import com.linecorp.linemusic.android.contents.search.SearchGenreFragment;
import com.linecorp.linemusic.android.contents.search.genre.GenrenEndPlaylistFragment;
import com.linecorp.linemusic.android.contents.settings.AccountFragment;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.ticket.TicketInfoFragment;
import com.linecorp.linemusic.android.contents.topic.TopicDetailFragment;
import com.linecorp.linemusic.android.contents.topic.TopicListFragment;
import com.linecorp.linemusic.android.framework.ApplicationLaunchStateManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.freeplay.FreePlayStateResponse;
import com.linecorp.linemusic.android.model.genre.GenreType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.ticket.StoreType;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder of static methods only, with no instance fields, so navigation state lives in the
 * activity, its fragment stack and the singletons it calls.
 */
public final class FragmentMoveHelper {
    /**
     * Tag passed to JavaUtils.log and JavaUtils.print by dispatch and applyDebugEnvironment.
     */
    public static final String TAG = "FragmentMoveHelper";

    /**
     * Returns the Intent's data Uri only when the action is Intent.ACTION_VIEW or
     * Constants.ACTION_FULL_PLAYER; a null Intent, any other action or missing data yields null.
     * The scheme is not checked here, so an https Uri also passes and dispatch later hands it to
     * ActivityStartHelper.launchViewUri.
     */
    public static Uri getHasUri(final Intent data) {
        if(data == null) {
            return null;
        }

        final String action = data.getAction();

        // Both equals calls are made on the constants, so a null action fails both tests and
        // returns null instead of throwing.
        if(!Intent.ACTION_VIEW.equals(action) && !Constants.ACTION_FULL_PLAYER.equals(action)) {
            return null;
        }

        final Uri uri = data.getData();

        if(uri == null) {
            return null;
        }

        return uri;
    }

    public static Uri getMusicUri(final Intent data) {
        final Uri uri = getHasUri(data);

        if(uri == null) {
            return null;
        }

        if(!"linemusic".equals(uri.getScheme())) {
            return null;
        }

        return uri;
    }

    /**
     * Entry point for an incoming Intent. The Intent itself is handed to dispatch so that the
     * artistchoice and premiumPage targets can read their extras from it; a null activity or an
     * Intent that getHasUri rejects makes this a no-op.
     */
    public static void move(final FragmentActivity activity, final Intent data, final boolean moveGnbTab) {
        if(activity == null) {
            return;
        }

        final Uri uri = getHasUri(data);

        if(uri == null) {
            return;
        }

        dispatch(activity, uri, data, moveGnbTab);
    }

    /**
     * Shorthand that always passes moveGnbTab as true, so every target that honours the flag
     * rebuilds its tab stack first.
     */
    public static void move(final FragmentActivity activity, final Uri uri) {
        move(activity, uri, true);

    }

    /**
     * Uri-only entry: dispatch gets a null Intent, so the artistchoice target returns without
     * opening anything and premiumPage opens with a null premium type. A null activity or Uri does
     * nothing.
     */
    public static void move(final FragmentActivity activity, final Uri uri, final boolean moveGnbTab) {
        if(activity == null || uri == null) {
            return;
        }

        dispatch(activity, uri, null, moveGnbTab);
    }

    /**
     * Parses the Uri, leaves early for non-linemusic schemes or hosts other than "open", cleans up
     * the current screen, then picks and runs one navigation method by target. The launch state is
     * reset to normal on every path that gets past the debug step.
     */
    private static void dispatch(final FragmentActivity activity, final Uri uri, final Intent intent, final boolean moveGnbTab) {
        JavaUtils.log(TAG, "dispatch() -activity: {0}, uri: {1}, intent: {2}, moveGnbTab: {3}", activity, uri, intent, moveGnbTab);

        // The parser only wraps the Uri; every getter returns null (or false) when the Uri is
        // null.
        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        // 디버깅 환경으로 들어오면, 여기서 시스템 환경을 변경한다.
        applyDebugEnvironment(parser);

        // Read after applyDebugEnvironment, so a debug Uri still goes through the normal routing
        // below.
        final String scheme = parser.getScheme();

        // Any other scheme, such as http or https, is handed to ActivityStartHelper.launchViewUri;
        // the compare ignores case, so "LineMusic" is treated as linemusic here.
        if(!"linemusic".equalsIgnoreCase(scheme)) {
            ApplicationLaunchStateManager.getInstance().changeApplicationLaunchStateToNormal();
            ActivityStartHelper.launchViewUri(activity, uri);
            return;
        }

        // A linemusic Uri whose host is not "open" opens nothing; only the launch state is reset.
        if(parser.isOpenHost() == false) {
            ApplicationLaunchStateManager.getInstance().changeApplicationLaunchStateToNormal();
            return;
        }

        // Each of these is null when its query parameter is absent; the moveTo methods decide one
        // by one what an empty value means.
        final String target = parser.getTarget();
        final String item = parser.getItem();
        final String subItem = parser.getSubItem();
        final String from = parser.getFrom();

        // The from parameter is printed under the label shareType.
        JavaUtils.print(TAG, "dispatch() - target: {0}, item: {1}, subItem: {2}, shareType: {3}", target, item, subItem, from);

        // Must run before the runnable is built and run: it may pop editing fragments or cancel an
        // edit mode, and its result decides whether navigation is delayed.
        final boolean handled = handleBackStack(activity);

        // 해당 화면 전환 이전에, 다이얼로그 Fragment가 보여지고 있을 경우, 모두 닫는다.
        if(activity instanceof AbstractDialogFragment.OnActivityDialogEvent) {
            ((AbstractDialogFragment.OnActivityDialogEvent)activity).releaseDialogFragments("home".equalsIgnoreCase(target));
        }

        // Compares the target one branch at a time, some with equals and some with
        // equalsIgnoreCase; for example "HOME" still reaches startHomeStack, but "Track" falls
        // through to the invalid-Url branch and shows the alert.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if("track".equals(target)) {
                    moveToTrack(moveGnbTab, activity, item, subItem, from);
                } else if("album".equals(target)) {
                    moveToAlbum(moveGnbTab, activity, item, from);
                } else if("playlist".equals(target)) {
                    moveToPlaylist(moveGnbTab, activity, item, from);
                } else if("topic".equals(target)) {
                    moveToTopic(moveGnbTab, activity, item, from);
                } else if("ticket".equals(target)) {
                    moveToTicket(moveGnbTab, activity);
                } else if("shop".equals(target)) {
                    moveToShop(moveGnbTab, activity, false);
                } else if("ticket-grade-change".equals(target)) {
                    // Uses item as a store code and ignores moveGnbTab; no tab is rebuilt before
                    // the grade change request.
                    requestTicketGradeChange2(activity, item);
                } else if ("ranking".equals(target)) {
                    moveToRanking(moveGnbTab, activity, item);
                } else if ("genretheme".equals(target)) {
                    moveToGenreTheme(moveGnbTab, activity);
                } else if ("genre".equals(target)) {
                    moveToGenre(moveGnbTab, activity, item);
                } else if ("theme".equals(target)) {
                    moveToTheme(moveGnbTab, activity, item);
                } else if ("share".equals(target)) {
                    moveToShare(activity);
                } else if ("mymusic".equals(target)) {
                    // Ignores moveGnbTab and always rebuilds the MY_MUSIC tab with
                    // DOWNLOADED_MUSIC selected.
                    moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, null);
                } else if ("mymusic_playlist".equals(target)) {
                    moveToMyMusicFavoritePlaylist(moveGnbTab, activity);
                } else if ("mymusic_track".equals(target)) {
                    moveToMyMusicFavoriteTrack(moveGnbTab, activity);
                } else if ("mymusic_album".equals(target)) {
                    moveToMyMusicFavoriteAlbum(moveGnbTab, activity);
                } else if ("mymusic_artist".equals(target)) {
                    moveToMyMusicFavoriteArtist(moveGnbTab, activity);
                } else if("mymusic_recent".equals(target)) {
                    moveToListenedPlaylist(moveGnbTab, activity);
                } else if ("mymusic_offline".equals(target)
                    || "mymusic_pastofflineplaylist".equalsIgnoreCase(target)
                    || "mymusic_offline_artist".equals(target)
                    || "mymusic_offline_album".equals(target)
                    || "mymusic_offline_playlist".equals(target)) {
                    // All five offline targets above land on the same DOWNLOADED_MUSIC tab;
                    // "mymusic_pastofflineplaylist" is the only one of them compared without case.
                    moveToMyMusicDownloaded(moveGnbTab, activity);
                } else if ("newrelease".equals(target)) {
                    moveToNewRelease(moveGnbTab, activity);
                } else if ("playlistpick".equals(target)) {
                    moveToNewPlaylist(moveGnbTab, activity);
                } else if ("friendchoice".equals(target)) {
                    moveToFriendChoice(moveGnbTab, activity);
                } else if ("featuredartist".equals(target)) {
                    moveToFeaturedArtist(moveGnbTab, activity);
                } else if ("publicplaylist".equals(target)) {
                    moveToPublicPlaylist(moveGnbTab, activity);
                } else if ("search".equals(target)) {
                    moveToSearch(moveGnbTab, activity);
                } else if ("sponsor".equals(target)) {
                    moveToSponsor(moveGnbTab, activity, item);
                } else if ("studentConfirm".equals(target) || "studentConfirmTicketPopup".equals(target)) {
                    // Both student targets share one method; only the popup variant passes true,
                    // which selects LaunchMode.EVENT_POPUP.
                    moveToStudentVerification(moveGnbTab, activity, "studentConfirmTicketPopup".equals(target));
                } else if ("notification".equals(target)) {
                    moveToNotification(activity);
                } else if ("artist".equals(target)) {
                    moveToArtist(moveGnbTab, activity, item);
                } else if ("artistchoice".equals(target)) {
                    moveToArtistChoice(moveGnbTab, activity, intent);
                } else if ("fullPlayer".equals(target)) {
                    moveToFullPlayer(moveGnbTab, activity);
                } else if ("recommendArtist".equals(target)) {
                    moveToRecommendArtist(moveGnbTab, activity);
                } else if ("popup".equals(target)) {
                    moveToPopup(moveGnbTab, activity, item);
                } else if ("localTrack".equalsIgnoreCase(target)) {
                    moveToLocalTrack(moveGnbTab, activity, item, subItem);
                } else if ("mycoin_charge".equalsIgnoreCase(target)) {
                    // mycoin_charge passes tab index 0 and mycoin_spend below passes 1 to
                    // CoinInfoPagerFragment.
                    moveToCoinInfo(moveGnbTab, activity, 0);
                } else if ("mycoin_spend".equalsIgnoreCase(target)) {
                    moveToCoinInfo(moveGnbTab, activity, 1);
                } else if ("chargecoin".equalsIgnoreCase(target)) {
                    moveToCoinShop(moveGnbTab, activity);
                } else if ("coingiven".equalsIgnoreCase(target)) {
                    moveToCoinEvent(moveGnbTab, activity, item);
                } else if ("purchasedmusic".equalsIgnoreCase(target)) {
                    moveToPurchasedMusic(moveGnbTab, activity);
                } else if ("rankingAlbum".equalsIgnoreCase(target)) {
                    moveToAlbumRank(moveGnbTab, activity);
                } else if ("mytaste_summary".equalsIgnoreCase(target)) {
                    moveToMyTasteSummary(moveGnbTab, activity);
                } else if ("mytaste_edit".equalsIgnoreCase(target)) {
                    moveToMyTasteEdit(moveGnbTab, activity);
                } else if ("mytaste_add".equalsIgnoreCase(target)) {
                    moveToMyTasteAdd(moveGnbTab, activity);
                } else if ("recommend_end".equalsIgnoreCase(target)) {
                    moveToRecommendEnd(moveGnbTab, activity);
                } else if ("account".equalsIgnoreCase(target)) {
                    moveToAccount(moveGnbTab, activity);
                } else if ("family".equalsIgnoreCase(target)) {
                    moveToFamily(moveGnbTab, activity, item, subItem);
                } else if ("familyshop".equalsIgnoreCase(target)) {
                    moveToShop(moveGnbTab, activity, true);
                } else if ("cancelSubscription".equalsIgnoreCase(target)) {
                    moveToCancelSubscription(moveGnbTab, activity);
                } else if ("freePlayBanner".equalsIgnoreCase(target)) {
                    moveToFreePlayBanner(moveGnbTab, activity);
                } else if ("premiumPage".equalsIgnoreCase(target)) {
                    moveToPremiumPage(moveGnbTab, activity, intent);
                } else if ("home".equalsIgnoreCase(target)) {
                    // releaseDialogFragments was already given true for this target, and the HOME
                    // stack is rebuilt with no follow-up screen.
                    startHomeStack(activity, null);
                } else {
                    // 타겟이 없거나 invite, secretplaylist일 경우 alert를 띄우지 않는다.
                    final boolean hasTarget = !TextUtils.isEmpty(target);
                    // Example: target "foo" gives hasTarget true and an alert; no target gives
                    // both false, so there is no alert and no tab rebuild; "invite" gives
                    // hasTarget true without an alert, so with moveGnbTab true only the HOME stack
                    // is rebuilt.
                    final boolean shouldShowAlert = hasTarget && !"invite".equals(target) && !"secretplaylist".equals(target);

                    showInvalidUrlAlert(moveGnbTab, activity, hasTarget, shouldShowAlert);
                }
            }
        };

        // When handleBackStack popped fragments or left edit mode, navigation is posted to the
        // main handler after Constants.UI_SAFE_ANIMATION_DELAY_TIME so the new screen is pushed
        // after that stack change; otherwise it runs at once on the calling thread.
        if (handled) {
            MainThreadExecutor.dispatchRunnableOnHandler(runnable, null, Constants.UI_SAFE_ANIMATION_DELAY_TIME);
        } else {
            runnable.run();
        }

        // Posted with no delay after navigation has run or been scheduled; any exception from the
        // launch state manager is swallowed through JavaUtils.eat.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationLaunchStateManager.getInstance().changeApplicationLaunchStateToNormal();
                } catch(final Exception e) {
                    JavaUtils.eat(e);
                }
            }
        }, null);
    }

    /**
     * Looks only at the top fragment and returns true when it popped fragments or switched an edit
     * mode back to display. Playlist editing, taste-add, add-to-playlist and melody-edit screens
     * are popped; any other AbstractFragment not in ViewMode.DISPLAY is cancelled and switched to
     * DISPLAY.
     */
    private static boolean handleBackStack(final FragmentActivity activity) {
        // A null Stackable, for an activity without one, means nothing is touched and false is
        // returned.
        final Stackable stack = AppHelper.getStackable(activity);

        if (stack == null) {
            return false;
        }

        final int stackCount = stack.getStackCount();

        if (stackCount > 0) {
            // The top of the stack sits at index stackCount - 1.
            final Fragment fragment = stack.getFragment(stackCount - 1);

            if (fragment instanceof PlaylistWorkshopFragment) {
                // The stackCount > 1 guard keeps the index from reaching -1 when the workshop is
                // the only fragment.
                final Fragment fragmentBeforeEdit = (stackCount > 1) ? stack.getFragment(stackCount - 2) : null;

                // With an AddToPlaylistFragment right under the workshop both are popped; for
                // example, a stack [Home, AddToPlaylist, Workshop] is cut back to [Home].
                if (fragmentBeforeEdit instanceof AddToPlaylistFragment) {
                    AppHelper.popStack((Stackable.StackableAccessible)activity, 2);
                } else {
                    AppHelper.popStack((Stackable.StackableAccessible)activity, 1);
                }

                return true;
            } else if (fragment instanceof PlaylistEditorPagerFragment) {
                // An editor on top is popped alone, together with a workshop under it (2), or also
                // with an AddToPlaylistFragment under that (3).
                final Fragment workshopFragment = (stackCount > 1) ? stack.getFragment(stackCount - 2) : null;
                final boolean isBeforeWorkshop = workshopFragment instanceof PlaylistWorkshopFragment;
                boolean isAddToPlaylist = false;
                int removeCount = 1;

                if (isBeforeWorkshop) {
                    final Fragment fragmentBeforeWorkshop = (stackCount > 2) ? stack.getFragment(stackCount - 3) : null;
                    isAddToPlaylist = (fragmentBeforeWorkshop instanceof AddToPlaylistFragment);
                    // Example: a stack of 4, [Home, AddToPlaylist, Workshop, Editor], has Workshop
                    // at index 2 and AddToPlaylist at index 1, so removeCount is 3 and only Home
                    // remains.
                    removeCount = isAddToPlaylist ? 3 : 2;
                }

                AppHelper.popStack((Stackable.StackableAccessible)activity, removeCount);
                return true;
            } else if (fragment instanceof MyTasteArtistAddFragment) {
                // The three single-pop branches below use the boolean overload of popStack with
                // false instead of a count.
                AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                return true;
            } else if (fragment instanceof AddToPlaylistFragment) {
                AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                return true;
            } else if (fragment instanceof LineMelodyEditFragment) {
                AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                return true;
            }

            // 처리된 Fragment가 아니면, 관리가 필요하다.
            if (fragment instanceof AbstractFragment) {
                // A null controller is treated as DISPLAY, so the cancel branch below is only
                // reached with a non-null controller.
                final AbstractModelViewController modelViewController = ((AbstractFragment)fragment).getModelViewController();
                final ViewMode currentViewMode = (modelViewController == null) ? ViewMode.DISPLAY : modelViewController.getViewMode();

                if (ViewMode.DISPLAY != currentViewMode) {
                    // Pager editors cancel through onCancel; other controllers cancel through
                    // their BasicClickEventController when one exists, and both paths then force
                    // DISPLAY.
                    if (modelViewController instanceof AbstractPagerFragment.PagerFragmentHandler.PagerEditable) {
                        ((AbstractPagerFragment.PagerFragmentHandler.PagerEditable)modelViewController).onCancel();
                    } else {
                        final BasicClickEventController basicClickEventController = modelViewController.getBasicClickEventController();

                        if (basicClickEventController != null) {
                            basicClickEventController.requestCancel();
                        }
                    }
                    // ViewMode 를 Display 모드로 변경한다.
                    modelViewController.performSwitchViewMode(ViewMode.DISPLAY);

                    return true;
                }
            }
        }

        // Reached for an empty stack or a top fragment that needed no cleanup, so dispatch runs
        // navigation without a delay.
        return false;
    }

    /**
     * Opens AlbumDetailFragment with trackId in the slot that moveToAlbum fills with albumId and
     * subItem in the slot it leaves null, under screen name "v3_AlbumEnd" with from as referrer.
     * An empty trackId stops after the optional tab rebuild, with nothing logged or opened.
     */
    private static void moveToTrack(final boolean moveGnbTab, final FragmentActivity activity, final String trackId, final String subItem, final String from) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (TextUtils.isEmpty(trackId)) {
                    return;
                }
                // The launch event is logged before the fragment start is posted.
                logLaunchEvent(from, EntityType.TRACK, trackId);

                // The fragment start is posted through MainThreadExecutor with the activity
                // instead of being called inline.
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        final AnalysisManager.ScreenName screenName = createScreenName("v3_AlbumEnd", from);
                        AlbumDetailFragment.startFragment(activity, trackId, subItem, screenName);
                    }
                });
            }
        };

        // Shared pattern: with moveGnbTab the HOME body stack is rebuilt first and the listener
        // runs when that completes; without it the listener runs at once over the current stack.
        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Same flow as moveToTrack with EntityType.ALBUM and no subitem; an empty albumId opens
     * nothing and logs nothing.
     */
    private static void moveToAlbum(final boolean moveGnbTab, final FragmentActivity activity, final String albumId, final String from) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (TextUtils.isEmpty(albumId)) {
                    return;
                }
                logLaunchEvent(from, EntityType.ALBUM, albumId);

                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        final AnalysisManager.ScreenName screenName = createScreenName("v3_AlbumEnd", from);
                        AlbumDetailFragment.startFragment(activity, albumId, null, screenName);
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Builds a ScreenName from the default key and records from as its referrer, so the detail
     * screens can report where the link came from.
     */
    private static AnalysisManager.ScreenName createScreenName(final String defaultKey, final String from) {
        final AnalysisManager.ScreenName screenName = new AnalysisManager.ScreenName(defaultKey);
        screenName.pushReferrer(from);
        return screenName;
    }

    /**
     * The Uri carries only an id, so a Playlist is built with playlistId as the only value from
     * the link and fixed literals for every other argument, then opened in PlaylistEndFragment
     * under "v3_PlaylistEnd_UnknownEnd". An empty id opens nothing and logs nothing.
     */
    private static void moveToPlaylist(final boolean moveGnbTab, final FragmentActivity activity, final String playlistId, final String from) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (TextUtils.isEmpty(playlistId)) {
                    return;
                }
                logLaunchEvent(from, EntityType.PLAYLIST, playlistId);

                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        final Playlist playlist = new Playlist(playlistId, null, null, null,
                            false, 0, null, null, "t",
                            true, null, 0, 0L, null, null,
                            false, "N");
                        final AnalysisManager.ScreenName screenName = createScreenName("v3_PlaylistEnd_UnknownEnd", from);
                        PlaylistEndFragment.startFragment(activity, playlist, null, screenName, true);
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Unlike track, album and playlist, the launch event is logged before the empty check; an
     * empty topicId opens TopicListFragment and any other value opens TopicDetailFragment, both
     * given from.
     */
    private static void moveToTopic(final boolean moveGnbTab, final FragmentActivity activity, final String topicId, final String from) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                // With an empty topicId logLaunchEvent still records the launch but skips the
                // share-inflow log.
                logLaunchEvent(from, EntityType.TOPIC, topicId);

                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(topicId)) {
                            TopicListFragment.startFragment(activity, from);
                        } else {
                            TopicDetailFragment.startFragment(activity, topicId, from);
                        }
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * With moveGnbTab the MY_MUSIC tab is rebuilt on DOWNLOADED_MUSIC and the ticket screen opens
     * after the tab switch; without it the ticket screen is posted straight onto the current stack
     * with no tab selection.
     */
    private static void moveToTicket(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TicketInfoFragment.startFragment(activity);
            }
        };

        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, runnable);
        }
    }

    /**
     * Converts item to a StoreType through typeFromStoreCode and asks PurchaseManager for a grade
     * change with a null listener; no screen or tab is changed here.
     */
    private static void requestTicketGradeChange2(final FragmentActivity activity, final String storeCode) {
        MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
            @Override
            public void run() {
                PurchaseManager.getInstance().requestTicketGradeChange(activity, StoreType.typeFromStoreCode(storeCode), null);
            }
        });
    }

    /**
     * Same flow as moveToTicket; isFamily is true only for the familyshop target.
     */
    private static void moveToShop(final boolean moveGnbTab, final FragmentActivity activity, final boolean isFamily) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ShopFragment.startFragment(activity, isFamily);
            }
        };

        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, runnable);
        }
    }

    /**
     * Maps the item to the home type passed to TrackRankPagerFragment, which opens on the HOME
     * stack.
     */
    private static void moveToRanking(final boolean moveGnbTab, final FragmentActivity activity, final String rankingType) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        int rankingHomeType = 0;

                        // Null or "real" gives 0, "daily" gives 1, "weekly" gives 2 and any other
                        // value stays 0; case is ignored, so "Weekly" gives 2 and "monthly" gives
                        // 0.
                        if (rankingType != null && !rankingType.equalsIgnoreCase("real")) {
                            if (rankingType.equalsIgnoreCase("daily")) {
                                rankingHomeType = 1;
                            } else if (rankingType.equalsIgnoreCase("weekly")) {
                                rankingHomeType = 2;
                            }
                        }

                        TrackRankPagerFragment.startFragmentHomeType(activity, rankingHomeType);
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Ignores moveGnbTab and always rebuilds the SEARCH tab with no listener, passing true as the
     * last argument.
     */
    private static void moveToGenreTheme(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.SEARCH, null, true);
    }

    /**
     * Rebuilds the SEARCH tab when asked, then opens the genre playlist list with
     * GenreType.NORMAL; an empty genreId leaves only the tab change.
     */
    private static void moveToGenre(final boolean moveGnbTab, final FragmentActivity activity, final String genreId) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(genreId)) {
                            GenrenEndPlaylistFragment.startFragment(activity, GenreType.NORMAL, genreId, null);
                        }
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.SEARCH, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Same as moveToGenre but with GenreType.THEME; an empty themeId opens nothing after the tab
     * change.
     */
    private static void moveToTheme(final boolean moveGnbTab, final FragmentActivity activity, final String themeId) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(themeId)) {
                            GenrenEndPlaylistFragment.startFragment(activity, GenreType.THEME, themeId, null);
                        }
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.SEARCH, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * The share target reads no item and only rebuilds the HOME tab.
     */
    private static void moveToShare(final FragmentActivity activity) {
        AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME);
    }

    /**
     * Always rebuilds the MY_MUSIC tab, regardless of any moveGnbTab flag at the caller, then
     * selects tabType and runs subRunnable through the listener from createTabSwitchListener.
     */
    private static void moveToMyMusicTab(final FragmentActivity activity, final MyMusicPagerFragment.TabType tabType, final Runnable subRunnable) {
        final AppHelper.OnCompleteListener onCompleteListener = createTabSwitchListener(activity, tabType, subRunnable);
        AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.MY_MUSIC, onCompleteListener);
    }

    /**
     * The tab-switch runnable is built once here; the listener posts it on the main handler
     * wrapped in an ActivityResponsable for the activity when the stack rebuild completes.
     */
    private static AppHelper.OnCompleteListener createTabSwitchListener(final FragmentActivity activity, final MyMusicPagerFragment.TabType tabType, final Runnable subRunnable) {
        final Runnable runnable = createTabSwitchRunnable(activity, tabType, subRunnable);

        return new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnHandler(runnable, new ActivityResponsable(activity));
            }
        };
    }

    /**
     * Selects tabType only when the last fragment is a MyMusicPagerFragment, but runs subRunnable
     * either way; with moveGnbTab false and another screen on top, the tab is left as is and the
     * sub screen still opens.
     */
    private static Runnable createTabSwitchRunnable(final FragmentActivity activity, final MyMusicPagerFragment.TabType tabType, final Runnable subRunnable) {
        return new Runnable() {
            @Override
            public void run() {
                final Fragment fragment = AppHelper.getLastFragment(activity);

                if(fragment instanceof MyMusicPagerFragment) {
                    ((MyMusicPagerFragment)fragment).performSelectTab(tabType);
                }

                if(subRunnable != null) {
                    subRunnable.run();
                }
            }
        };
    }

    /**
     * Without moveGnbTab the tab switch is tried on the current stack, so it only takes effect
     * when My Music is already on top.
     */
    private static void moveToMyMusicFavoritePlaylist(final boolean moveGnbTab, final FragmentActivity activity) {
        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.FAVORITE_PLAYLIST, null);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.FAVORITE_PLAYLIST, null));
        }
    }

    /**
     * Opens ListenedPlaylistFragment; with moveGnbTab the HOME stack is rebuilt through
     * startHomeStack rather than the MY_MUSIC tab.
     */
    private static void moveToListenedPlaylist(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        ListenedPlaylistFragment.startFragment(activity);
                    }
                });
            }
        };
        if(moveGnbTab) {
            startHomeStack(activity, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Same flow as moveToMyMusicFavoritePlaylist for the FAVORITE_TRACK tab.
     */
    private static void moveToMyMusicFavoriteTrack(final boolean moveGnbTab, final FragmentActivity activity) {
        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.FAVORITE_TRACK, null);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.FAVORITE_TRACK, null));
        }
    }

    /**
     * Same flow as moveToMyMusicFavoritePlaylist for the FAVORITE_ALBUM tab.
     */
    private static void moveToMyMusicFavoriteAlbum(final boolean moveGnbTab, final FragmentActivity activity) {
        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.FAVORITE_ALBUM, null);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.FAVORITE_ALBUM, null));
        }
    }

    /**
     * Same flow as moveToMyMusicFavoritePlaylist for the FAVORITE_ARTIST tab.
     */
    private static void moveToMyMusicFavoriteArtist(final boolean moveGnbTab, final FragmentActivity activity) {
        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.FAVORITE_ARTIST, null);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.FAVORITE_ARTIST, null));
        }
    }

    /**
     * Same flow as moveToMyMusicFavoritePlaylist for the DOWNLOADED_MUSIC tab, used by all the
     * offline targets.
     */
    private static void moveToMyMusicDownloaded(final boolean moveGnbTab, final FragmentActivity activity) {
        if(moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, null);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, null));
        }
    }

    /**
     * Passes 1 to NewReleasePagerFragment.startFragment after the optional HOME rebuild.
     */
    private static void moveToNewRelease(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        NewReleasePagerFragment.startFragment(activity, 1);
                    }
                });
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * This listener starts the fragment directly instead of posting it, so with moveGnbTab false
     * it runs synchronously inside dispatch's runnable; the friend choice, featured artist and
     * public playlist methods below do the same.
     */
    private static void moveToNewPlaylist(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                NewPlaylistFragment.startFragment(activity, false);
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Opens the friend-choice variant of ListenedDisplayTrackEndFragment.
     */
    private static void moveToFriendChoice(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                ListenedDisplayTrackEndFragment.startFriendChoiceFragment(activity);
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Passes false to ArtistsPagerFragment.startFragment, unlike moveToRecommendArtist, which
     * calls the one-argument form.
     */
    private static void moveToFeaturedArtist(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                ArtistsPagerFragment.startFragment(activity, false);
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    private static void moveToPublicPlaylist(final boolean moveGnbTab, final FragmentActivity activity) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                PublicPlaylistPagerFragment.startFragment(activity);
            }
        };

        if(moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Ignores moveGnbTab. When a MainFragmentActivity is already on the SEARCH tab with
     * SearchFragment or SearchGenreFragment on top, nothing is done; otherwise the SEARCH stack is
     * rebuilt.
     */
    private static void moveToSearch(final boolean moveGnbTab, final FragmentActivity activity) {
        if (activity instanceof MainFragmentActivity) {
            final Fragment curFragment = AppHelper.getLastFragment(activity);

            if (((MainFragmentActivity)activity).getGnbTab() == MainTabFragment.GnbTab.SEARCH
                    && (curFragment instanceof SearchFragment || curFragment instanceof SearchGenreFragment)) {
                return;
            }
        }

        AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.SEARCH);
    }

    /**
     * Only a non-empty id builds the sponsor certification screen; without one just the
     * DOWNLOADED_MUSIC tab is shown or selected.
     */
    private static void moveToSponsor(final boolean moveGnbTab, final FragmentActivity activity, final String id) {
        final Runnable runnable;

        if (!TextUtils.isEmpty(id)) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The certification is built from the id with null as its second argument.
                    final SponsorTicketCertificationFragment.SponsorCertification sponsorCertification =
                        new SponsorTicketCertificationFragment.SponsorCertification(id, null);
                    SponsorTicketCertificationFragment.startFragment(activity, sponsorCertification);
                }
            };
        } else {
            runnable = null;
        }

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            // Without moveGnbTab the tab switch runnable still wraps the sub screen, so the tab is
            // selected only when My Music is already on top.
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Opens StudentVerificationFragment over the DOWNLOADED_MUSIC tab, in EVENT_POPUP mode for the
     * popup target and NONE otherwise.
     */
    private static void moveToStudentVerification(final boolean moveGnbTab, final FragmentActivity activity, final boolean isEventPopup) {
        final StudentVerificationFragment.LaunchMode launchMode = isEventPopup
            ? StudentVerificationFragment.LaunchMode.EVENT_POPUP
            : StudentVerificationFragment.LaunchMode.NONE;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StudentVerificationFragment.startFragment(activity, launchMode);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Takes no moveGnbTab, so the notification target always rebuilds the MY_MUSIC tab before
     * opening NotificationFragment.
     */
    private static void moveToNotification(final FragmentActivity activity) {
        moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, new Runnable() {
            @Override
            public void run() {
                NotificationFragment.startFragment(activity);
            }
        });
    }

    /**
     * Opens ArtistDetailFragment under a fixed "v3_ArtistEnd" screen name with no referrer and no
     * launch log; an empty artistId opens nothing after the optional tab rebuild.
     */
    private static void moveToArtist(final boolean moveGnbTab, final FragmentActivity activity, final String artistId) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (TextUtils.isEmpty(artistId)) {
                    return;
                }

                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        final AnalysisManager.ScreenName screenName = new AnalysisManager.ScreenName("v3_ArtistEnd");
                        ArtistDetailFragment.startFragment(activity, artistId, screenName);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Reads the artist list from the Intent extra "paramArtistList", so a call that came through a
     * Uri-only move overload (null Intent) opens nothing after the tab rebuild.
     */
    private static void moveToArtistChoice(final boolean moveGnbTab, final FragmentActivity activity, final Intent intent) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (intent == null) {
                    return;
                }
                final Serializable artistIds = intent.getSerializableExtra("paramArtistList");
                // Only an ArrayList value opens the chooser; any other Serializable or a missing
                // extra is ignored. The list is passed on as a raw ArrayList.
                if (artistIds instanceof ArrayList) {
                    final ArrayList paramData = (ArrayList)artistIds;

                    MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                        @Override
                        public void run() {
                            ArtistChoiceFragment.startFragment(activity, paramData);
                        }
                    });
                }
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Only a MainFragmentActivity can open the player; for it startMainPlayer is posted on the
     * main handler 300 ms after the optional HOME rebuild.
     */
    private static void moveToFullPlayer(final boolean moveGnbTab, final FragmentActivity activity) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if (!(activity instanceof MainFragmentActivity)) {
                    return;
                }

                final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)activity;

                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        mainFragmentActivity.startMainPlayer();
                    }
                }, null, 300L);
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Opens ArtistsPagerFragment through its one-argument startFragment after the optional HOME
     * rebuild.
     */
    private static void moveToRecommendArtist(final boolean moveGnbTab, final FragmentActivity activity) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        ArtistsPagerFragment.startFragment(activity);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Only the "newFreeTrial" popup type does anything, and it opens the premium page with a null
     * Intent; any other item, or none, changes nothing, not even the tab.
     */
    private static void moveToPopup(final boolean moveGnbTab, final FragmentActivity activity, final String popupType) {
        if ("newFreeTrial".equals(popupType)) {
            moveToPremiumPage(moveGnbTab, activity, null);
        }
    }

    /**
     * Reads "paramPremiumType" from the Intent; a null Intent or a value that is not a PremiumType
     * gives null. The page is opened as a separate activity through
     * PremiumPageFragmentActivity.startActivity.
     */
    private static void moveToPremiumPage(final boolean moveGnbTab, final FragmentActivity activity, final Intent intent) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                final Serializable paramPremiumType = (intent == null) ? null : intent.getSerializableExtra("paramPremiumType");
                final PremiumPageFragment.PremiumType premiumType;

                if (paramPremiumType instanceof PremiumPageFragment.PremiumType) {
                    premiumType = (PremiumPageFragment.PremiumType)paramPremiumType;
                } else {
                    premiumType = null;
                }

                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        PremiumPageFragmentActivity.startActivity(activity, premiumType);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Rebuilds the HOME body stack; dispatch passes a null listener for the home target, and
     * moveToListenedPlaylist passes its own.
     */
    private static void startHomeStack(final FragmentActivity activity, final AppHelper.OnCompleteListener onCompleteListener) {
        AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
    }

    /**
     * Rebuilds HOME only when moveGnbTab and hasTarget are both true, and shows the invalid-Url
     * alert only when showAlert is true; an empty target therefore does nothing at all.
     */
    private static void showInvalidUrlAlert(final boolean moveGnbTab, final FragmentActivity activity, final boolean hasTarget, final boolean showAlert) {
        AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                if(showAlert) {
                    MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Builds a two-button alert with the invalid-Url message; only the
                            // positive button's action is set here.
                            AlertMessageDialogFragment alertMsgDialog = (new AlertMessageDialogFragment.Builder(activity))
                                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                                .setMessage(R.string.alert_message_invalid_url)
                                .setPositiveButton(R.string.alert_btn_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // The dialog is dismissed before the market is opened
                                            // for this app's own package name from
                                            // AppUtils.getPackageName.
                                            dialog.dismiss();
                                            final String packageName = AppUtils.getPackageName();

                                            ActivityStartHelper.launchMarket(activity, packageName);
                                        }
                                    }
                                ).create();

                            // The dialog is shown only if the builder returned one.
                            if(alertMsgDialog != null) {
                                alertMsgDialog.show(activity);
                            }
                        }
                    });
                }
            }
        };

        if(moveGnbTab && hasTarget) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Uses the LOCAL_MUSIC tab, with subitem as the album id; an empty trackId leaves only the tab
     * change and no track screen.
     */
    private static void moveToLocalTrack(final boolean moveGnbTab, final FragmentActivity activity, final String trackId, final String albumId) {
        final Runnable runnable;

        if (!TextUtils.isEmpty(trackId)) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LocalMusicTrackEndFragment.startFragment(activity, LocalMusicTrackEndFragment.Mode.LOCAL_MUSIC_TRACK_ALBUM, trackId, albumId);
                }
            };
        } else {
            runnable = null;
        }

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.LOCAL_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.LOCAL_MUSIC, runnable));
        }
    }

    /**
     * Same flow as moveToCoinInfo, opening CoinShopFragment over the DOWNLOADED_MUSIC tab.
     */
    private static void moveToCoinShop(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CoinShopFragment.startFragment(activity);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * tabType comes from dispatch as 0 for mycoin_charge or 1 for mycoin_spend and is passed to
     * CoinInfoPagerFragment unchanged.
     */
    private static void moveToCoinInfo(final boolean moveGnbTab, final FragmentActivity activity, final int tabType) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CoinInfoPagerFragment.startFragment(activity, tabType);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Ignores moveGnbTab and opens CoinEventFragment on the current stack with no tab change;
     * couponCode is the item parameter and may be null.
     */
    private static void moveToCoinEvent(final boolean moveGnbTab, final FragmentActivity activity, final String couponCode) {
        MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
            @Override
            public void run() {
                CoinEventFragment.startFragment(activity, couponCode);
            }
        });
    }

    /**
     * Same flow as moveToCoinInfo, opening PurchasedMusicFragment over the DOWNLOADED_MUSIC tab.
     */
    private static void moveToPurchasedMusic(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PurchasedMusicFragment.startFragment(activity);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Opens AlbumRankPagerFragment after the optional HOME rebuild, posting it through
     * MainThreadExecutor.
     */
    private static void moveToAlbumRank(final boolean moveGnbTab, final FragmentActivity activity) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        AlbumRankPagerFragment.startFragment(activity);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Same My Music pattern as moveToAccount, opening MyTasteSummaryFragment.
     */
    private static void moveToMyTasteSummary(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MyTasteSummaryFragment.startFragment(activity);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Same My Music pattern as moveToAccount, opening MyTasteEditPagerFragment.
     */
    private static void moveToMyTasteEdit(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MyTasteEditPagerFragment.startFragment(activity);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Opens MyTasteArtistAddFragment with true; if it is still on top at the next dispatch,
     * handleBackStack pops it before navigating.
     */
    private static void moveToMyTasteAdd(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MyTasteArtistAddFragment.startFragment(activity, true);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Shows the family-plan invitation dialog with item as the id and subitem as the user name,
     * after the optional HOME rebuild.
     */
    private static void moveToFamily(final boolean moveGnbTab, final FragmentActivity activity, final String id, final String userName) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        final String screenKey = "v3_FamilyMemberInvitationPopup";
                        // The popup display event is logged before the dialog is built, so it is
                        // recorded even if creating or showing it fails.
                        AnalysisManager.event(screenKey, "v3_DisplayPopup");

                        FamilyPlanInvitationDialogFragment fragment = new FamilyPlanInvitationDialogFragment.Builder()
                            .setId(id)
                            .setUserName(userName)
                            .create();

                        fragment.show(activity);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Opens RecommendSummaryFragment, passing a tag string and the fragment class after the
     * optional HOME rebuild.
     */
    private static void moveToRecommendEnd(final boolean moveGnbTab, final FragmentActivity activity) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        RecommendSummaryFragment.startFragment(activity, "RecommendSummaryFragment", RecommendSummaryFragment.class);
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();;
        }
    }

    /**
     * Runs AccountFragment as the sub screen of the My Music tab switch, either after rebuilding
     * the MY_MUSIC tab or on the current stack.
     */
    private static void moveToAccount(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AccountFragment.startFragment(activity);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Opens TicketInfoFragment with the arguments false and true, unlike moveToTicket's
     * one-argument call.
     */
    private static void moveToCancelSubscription(final boolean moveGnbTab, final FragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TicketInfoFragment.startFragment(activity, false, true);
            }
        };

        if (moveGnbTab) {
            moveToMyMusicTab(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable);
        } else {
            MainThreadExecutor.dispatchRunnableOnActivity(activity, createTabSwitchRunnable(activity, MyMusicPagerFragment.TabType.DOWNLOADED_MUSIC, runnable));
        }
    }

    /**
     * Asks FreePlayManager to refresh the free-play state and shows FreePlayDialogFragment only
     * from that callback, after the optional HOME rebuild.
     */
    private static void moveToFreePlayBanner(final boolean moveGnbTab, final FragmentActivity activity) {
        final AppHelper.OnCompleteListener onCompleteListener = new AppHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable() {
                    @Override
                    public void run() {
                        FreePlayManager.getInstance().updateFreePlayState(new SimpleOnResultListener() {
                            @Override
                            public void onResult(final DataParam param, @Nullable final Object result) {
                                // The cast assumes the callback result is a FreePlayStateResponse
                                // or null.
                                handleFreePlayState(param, (FreePlayStateResponse)result);
                            }

                            public void handleFreePlayState(final DataParam param, @Nullable final FreePlayStateResponse response) {
                                // A null response or a null result field shows nothing; the dialog
                                // itself is started with null arguments, not with the response.
                                if (response == null || response.result == null) {
                                    return;
                                }

                                FreePlayDialogFragment.startFragment(activity, null, null);
                            }
                        });
                    }
                });
            }
        };

        if (moveGnbTab) {
            AppHelper.initBodyStackWithGnb(activity, MainTabFragment.GnbTab.HOME, onCompleteListener);
        } else {
            onCompleteListener.onComplete();
        }
    }

    /**
     * Needs a non-empty from and a type; otherwise nothing is logged. Example: from "x" with
     * EntityType.TOPIC and an empty id logs only the "v3_Launch" event, with no share-inflow
     * entry.
     */
    private static void logLaunchEvent(final String from, final EntityType type, final String entityId) {
        if (TextUtils.isEmpty(from) || type == null) {
            return;
        }

        AnalysisManager.event("v3_Launch", from, type.type);

        if (!TextUtils.isEmpty(entityId)) {
            ShareHelper.logShareInflow(from, type, entityId);
        }
    }

    /**
     * True only when getMusicUri accepts the Intent (VIEW or full-player action, scheme exactly
     * "linemusic"), the host is "open" and the target is "home" in any case.
     */
    public static boolean isHomeScheme(final Intent data) {
        final Uri uri = getMusicUri(data);

        if (uri == null) {
            return false;
        }

        if(uri == null) {
            return false;
        }

        // The parser re-reads the same Uri so the host and target checks share the logic used by
        // dispatch.
        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        return "home".equalsIgnoreCase(parser.getTarget());
    }

    /**
     * Scheme is not checked; the host must be "open", the target "sharelistsecure" when secure or
     * "sharelist" otherwise (case ignored), and the item "C" in any case. Example:
     * target=sharelist&item=c gives true with secure false and false with secure true.
     */
    public static boolean isShareForLineChat(final BridgeActivity activity, final Uri uri, final boolean secure) {
        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if(secure) {
            if("sharelistsecure".equalsIgnoreCase(target) == false) {
                return false;
            }
        } else {
            if("sharelist".equalsIgnoreCase(target) == false) {
                return false;
            }
        }

        if("C".equalsIgnoreCase(parser.getItem()) == false) {
            return false;
        }

        return true;
    }

    /**
     * Same checks as isShareForLineChat except the item must be "T" instead of "C".
     */
    public static boolean isShareForLineTimeline(final BridgeActivity activity, final Uri uri, final boolean secure) {
        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if(secure) {
            if("sharelistsecure".equalsIgnoreCase(target) == false) {
                return false;
            }
        } else {
            if("sharelist".equalsIgnoreCase(target) == false) {
                return false;
            }
        }


        if("T".equalsIgnoreCase(parser.getItem()) == false) {
            return false;
        }

        return true;
    }

    /**
     * Requires host "open" and target "lineProfileSecure" when secure or "lineProfile" otherwise,
     * case ignored; the item is not checked.
     */
    public static boolean isLineProfile(final BridgeActivity activity, final Uri uri, final boolean secure) {
        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if(secure) {
            if("lineProfileSecure".equalsIgnoreCase(target) == false) {
                return false;
            }
        } else {
            if("lineProfile".equalsIgnoreCase(target) == false) {
                return false;
            }
        }

        return true;
    }
    /**
     * Has no non-secure form: only target "lineChatroomBGMSecure", case ignored, under host "open"
     * returns true.
     */
    public static boolean isShareForLineChatBGM(final BridgeActivity activity, final Uri uri) {
        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if("lineChatroomBGMSecure".equalsIgnoreCase(target) == false) {
            return false;
        }

        return true;
    }

    /**
     * Returns the subitem parameter with no check of scheme, host or target, or null when the Uri
     * is null or the parameter is missing.
     */
    public static String getLineChatId(final Uri uri) {
        if(uri == null) {
            return null;
        }

        return new LinemusicUriParser(uri).getSubItem();
    }

    /**
     * Returns false before any Uri checks unless ManifestHelper reports CountryType.JP; then the
     * target must be "ringtonesecure" when secure or "ringtone2" otherwise.
     */
    public static boolean isRingTone(final BridgeActivity activity, final Uri uri, final boolean secure) {
        if (ManifestHelper.getCountryType() != ManifestHelper.CountryType.JP) {
            return false;
        }

        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if(secure) {
            if("ringtonesecure".equalsIgnoreCase(target) == false) {
                return false;
            }
        } else {
            if("ringtone2".equalsIgnoreCase(target) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same country gate and host check as isRingTone, with targets "ringbacktonesecure" and
     * "ringbacktone2".
     */
    public static boolean isRingbackTone(final BridgeActivity activity, final Uri uri, final boolean secure) {
        if (ManifestHelper.getCountryType() != ManifestHelper.CountryType.JP) {
            return false;
        }

        if(activity == null || uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        final String target = parser.getTarget();

        if(secure) {
            if("ringbacktonesecure".equalsIgnoreCase(target) == false) {
                return false;
            }
        } else {
            if("ringbacktone2".equalsIgnoreCase(target) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Needs no activity and does not check the scheme: any Uri with host "open" and target
     * "family", case ignored, matches.
     */
    public static boolean isFamilyPlanInvitation(final Uri uri) {
        if(uri == null) {
            return false;
        }

        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        if(parser.isOpenHost() == false) {
            return false;
        }

        if("family".equalsIgnoreCase(parser.getTarget()) == false) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether the string parses as a debug Uri (host "open", target "debug"), not whether
     * any flag was changed.
     */
    public static boolean switchEnvironment(@NonNull final String query) {
        final Uri uri = Uri.parse(query);
        final LinemusicUriParser parser = new LinemusicUriParser(uri);

        return applyDebugEnvironment(parser);
    }

    /**
     * Returns true for host "open" with target exactly "debug", case-sensitive, whatever the item;
     * only item "diagnostic" sets Environments.D_D to true, and nothing here sets it back to
     * false.
     */
    private static boolean applyDebugEnvironment(@NonNull final LinemusicUriParser parser) {
        // 디버깅 환경으로 들어왔는지 검사하고, 조건에 맞을 경우 실행한다.

        if(parser.isOpenHost() && "debug".equals(parser.getTarget())) {
            // A debug Uri that reaches dispatch also falls to the final branch there, where
            // "debug" is a non-empty target other than invite or secretplaylist, so the
            // invalid-Url alert is shown.
            if("diagnostic".equals(parser.getItem())) {
                JavaUtils.print(TAG, "switchEnvironment() - debugDiagnostic");
                Environments.D_D = true;
            }

            return true;
        }

        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner Definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////

    static final class LinemusicUriParser {
        /**
         * Package-private and not final; every getter and the equality methods allow it to be
         * null.
         */
        Uri uri;

        /**
         * Parsing is lazy: the constructor only keeps the Uri, and each getter reads it again.
         */
        LinemusicUriParser(final Uri uri) {
            this.uri = uri;
        }

        /**
         * Returns the scheme as the Uri reports it, with no case change, so callers decide how to
         * compare it.
         */
        String getScheme() {
            if(this.uri == null) {
                return null;
            }
            return this.uri.getScheme();
        }

        /**
         * Host compare ignores case, so "OPEN" is accepted as well.
         */
        boolean isOpenHost() {
            if(this.uri == null) {
                return false;
            }
            return "open".equalsIgnoreCase(this.uri.getHost());
        }

        /**
         * Uri.getQueryParameter returns the first decoded value of "target", or null when it is
         * absent.
         */
        String getTarget() {
            if(this.uri == null) {
                return null;
            }
            return this.uri.getQueryParameter("target");
        }

        /**
         * First decoded value of "item", or null; used as an id, store code, ranking type or popup
         * type depending on the target.
         */
        String getItem() {
            if(this.uri == null) {
                return null;
            }
            return this.uri.getQueryParameter("item");
        }

        /**
         * First decoded value of "subitem", or null; used as the second argument by the track,
         * local track and family targets and as the chat id by getLineChatId.
         */
        String getSubItem() {
            if(this.uri == null) {
                return null;
            }
            return this.uri.getQueryParameter("subitem");
        }

        /**
         * First decoded value of "from", or null; used as the analytics referrer and launch
         * source.
         */
        String getFrom() {
            if(this.uri == null) {
                return null;
            }
            return this.uri.getQueryParameter("from");
        }

        /**
         * Hash depends only on the Uri, matching equals; a null Uri hashes to 31 * 1 + 0 = 31.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.uri == null) ? 0 : this.uri.hashCode());
            return result;
        }

        /**
         * Two parsers are equal when both Uris are null or the Uris are equal by Uri.equals.
         */
        @Override
        public boolean equals(final Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null) {
                return false;
            }
            if(!(obj instanceof LinemusicUriParser)) {
                return false;
            }

            final LinemusicUriParser other = (LinemusicUriParser)obj;

            if(uri == null) {
                if(other.uri != null) {
                    return false;
                }
            } else if(!uri.equals(other.uri)) {
                return false;
            }
            return true;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
