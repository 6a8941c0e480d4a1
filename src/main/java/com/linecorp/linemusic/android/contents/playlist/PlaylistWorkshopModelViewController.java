/*
 * Drives the screen that creates a new playlist or edits an existing one, including adding,
 * deleting and reviewing its tracks. onRestoreParam reads a Parameter from the bundle, copies the
 * playlist into a private PlaylistEnd and fills the track list kept in mDataHolder. onBindLayout
 * then builds the edit form, two info bars, an overlaid toolbar, an empty view and a delete bar,
 * and shows them as two header rows followed by the tracks in a RecyclerView. Selection changes
 * reach selectionObserver, which updates counts, the purchase-only message and the delete bar. The
 * done button syncs the form into playlistEnd and then sends a modify request, or a create request
 * after first fetching a generated id. The form reads the values onRestoreParam stores, so it only
 * starts filled in once that restore has run.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.HeaderModelAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.bottombar.DeleteModeBottomBarLayout;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ArrayContainer;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.PlaylistGenerateId;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 플레이리스트를 생성/편집하고 트랙을 추가하는 controller.<br/>
 */
class PlaylistWorkshopModelViewController extends AbstractModelViewController {

    /**
     * <pre>
     * 플레이리스트를 생성/수정할때 넘어오는 파라메터.
     * </pre>
     */
    public static class Parameter implements Serializable {
        /**
         * Playlist to open. Null means a new playlist, and a BGM-type playlist is also opened as a
         * new playlist (see onRestoreParam); any other playlist is opened for editing.
         */
        PlaylistEnd playlistEnd;

        /**
         * 시작시에 같이 담아야 하는 트랙
         */
        Track track;

        /**
         * 플레이리스트의 공개 여부
         */
        boolean makePublic;

        /**
         * 플레이리스트 End 페이지를 보여주어야 하는 경우 true
         */
        boolean showPlaylistEnd;

        /**
         * 이 화면에서는 사용하지 않는다.
         */
        boolean unusedFlag;

        /**
         * 액션 성공 실패시 콜백과 같은 리스너
         */
        transient EventListener listener;

        /**
         * 플레이리스트 저장시 기존 Stack 2개를 삭제한다.
         */
        boolean popTwice;

        /**
         * Stores every argument as given, with no checks; any of the object references may be
         * null.
         */
        public Parameter(PlaylistEnd playlistEnd, Track track, boolean makePublic,
                         boolean showPlaylistEnd, boolean unusedFlag, EventListener listener,
                         boolean popTwice) {
            this.playlistEnd = playlistEnd;
            this.track = track;
            this.makePublic = makePublic;
            this.showPlaylistEnd = showPlaylistEnd;
            this.unusedFlag = unusedFlag;
            this.listener = listener;
            this.popTwice = popTwice;
        }

        /**
         * Reports the outcome of a create request to the caller, carrying the success flag and the
         * playlist. It does nothing when no listener was supplied. Because the listener field is
         * transient, it is not written when the parameter is serialized.
         */
        void notifyResult(boolean success, Playlist playlist) {
            if (listener == null) {
                return;
            }

            listener.onEvent(
                    EventListener.EventType.ACTION_RESULT,
                    new EventListener.EventArg(
                            success,
                            playlist
                    )
            );
        }
    }

    // Invariant parameter
    /**
     * 현재 [작업 타입]을 알려준다.
     */
    private boolean editMode;

    /**
     * 작업중인 Playlist id
     */
    private String playlistId;

    /**
     * 첫 진입시 Playlist Title 이 기록된다. 처리 완료된 후에 이용되지 않는다.
     */
    private String editTitle;

    /**
     * 첫 진입시 Playlist description 가 기록된다. 처리 완료된 후에 이용되지 않는다.
     */
    private String editDescription;

    /**
     * 첫 진입시 Playlist Publicity 가 기록된다. 처리 완료된 후에 이용되지 않는다.
     */
    private boolean publicFlag = false;

    /**
     * Set only by onRestoreParam and read by the create callbacks for popTwice, showPlaylistEnd
     * and notifyResult. It stays null when the bundle held no Parameter.
     */
    private Parameter parameter;

    // View
    private GeneralToolbarLayout toolbar;
    /**
     * The title, description and public form. It is built in initEditDecorator, and
     * getHeaderViewAt hands it out as the first header row. Its isPublic value decides which
     * tracks are hidden, counted and marked.
     */
    private PlaylistEditDecoratorLayout editDecorator;
    /**
     * infoBarTop is the second header row and scrolls with the list. infoBarBottom is a fixed copy
     * placed in workshopContainer under the toolbar, and it is shown only while the form row is
     * scrolled off screen.
     */
    private InfoBarLayout infoBarTop, infoBarBottom;
    /**
     * Bottom bar holding the delete button. It is shown whenever at least one track is selected.
     */
    private DeleteModeBottomBarLayout deleteBar;

    private FrameLayout workshopContainer; // RecyclerView 의 높이를 조정하기위해 RecyclerView 밖에서 top 컨테이너를 가진다.
    /**
     * Built by createEmptyView but never added to a container. It only appears as the second
     * header row when there are no tracks.
     */
    private View emptyView;
    /**
     * bottomBarShown, heightAdjusted and heightDelta are the state of updateBottomBar. They let it
     * shrink the RecyclerView once when the delete bar appears and undo exactly that shrink when
     * the bar hides.
     */
    private boolean bottomBarShown = false;
    private boolean heightAdjusted = false;
    /**
     * Negative amount by which the RecyclerView was shortened. It is meaningful only while
     * heightAdjusted is true.
     */
    private int heightDelta;

    /**
     * Both adapter items are created in instantiateRecyclerViewAdapter. Many methods here
     * dereference trackAdapterItem, so they need that call to have happened first.
     */
    private TrackAdapterItem<Track> trackAdapterItem;
    private HeaderModelAdapterItem<Null> headerAdapterItem;

    /**
     * Handed to the editor pager in startAddTracks.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(EventType type, EventArg arg) {
            // * 액션이 발생했을 경우에 매칭 되는 로직이 없기 때문에
            // * 화면 start 시 리프레쉬 로직을 두고 이벤트 발생때는 적용하지 않는다.
        }
    };

    /**
     * Header rows are always exactly two. The first has view type 0, and the second has type 1
     * when tracks exist or type 2 when the list is empty. These types line up with the positions
     * handled by getHeaderViewAt and getViewAt: form, top info bar, empty view.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Null> headerDataHolder = new SimpleAdapterDataHolder<Null>() {
        @Nullable
        @Override
        public List<Null> getDisplayList() {

            List<Null> displayList = new ArrayList<>();
            Null n;

            // track list count header
            n = new Null();
            n.viewType = 0;
            displayList.add(n);

            // track list / empty view
            boolean isEmpty = trackAdapterItem.getItemCount() <= 0;
            n = new Null();
            if (isEmpty) {
                n.viewType = 2;
                displayList.add(n);
            } else {
                n.viewType = 1;
                displayList.add(n);
            }

            return displayList;

        }

        @Override
        public int getCount() {
            // Fixed at two, matching the size of the list built above.
            return 2;
        }
    };

    /**
     * Supplies the tracks from mDataHolder. Visibility is recomputed on every build, so it always
     * follows the current public setting, and each track gets view type 8, the same value
     * applyReturnedTracks sets on tracks it appends.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            // 리스트의 reference 를 분리해보았자 같은 DTO 를 바라보므로 Track visibility 는 여전히 보장할 수 없다.
            List<Track> trackList = getTrackList();

            // visibility 에 대한 처리
            updateTrackVisibility(trackList);

            // 뷰 타입은 여기서 set 해준다.
            List<Track> resultTrackList = ModelHelper.setViewType(trackList, 8);

            return resultTrackList;
        }
    };

    // 추가되는 트랙에 WrapTrack id 를 부여하기 위한 카운터
    private int trackCounter = 0;

    /**
     * Gives the top and bottom info bars the same look and wiring. The edit icon and text act as
     * select-all, and the right button reaches onOtherwiseClick, which opens the track picker.
     */
    private void setupInfoBar(InfoBarLayout infoBar) {
        infoBar.infoTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.v3_selector_edit, 0, 0, 0);
        infoBar.infoTextView.setSelected(false);
        infoBar.infoTextView.setPadding(
                ResourceHelper.getDimen(R.dimen.v3_create_playlist_infobar_text_padding),
                0,
                0,
                0);
        infoBar.infoTextView.setCompoundDrawablePadding(
                ResourceHelper.getDimen(R.dimen.v3_create_playlist_infobar_text_drawable_padding));
        infoBar.rightButton.setPadding(
                0,
                0,
                ResourceHelper.getDimen(R.dimen.v3_create_playlist_infobar_button_right_padding),
                0);

        // A click listener, even an empty one, makes the bar clickable, so taps on the bar are
        // consumed by it instead of reaching views beneath it.
        infoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 아무 동작도 하지 않는 클릭 리스너
            }
        });
        clickController.prepareSelectAllEvent(infoBar.infoTextView.getId(), createEvent("v3_SelectAll"));

        infoBar.applyOnClickListener(clickController);

        infoBar.setBackgroundResource(R.color.v3_color08);
        infoBar.infoExtraTextView.setTextColor(ResourceHelper.getColor(R.color.v3_color03));
    }

    /**
     * Runs on every change to the selection container and mirrors it into both info bars and the
     * delete bar. For example, 3 of 5 tracks selected gives the text "3/5" with select-all off,
     * the delete bar shown and the delete button enabled. 5 of 5 turns select-all on. Changes are
     * ignored in DISPLAY mode, although this screen switches itself to EDIT in onBindLayout.
     */
    private final ObservableList.Observer selectionObserver = new ObservableList.Observer() {
        @Override
        public void onDataChanged(Event event, int selectedCount, int totalCount) {

            if (getViewMode() == ViewMode.DISPLAY) {
                return;
            }

            String infoText = String.valueOf(selectedCount) + "/" + String.valueOf(totalCount);

            // 트랙리스트 중 퍼처스 온리가 하나라도 있으면 메시지를 표시한다.
            String message = null;
            // The warning counts over the whole track list, not just the selection. For example,
            // with two purchase-only tracks of which one is purchased, a public playlist reports 2
            // and a private one reports 1. With no such tracks the message is null, which clears
            // the extra text.
            if (editDecorator.isPublic()) {
                // 공개 플레이리스트는 퍼처스 온리 트랙 전체를 센다.
                final int countPurchaseOnly = countPurchaseOnly();
                if (countPurchaseOnly > 0) {
                    message = MessageUtils.format(ResourceHelper.getString(R.string.puronly_playlist_message), String.valueOf(countPurchaseOnly));
                }
            } else {
                // 비공개 플레이리스트는 구매하지 않은 퍼처스 온리 트랙만 센다.
                final int countPurchaseOnlyNotPurchased = countPurchaseOnlyNotPurchased();
                if (countPurchaseOnlyNotPurchased > 0) {
                    message = MessageUtils.format(ResourceHelper.getString(R.string.puronly_playlist_message), String.valueOf(countPurchaseOnlyNotPurchased));
                }
            }

            // top infobar
            infoBarTop.infoTextView.setSelected(selectedCount >= totalCount);
            infoBarTop.infoTextView.setText(infoText);
            infoBarTop.infoExtraTextView.setText(message);

            // bottom infobar
            infoBarBottom.infoTextView.setSelected(selectedCount >= totalCount);
            infoBarBottom.infoTextView.setText(infoText);
            infoBarBottom.infoExtraTextView.setText(message);

            // Showing the bar may also resize the RecyclerView through updateBottomBar.
            if (selectedCount > 0) {
                setBottomBarVisible(true);
            } else {
                setBottomBarVisible(false);
            }

            if (deleteBar != null) {
                deleteBar.delete.setEnabled(selectedCount > 0);
            }

        }
    };

    // 수정여부가 바뀔때마다 Listener가 불려진다.
    private PlaylistEditDecorator.ModificationListener modificationListener = new PlaylistEditDecorator.ModificationListener() {
        // Enables the done button only while the form differs from its starting values. The null
        // check covers calls made before the toolbar exists, because onBindLayout builds the form
        // and registers this listener before it creates the toolbar.
        @Override
        public void onChanged(boolean modified) {
            if (toolbar == null) {
                return;
            }

            ToolbarHelper.setEnable(
                    toolbar,
                    Toolbar.Target.RIGHT_TEXT,
                    modified
            );
        }
    };

    /**
     * Receives every click on this screen: form, toolbar, info bars, empty view, delete button and
     * track rows. checkSelectable delegates to checkPurchaseVisible, so tapping a hidden track
     * shows a toast but still selects it.
     */
    private BasicClickEventController<Track> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public boolean checkSelectable(BaseModel baseModel) {
            return checkPurchaseVisible((Track) baseModel);
        }

        @Override
        public void onOtherwiseClick(View clickedView, int viewId, int position,
                                        BaseModel modelObject, boolean isAbuse) {
            super.onOtherwiseClick(clickedView, viewId, position, modelObject, isAbuse);
            switch (viewId) {
                // Public toggle. Notifying the selection container makes selectionObserver recount
                // the purchase-only message under the new flag. Visibility is then recomputed for
                // every track and the adapter redrawn, so hidden rows follow the new setting.
                case R.id.public_btn:
                    // 공개일때만 메세지를 보여준다.
                    if (editDecorator.isPublic()) {
                        ToastHelper.show(R.string.create_playlist_public_text);
                    }

                    // selectableContainer 의 갱신이 일어나야 count 가 갱신되니까 같이 콜해준다.
                    ObservableList<SelectableItem> container = PlaylistWorkshopModelViewController.this.getSelectableItemContainer();
                    container.notifyDataSetChanged();

                    // 트랙리스트의 VISIBILITY 갱신(true, false이므로 없애지는 않는다)
                    updateTrackVisibility(trackAdapterItem.getItemList());

                    PlaylistWorkshopModelViewController.this.notifyAdapterDataSetChanged();
                    break;

                // Both the info bar's add button and the empty view's button open the track
                // picker.
                case R.id.infobar_right_btn:
                case R.id.empty_button:
                    startAddTracks();
                    break;

                case R.id.toolbar_right_text_btn:
                    onDoneClicked();
                    break;

                case R.id.toolbar_left_image_btn:
                    onToolbarLeftClick();
                    break;

                // Any other id, such as a track row, toggles that item's selection.
                default:
                    requestSelectItem(position, modelObject);
                    break;
            }
        }

        // Removes the selected tracks from both the adapter item and the mDataHolder list, so the
        // next getDisplayList does not bring them back. It then clears the selection and redraws.
        // An empty selection returns at once. For example, deleting 4 of 4 tracks sets
        // containsAll, and refreshList then hides the bars and swaps the info row for the empty
        // view.
        @Override
        public void onDelete() {
            super.onDelete();

            logEvent("v3_Delete");

            // onDelete 를 오버라이드해서 별도 작업을 한다.
            ObservableList<SelectableItem> container = PlaylistWorkshopModelViewController.this.getSelectableItemContainer();
            AbstractAdapterItem<Track> adapterItem = getAdapterItem();
            List<SelectableItem> selectableItemList = container.getList();

            if (selectableItemList == null || 0 == selectableItemList.size()) {
                return;
            }

            // ** 지울것이 모두인 경우를 잡는다.
            boolean containsAll = selectableItemList.size() == adapterItem.getItemCount();

            // trackAdapterItem 에서 container 에 든 녀석을 지우도록 한다.
            adapterItem.removeSelectableItems(selectableItemList);

            // trackDataHolder 의 리스트도 removeAll 한다.
            List<Track> trackList = getTrackList();
            trackList.removeAll(selectableItemList); // 선택된놈 다 제거해준다!

            // 셀렉터블 컨테이너는 클리어
            ModelHelper.clearSelectableItemContainer(container);

            PlaylistWorkshopModelViewController.this.notifyAdapterDataSetChanged();


            // * 모두 지웠을 경우 리프레쉬.
            if (containsAll) {
                refreshList();
            }
        }

        @Override
        public AbstractAdapterItem<Track> getAdapterItem() {
            return trackAdapterItem;
        }

        /**
         * 숨김 처리된 트랙을 선택하면 퍼처스 온리 안내 토스트를 보여준다.
         * @param track
         * @return 항상 true ("선택 가능")
         */
        protected boolean checkPurchaseVisible(Track track) {
            // A track is invisible only when updateTrackVisibility hid it as purchase-only under
            // the current public setting. The toast wording follows that setting.
            if (!track.isVisible()) {
                // Playlist 가 Public 일때
                if (editDecorator.isPublic()) {
                    ToastHelper.show(ResourceHelper.getString(R.string.toast_puronly_playlist_public));
                }
                // Private Playlist 일때
                else {
                    ToastHelper.show(ResourceHelper.getString(R.string.toast_puronly_playlist_private));
                }
                return true;
            } else {
                return true;
            }
        }
    };

    /**
     * PlaylistEndModel 을 동기화 시켜준다.
     */
    private PlaylistEnd playlistEnd;

    /**
     * Delegates to buildTitle.
     */
    @Override
    @Deprecated
    public CharSequence getTitle(@NonNull TitleType type) {
        return buildTitle(type);
    }

    /**
     * TOOLBAR gives the edit or create title according to editMode. DECORATOR reads the form's
     * title and so needs editDecorator to exist. Any other type gives null.
     */
    @Deprecated
    protected String buildTitle(@NonNull TitleType type) {
        switch (type) {
            case TOOLBAR:
                if (editMode) {
                    return ResourceHelper.getString(R.string.navi_edit_playlist);
                } else {
                    return ResourceHelper.getString(R.string.navi_create_playlist);
                }

            case DECORATOR:
                return editDecorator.getTitle().toString();

            default:
                return null;
        }
    }

    /**
     * The object is cast to a track list without a check. The result is null because
     * buildInflatedObject returns null.
     */
    @Override
    public Object inflateObject(@NonNull InflateType type, @NonNull View view, @Nullable Object object) {
        return buildInflatedObject(type, view, (List<Track>) object);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // No back key handling is provided here, matching isSupportBackKey returning false.
        // Leaving goes through the toolbar close button.
        return null;
    }

    @Override
    public boolean isLayersBelowToolbar(int index, View[] views) {
        return true;
    }

    /**
     * Left empty because the empty state is drawn as the second header row instead.
     */
    @Override
    public void showEmptyView() {

    }

    @Override
    public boolean isSupportTapToTopInEditMode() {
        return true;
    }

    @Override
    public boolean isSupportLoadingOnRequestApi(boolean issueExpected) {
        return false;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // With no list metadata, no request controller and no API request on start, the content
        // comes only from the restored parameter and from tracks picked in the editor.
        return null;
    }

    @Nullable
    @Override
    public RequestController onCreateRequestController(@NonNull DataHolder dataHolder) {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        return false;
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        // Hides the app's global tab bar while this screen is shown.
        super.onActivityCreated(activity);

        AppHelper.hideGnbTab(activity);
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View cachedView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.v3_playlist_workshop_layout,
                parent,
                false
        );

        return rootView;
    }

    /**
     * 항상 null 을 반환한다.
     */
    protected Object buildInflatedObject(
            @NonNull InflateType type,
            @NonNull View view,
            @Nullable List<Track> trackList
    ) {
        return null;
    }

    /**
     * EditDecoratorLayout 을 초기화한다.
     */
    private void initEditDecorator() {
        // The editor mode follows editMode. Title and description are filled only when editing,
        // while the public flag is applied in both modes; in create mode it comes from makePublic.
        // The modification listener is registered last, so these initial setters run before it is
        // attached.
        editDecorator = new PlaylistEditDecoratorLayout(getActivity());

        PlaylistEditDecoratorLayout.AttributeType type;
        if (editMode) {
            type = PlaylistEditDecoratorLayout.AttributeType.EDIT;
        } else {
            type = PlaylistEditDecoratorLayout.AttributeType.CREATE;
        }

        editDecorator.setEditorMode(type);
        editDecorator.applyOnClickListener(clickController);

        if (editMode) {
            editDecorator.setTitle(editTitle);
            editDecorator.setDescription(editDescription);
        }

        editDecorator.setPublic(publicFlag);

        editDecorator.registerListener(modificationListener);
    }

    /**
     * EmptyView 를 생성한다.
     */
    private void createEmptyView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The empty view's height is the screen height minus everything above it: status bar,
        // toolbar and the form's three rows. For example, a 1920 px screen with 72 + 168 + 150 +
        // 200 + 120 px above gives 1920 − 710 = 1210 px.
        int headerHeight = 0;
        // 1. statusbar
        headerHeight += DisplayUtils.getStatusbarHeight(getActivity());
        // 2. toolbars
        headerHeight += ResourceHelper.getDimen(R.dimen.v3_toolbar_height);
        // 3. edit decorator
        headerHeight += ResourceHelper.getDimen(R.dimen.v3_edit_decorator_title_height);
        headerHeight += ResourceHelper.getDimen(R.dimen.v3_edit_decorator_description_height);
        headerHeight += ResourceHelper.getDimen(R.dimen.v3_edit_decorator_publicity_height);

        int height = DisplayUtils.getCurrentHeight() - headerHeight;

        emptyView = inflater.inflate(
                R.layout.v3_item_playlist_workshop_empty_layout,
                parent,
                false);

        // The empty view's button goes to clickController, where it opens the track picker.
        emptyView.findViewById(R.id.empty_button).setOnClickListener(clickController);

        ViewUtils.setHeight(emptyView, height, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 각종 toolbar 를 설정한다.
     */
    private void setupToolbar() {
        // The toolbar is overlaid at the top of workshopContainer with an explicit height. In
        // create mode the done button starts disabled, and modificationListener enables it once
        // the form changes.
        toolbar.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
        toolbar.applyOnClickListener(clickController);
        // 편집화면에서는 효과를 주지 않는다.
        toolbar.setTransientEffectEnabled(false);

        // height 를 명시해야 한다....
        ViewUtils.setHeight(
                toolbar,
                ResourceHelper.getDimen(R.dimen.v3_toolbar_height),
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The cast relies on the toolbar having been added to workshopContainer before this call,
        // which gives it FrameLayout layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        params.gravity = Gravity.TOP;
        toolbar.setLayoutParams(params);

        toolbar.setOverlapped(true);

        ToolbarHelper.setImageResource(
                toolbar,
                Toolbar.Target.LEFT_BUTTON,
                R.drawable.tool_ic_close,
                clickController
        );

        if (!editMode) {
            ToolbarHelper.setEnable(
                    toolbar,
                    Toolbar.Target.RIGHT_TEXT,
                    false
            );
        }

        if (editMode) {
            ToolbarHelper.setText(
                    toolbar,
                    Toolbar.Target.TITLE,
                    ResourceHelper.getString(R.string.navi_edit_playlist)
            );
        } else {
            ToolbarHelper.setText(
                    toolbar,
                    Toolbar.Target.TITLE,
                    ResourceHelper.getString(R.string.navi_create_playlist)
            );
        }

        ToolbarHelper.setText(
                toolbar,
                Toolbar.Target.RIGHT_TEXT,
                ResourceHelper.getString(R.string.button_done)
        );

        setupToolbarClick();
    }

    /**
     * The order of steps matters. The form and top info bar are built first. The bottom info bar
     * is added to the container and placed below the toolbar height. The toolbar is added after it
     * so that it draws on top. The delete bar is added last at the bottom gravity. Finally the
     * selection observer is attached and the screen switches to EDIT mode.
     */
    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View rootView) {
        super.onBindLayout(context, rootView);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        initEditDecorator();

        infoBarTop = new InfoBarLayout(getActivity(), InfoBarLayout.InfoBarType.ADD);
        setupInfoBar(infoBarTop);

        workshopContainer = (FrameLayout) rootView.findViewById(R.id.workshop_container);

        // body
        infoBarBottom = new InfoBarLayout(getActivity(), InfoBarLayout.InfoBarType.ADD);
        workshopContainer.addView(infoBarBottom);

        ViewUtils.setHeight(
                infoBarBottom, ResourceHelper.getDimen(R.dimen.v3_infobar_height),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The top margin equals the toolbar height, so this fixed bar sits directly under the
        // overlaid toolbar.
        ViewUtils.setTopMargin(infoBarBottom, ResourceHelper.getDimen(R.dimen.v3_toolbar_height));

        FrameLayout.LayoutParams infoBarBottomParams = (FrameLayout.LayoutParams) infoBarBottom.getLayoutParams();
        infoBarBottomParams.gravity = Gravity.TOP;
        infoBarBottom.setLayoutParams(infoBarBottomParams);

        setupInfoBar(infoBarBottom); // init

        toolbar = new GeneralToolbarLayout(getActivity());
        workshopContainer.addView(toolbar);

        setupToolbar();

        // empty
        createEmptyView(inflater, null); // FrameLayout Container 에 addView 하지않는다.

        deleteBar = new DeleteModeBottomBarLayout(getActivity());
        workshopContainer.addView(deleteBar);

        FrameLayout.LayoutParams deleteBarParam = (FrameLayout.LayoutParams) deleteBar.getLayoutParams();
        deleteBarParam.gravity = Gravity.BOTTOM;
        deleteBar.setLayoutParams(deleteBarParam);
        deleteBar.delete.setOnClickListener(clickController);

        setEmptyView(null);

        ObservableList<SelectableItem> commonObserverableList = getSelectableItemContainer();

        if (commonObserverableList != null) {
            commonObserverableList.registerObserver(selectionObserver);
        }

        // This screen always works in EDIT mode, which selectionObserver needs in order to react.
        performSwitchViewMode(ViewMode.EDIT);
    }

    /**
     * Header rows come before tracks, so the two header rows take the first positions and track
     * rows follow them.
     */
    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        // TrackAdapterItem
        trackAdapterItem = new TrackAdapterItem<>(mFragment, trackDataHolder, clickController);
        // HeaderModelAdapterItem
        headerAdapterItem = new HeaderModelAdapterItem<>(mFragment, headerDataHolder, null);

        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(
                context,
                new RecyclerViewAdapter.AdapterItem[]{
                        headerAdapterItem,
                        trackAdapterItem
                },
                this
        );

        return adapter;
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public void onBindRecyclerView(@NonNull View rootView,
                                      @NonNull RecyclerView recyclerView,
                                      @NonNull RecyclerViewAdapter recyclerViewAdapter,
                                      @NonNull RecyclerView.LayoutManager layoutManager) {
        super.onBindRecyclerView(rootView, recyclerView, recyclerViewAdapter, layoutManager);

        // Turns on row dragging and gives the adapter the same background color used by the info
        // bars, along with a font color type parsed from that color.
        recyclerViewAdapter.setDragEnabled(true);
        int colorInt = ResourceHelper.getColor(R.color.v3_color08);
        FontColorType fontColorType = FontColorType.parseColor(colorInt);
        recyclerViewAdapter.setDominantColor(
                colorInt,
                fontColorType
        );

        // EditDecorator 가 붙어 있으면 하단 infobar 를 숨기고, 떨어지면 보이게 한다.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (view == editDecorator) {
                    infoBarBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view == editDecorator) {
                    infoBarBottom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController controller) {
        super.onBindBasicClickEventController(controller);

        // Gives the controller access to this screen's selection container and registers the
        // delete button id as the delete action, which leads to onDelete.
        controller.prepareSelectableItemContainerAccessible(this);

        controller.prepareDeleteEvent(R.id.delete_btn);
    }

    /**
     * Toolbar 를 누를경우 리스트를 맨 위로 스크롤하는 listener 를 설정
     */
    private void setupToolbarClick() {
        // A click on the toolbar itself scrolls the list back to the top.
        View.OnClickListener instantiateRecyclerViewScrollToTopClickListener = instantiateRecyclerViewScrollToTopClickListener();

        EventUtils.setClickListener(
                toolbar,
                instantiateRecyclerViewScrollToTopClickListener
        );
    }

    /**
     * visible 에 따른 Layout adjust 를 수행한다.
     */
    private void updateBottomBar(boolean visible) {
        // Fits the RecyclerView above the delete bar. For example, with a 1800 px container, 168
        // px toolbar, 1800 px list and 150 px bar, remainedHeight is −318, so the list height
        // becomes 1482 and heightDelta is −318. When the bar hides, 1482 − (−318) gives 1800 back.
        // The shrink is applied once per show, and only when the content overflows.
        if (this.bottomBarShown == visible) {
            return;
        }
        this.bottomBarShown = visible;

        final ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();

        // recyclerView 가 모두 보이도록 리사이징이 필요한 경우.
        int toolbarHeight = ResourceHelper.getDimen(R.dimen.v3_toolbar_height);
        int bottomBarHeight = ResourceHelper.getDimen(R.dimen.v3_bottom_button_height);
        int originalRecycleViewHeight = mRecyclerView.getMeasuredHeight();
        int deviceViewportHeight = workshopContainer.getMeasuredHeight();
        int remainedHeight;
        int maxHeight;

        // 아직 측정되지 않았으면 값이 0으로 나옴
        boolean temporaryBlock = originalRecycleViewHeight == 0;
        // The bottomBarShown flag is updated before this check, so a call that returns here still
        // counts as the new state.
        if (temporaryBlock) return;

        if (visible) {
            deleteBar.setVisibility(View.VISIBLE);

            // statusBarHeight 는 고려하지 않도록 한다.
            // 고려하는 조건은 device viewport 의 높이만 따지도록 (컨테이너 높이)
            // -(마이너스) toolbar
            // -(마이너스) 현재 RecyclerView 높이 (콘텐츠 높이)
            // -(마이너스) bottom button
            remainedHeight = deviceViewportHeight - toolbarHeight - originalRecycleViewHeight - bottomBarHeight;
            maxHeight = originalRecycleViewHeight + remainedHeight;

            if (!heightAdjusted) {
                if (remainedHeight < 0) {

                    // adjust 한다.
                    params.height = maxHeight;

                    heightDelta = remainedHeight;
                    heightAdjusted = true;
                }
            }
        } else {
            deleteBar.setVisibility(View.GONE);

            if (heightAdjusted) {

                maxHeight = originalRecycleViewHeight - heightDelta; // heightDelta 는 음수이므로 빼주면 원래 높이가 된다.
                params.height = maxHeight;
                heightAdjusted = false;
            }
        }
        mRecyclerView.setLayoutParams(params);
    }

    /**
     * Attaches the observer and refreshes the header, adapter and counts, so changes made while
     * the screen was away are shown. It then reports the screen name.
     */
    @Override
    public void onStart() {
        super.onStart();

        getSelectableItemContainer().registerObserver(selectionObserver);

        // 복귀 시에 새로고침을 한다.
        refreshList();

        reportScreenName();
    }

    @Override
    public void onStop() {
        super.onStop();
        ObservableList<SelectableItem> container = getSelectableItemContainer();
        // Undoes the registration made in onStart.
        container.unregisterObserver(selectionObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workshopContainer != null) {
            // Detaches the info bar, toolbar and delete bar that onBindLayout added.
            workshopContainer.removeAllViews();
        }
    }

    /**
     * <pre>
     * [곡 추가] 버튼 클릭시
     *
     * [제약]
     * - 선택된 아이템은 클리어한다.
     * - playlistEnd 동기화를 request 전에 해야 한다.
     * </pre>
     */
    private void startAddTracks() {
        // The form is synced first so the picker receives the current title, description and
        // public flag. The selection is cleared before the picker opens in SELECT mode.
        logEvent("v3_Add");

        syncEndFromForm();

        PlaylistEditorPagerFragment.Parameter param = new PlaylistEditorPagerFragment.Parameter(playlistEnd, eventListener);
        AnalysisManager.ScreenName screenName = getScreenName();
        ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
        PlaylistEditorPagerFragment.startFragment(getActivity(), PlaylistEditorPagerFragment.LaunchMode.SELECT, param, screenName);
    }

    /**
     * 뒤로가기 동작.
     */
    private void onToolbarLeftClick() {
        // Closes the screen without saving by popping one stack entry, after hiding the keyboard.
        hideKeyboard();
        AppHelper.popStack(
                (Stackable.StackableAccessible) getActivity(),
                false);
    }

    /**
     * 키보드를 hide 시킨다.
     */
    private void hideKeyboard() {
        FragmentActivity activity = getActivity();
        editDecorator.setKeyboardEnabled(activity, false);
    }

    /**
     * <pre>
     * PlaylistEditorPagerFragment 로 부터 넘어온 Selectable(Track)
     * 추출하여 처리한다.
     *
     * 이 플래그가 false 일 때는 어댑터 갱신만 한다.
     * </pre>
     */
    void applyReturnedTracks(boolean result) {
        // Appends tracks picked in the editor, which are read from the fragment data descriptor,
        // to the adapter's list. Null entries are skipped, and each track is given the next
        // counter value as its wrap-track id, deselected and set to view type 8. For example, with
        // trackCounter at 3 and two tracks returned, they get ids "3" and "4" and the counter ends
        // at 5. When result is false, or nothing came back, the list is left as it was.
        if (!result) {
            notifyAdapterDataSetChanged();
            return;
        }
        ArrayContainer fragmentDataDescriptorContainer = AppHelper.getDataOnFragmentDataDescriptor(getActivity(),
                R.id.fragment_datadescriptor_arraycontainer_selectableitem, ArrayContainer.class);

        if (fragmentDataDescriptorContainer == null) {
            return;
        }
        List trackList = fragmentDataDescriptorContainer.getList();

        if (trackList == null || trackList.isEmpty()) {
            return;
        }

        // 그대로 trackAdapterItem 의 ItemList 에 add 하고 datasetchanged 처리해주면 된다.
        List<Track> adapterModelList = trackAdapterItem.getItemList();

        if (adapterModelList != null) {
            for (Track track : (List<Track>) trackList) {
                if (track == null) {
                    continue;
                }

                track.setWrapTrackId(String.valueOf(trackCounter));
                trackCounter++;

                track.setSelect(false);
                track.viewType = 8;
                adapterModelList.add(track);
            }
        }
        // visibility 처리가 필요하다.
        updateTrackVisibility(adapterModelList);

        // scrollToPosition : adapterModel.size() 가 아니라 어댑터의 사이즈를 구해야 한다.
        // >> notifyDataSetChanged 를 한 이후의 ItemCount 를 받아와야 한다.
        onToolbarUpdate(toolbar, getViewMode()); // for EDIT mode update
        notifyAdapterDataSetChanged();

        refreshList();
        // The count is read after notifying and refreshing, so it includes the header rows and the
        // new tracks.
        int adapterItemCount = mRecyclerViewAdapter.getItemCount();
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(adapterItemCount);
        }
    }

    /**
     * The views of the header rows: 0 is the edit decorator, 1 the top info bar and 2 the empty
     * view, matching the view types of the header data holder.
     */
    public View getHeaderViewAt(int position) {
        switch (position) {
            case 0:
                return editDecorator;
            case 1:
                return infoBarTop;
            case 2:
                return emptyView;
            default:
                return null;
        }
    }

    @Override
    public boolean isEmptyAdapter() {
        // Counts track rows only; the two header rows are always present and are not counted.
        return trackAdapterItem.getItemCount() <= 0;
    }

    /**
     * Sets the delete bar's visibility and keeps the RecyclerView height in step through
     * updateBottomBar.
     */
    private void setBottomBarVisible(boolean visible) {
        deleteBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateBottomBar(visible);
    }

    /**
     * 리스트가 모두 지워졌으면 하단 바들을 숨기고,<br/>
     * header 와 어댑터, 셀렉션 컨테이너를 갱신한다.<br/>
     */
    private void refreshList() {
        // When no tracks are left, the delete bar and fixed info bar are hidden. Notifying the
        // selection container at the end makes selectionObserver recompute the counts and
        // messages.
        if (isEmptyAdapter()) {
            setBottomBarVisible(false);
            infoBarBottom.setVisibility(View.GONE);
        }

        // header
        headerDataHolder.performInvalidateList(ViewMode.EDIT);
        mRecyclerViewAdapter.notifyDataSetChanged();

        ObservableList<SelectableItem> container = getSelectableItemContainer();
        container.notifyDataSetChanged();
    }

    /**
     * 트랙리스트를 받아서 visibility 를 체크해준다.<br/>
     * Public 이면 purchaseOnly 트랙을, Private 이면 구매하지 않은 purchaseOnly 트랙을 숨긴다.<br/>
     */
    private void updateTrackVisibility(List<Track> trackList) {
        // For example, a purchase-only track that has been purchased is visible in a private
        // playlist but hidden in a public one. The flag comes from the form when it exists and
        // from publicFlag before the form is built.
        if (trackList == null || trackList.isEmpty()) {
            return;
        }

        // editDecorator 가 있으면 그 값을, 없으면 publicFlag 를 사용한다.
        boolean localPublicFlag = editDecorator == null ? publicFlag : editDecorator.isPublic();
        for (Track track : trackList) {
            if (localPublicFlag) {
                if (track.isPurchaseOnly()) {
                    track.setVisible(false);
                } else {
                    track.setVisible(true);
                }
            } else {
                if (track.isPurchaseOnly() && !track.isPurchased()) {
                    track.setVisible(false);
                } else {
                    track.setVisible(true);
                }
            }
        }
    }

    /**
     * @return 전시되고 있는 트랙리스트중 PURCHASE ONLY 인 것들의 개수.
     */
    private int countPurchaseOnly() {
        // Counts over the whole list, whether each track is selected, visible or not.
        List<Track> trackList = trackAdapterItem.getItemList();
        int count = 0;
        if (trackList == null || trackList.isEmpty()) {
            return count;
        }
        for (Track track : trackList) {
            if (track.isPurchaseOnly()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 구매하지 않은 Purchase Only 들의 개수를 체크한다.
     */
    private int countPurchaseOnlyNotPurchased() {
        // Uses the same rule as the private branch of updateTrackVisibility.
        List<Track> trackList = trackAdapterItem.getItemList();
        int count = 0;
        if (trackList == null || trackList.isEmpty()) {
            return count;
        }
        for (Track track : trackList) {
            if (track.isPurchaseOnly() && !track.isPurchased()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 저장할 수 없는 Purchase Only 트랙들을 선택 상태로 만들어 셀렉션 컨테이너에 추가한다.<br/>
     * 선택된 것이 있으면 bottom bar 를 보여준다.<br/>
     */
    private void addPurchaseOnlyTracks() {
        // Used after the server rejects purchase-only or unpurchased tracks. It selects the
        // offending tracks under the same rule as updateTrackVisibility so the user can delete
        // them in one step. The contains check keeps tracks that are already selected from being
        // added twice. For example, two such tracks in a public list, one already selected, add
        // one more entry.
        List<Track> trackList = trackAdapterItem.getItemList();
        if (trackList == null || trackList.isEmpty()) {
            return;
        }
        ObservableList<SelectableItem> selectableItemContainer = getSelectableItemContainer();

        boolean localPublicFlag = editDecorator.isPublic();
        // Public Playlist면 mark선택
        for (Track track : trackList) {
            if (localPublicFlag) {
                if (track.isPurchaseOnly() && !selectableItemContainer.getList().contains(track)) {
                    track.setSelect(true);
                    selectableItemContainer.add(track);
                }
            } else {
                if (track.isPurchaseOnly() && !track.isPurchased() && !selectableItemContainer.getList().contains(track)) {
                    track.setSelect(true);
                    selectableItemContainer.add(track);
                }
            }
        }

        if (!selectableItemContainer.isEmpty()) {
            setBottomBarVisible(true);
        }

        notifyAdapterDataSetChanged();
    }

    /**
     * Editing saves at once with the existing id. Creating first asks for a generated id, and the
     * save only starts on success; any failure clears playlistId, so a later savePlaylist call
     * stops early.
     */
    private void onDoneClicked() {
        if (editMode) {
            savePlaylist();
        } else {

            PlaylistHelper.getGeneratedId(mFragment, false, new PlaylistHelper.OnResult() {

                @Override
                public void onSuccess(Object data) {

                    PlaylistGenerateId generatedId = (PlaylistGenerateId) data;
                    handleGeneratedId(generatedId);
                }

                @Override
                public void onApiFailed(Throwable e) {
                    resetPlaylistId();
                }

                @Override
                public void onFailed(Throwable e) {
                    resetPlaylistId();
                }

                private void resetPlaylistId() {
                    playlistId = null;
                }

                @Override
                public boolean isShowToastWhenFailed() {
                    return true;
                }

                // The id is stored before savePlaylist runs, because savePlaylist returns when
                // there is no id and syncEndFromForm copies it into playlistEnd.id.
                public void handleGeneratedId(PlaylistGenerateId generatedId) {
                    playlistId = generatedId.playlistId;
                    savePlaylist();

                    // Adjust - 플레이리스트(생성)
                    ADJUSTManager.getInstance().handleAdjustEvent("ad_event_lm_playlist");
                }
            });
        }
    }

    /**
     * 플레이리스트를 저장하는 메인 프로시져
     *
     * 데이터 동기화 후 수정/생성 요청을 보낸다.
     */
    private void savePlaylist() {
        // Does nothing without an id. In create mode that id only arrives through
        // handleGeneratedId.
        if (playlistId == null || TextUtils.isEmpty(playlistId)) {
            return;
        }

        syncEndFromForm(); // 네트워크 액션 전에 데이터 동기화를 시켜준다.

        List<Track> trackList = trackAdapterItem.getItemList();

        if (editMode) {
            modifyExistingPlaylist(playlistEnd, trackList);
        } else {
            createNewPlaylist(playlistEnd, trackList);
        }
    }

    /**
     * UI 의 입력값을 playlistEnd 에 동기화한다.
     */
    private void syncEndFromForm() {
        // Copies the form's title, description and public flag and the working id into
        // playlistEnd. It needs both editDecorator and playlistEnd to exist.
        playlistEnd.setTitle(editDecorator.getTitle().toString());
        playlistEnd.setDescription(editDecorator.getDescription().toString());
        playlistEnd.setPublic(editDecorator.isPublic());
        playlistEnd.id = playlistId;
    }

    /**
     * 플레이리스트 수정
     */
    private void modifyExistingPlaylist(final PlaylistEnd editedResult, final List<Track> trackList) {
        // Sends the edited content. On success it stores true in the fragment data descriptor for
        // the screen below and pops one entry. API errors store false and then show a dialog that
        // marks the offending tracks, a toast for length errors, or the default handling. Network
        // failures store false and offer a retry or leaving the screen.
        if (editedResult == null) {
            return;
        }

        final Map<String, Object> editContent = buildEditContent(editedResult, trackList);
        final FragmentActivity activity = getActivity();

        PlaylistHelper.modifyPlaylist(mFragment, editedResult.id, editContent,
            new PlaylistHelper.PlaylistModifiedResultListener(getActivity(), editedResult.getEffectiveTitle(),
                    false, false, false) {

            @Override
            public void onSuccess(PlaylistModified result) {
                super.onSuccess(result);

                if (result == null) {
                    return; // result null 처리
                }

                AppHelper.setDataOnFragmentDataDescriptor(PlaylistWorkshopModelViewController.this.getActivity(),
                        R.id.fragment_datadescriptor_simple_boolean_result, true);

                hideKeyboard();

                AppHelper.popStack(
                        (Stackable.StackableAccessible) PlaylistWorkshopModelViewController.this.getActivity(),
                        false);
            }

            @Override
            public void onApiFailed(Throwable e) {
                super.onApiFailed(e);

                AppHelper.setDataOnFragmentDataDescriptor(PlaylistWorkshopModelViewController.this.getActivity(),
                        R.id.fragment_datadescriptor_simple_boolean_result, false);

                ErrorType type = ExceptionHelper.getErrorType(e);
                switch (type) {
                    case CAN_NOT_ADD_TO_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK: // Public playlist 에 퍼처스 온리 트랙을 추가하려 할 때
                    case CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK: { // Private playlist 에 미구매 트랙을 추가하려 할 때
                        String message = ExceptionHelper.getMessage(e);
                        AlertDialogHelper.showConfirmDialog(
                                activity,
                                null,
                                message,
                                false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface
                                                                dialog, int which) {
                                        dialog.dismiss();
                                        addPurchaseOnlyTracks();
                                    }
                                }
                        );
                        break;
                    }
                    case PLAYLIST_TITLE_MAX_LENGTH_EXCEED:
                    case PLAYLIST_DESCRIPTION_MAX_LENGTH_EXCEED: {
                        ToastHelper.show(e);
                        break;
                    }
                    default: {
                        PlaylistHelper.handleDefaultError(PlaylistWorkshopModelViewController.this.mFragment, e, null, null);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                final FragmentActivity activity = PlaylistWorkshopModelViewController.this.getActivity();

                AppHelper.setDataOnFragmentDataDescriptor(PlaylistWorkshopModelViewController.this.getActivity(),
                        R.id.fragment_datadescriptor_simple_boolean_result, false);

                String title = ResourceHelper.getString(R.string.alert_title_network_save_fail);
                String message = ResourceHelper.getString(R.string.alert_message_network_save_fail);
                AlertDialogHelper.showRetry(activity, new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public boolean onClickPositive() {
                        // The retry reuses the same playlistEnd and track list references, so the
                        // request content is rebuilt from their state at that moment.
                        modifyExistingPlaylist(editedResult, trackList);
                        return false;
                    }

                    @Override
                    public boolean onClickNegative() {

                        // 저장 실패시에 이전페이지로 전환한다.
                        AppHelper.popStack(
                            (Stackable.StackableAccessible) PlaylistWorkshopModelViewController.this.getActivity(),
                            false);
                        return false;
                    }
                }, R.string.retry, R.string.edit_cancel,
                title, message);
            }

            @Override
            public boolean isShowToastWhenFailed() {
                // The toast is disabled because onFailed shows its own retry dialog.
                return false;
            }
        });
    }

    /**
     * 수정된 플레이리스트를 반영한 최신 콘텐츠를 생성한다.
     */
    private Map<String, Object> buildEditContent(final PlaylistEnd playlistEnd, final List<Track> trackList) {
        // Returns null for a null playlist; otherwise it builds the map from the effective title
        // and description, the public flag, the id and the tracks.
        if (playlistEnd == null) {
            return null;
        }

        String title = playlistEnd.getEffectiveTitle();
        String description = playlistEnd.getEffectiveDescription();
        boolean publicPlaylist = playlistEnd.isPublic();
        return PlaylistHelper.generatePlaylistEditContent(
                playlistEnd.id, title, description, publicPlaylist, trackList);
    }

    /**
     * 플레이리스트를 신규로 생성한다.
     */
    private void createNewPlaylist(final PlaylistEnd playlistEnd, final List<Track> trackList) {
        // On success it pops one stack entry, or two when popTwice is set, reports success and, if
        // asked, opens the end page for the same playlistEnd object, since savePlaylist passes
        // that field. Every failure reports false to the caller. API errors also show a dialog, a
        // toast or the default handling by error type.
        if (playlistEnd == null) {
            return;
        }

        PlaylistHelper.createPlaylist(mFragment, playlistEnd, trackList,
                new PlaylistHelper.PlaylistModifiedResultListener(getActivity(), playlistEnd.getTitle(),
                        true, false, true) {

            @Override
            public void onSuccess(PlaylistModified result) {
                super.onSuccess(result);

                hideKeyboard();

                final FragmentActivity activity = PlaylistWorkshopModelViewController.this.getActivity();

                // 스택을 두개 제거하거나 한개 지워야 한다.
                int offset = parameter.popTwice ? 2 : 1;

                AppHelper.popStack(
                        (Stackable.StackableAccessible) activity,
                        offset);

                parameter.notifyResult(true, playlistEnd);

                if (parameter.showPlaylistEnd) {
                    PlaylistEndFragment.startFragment(activity, PlaylistWorkshopModelViewController.this.playlistEnd,
                            new AnalysisManager.ScreenName("v3_PlaylistEnd_MyPlaylistEnd"));
                }
            }

            @Override
            public void onApiFailed(Throwable e) {
                super.onApiFailed(e);

                ErrorType type = ExceptionHelper.getErrorType(e);
                final FragmentActivity activity = PlaylistWorkshopModelViewController.this.getActivity();
                switch (type) {
                    case CAN_NOT_ADD_TO_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK: // Public playlist 에 퍼처스 온리 트랙을 추가하려 할 때
                    case CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK: // Private playlist 에 미구매 트랙을 추가하려 할 때
                        AlertDialogHelper.showConfirmDialog(
                                activity,
                                null,
                                ExceptionHelper.getMessage(e),
                                false,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        addPurchaseOnlyTracks();
                                    }
                                }
                        );
                        break;

                    case PLAYLIST_TITLE_MAX_LENGTH_EXCEED: // 플레이리스트 제목의 최대 길이를 초과하는 경우
                    case PLAYLIST_DESCRIPTION_MAX_LENGTH_EXCEED: { // 플레이리스트 설명의 최대 길이를 초과하는 경우
                        ToastHelper.show(e);
                        break;
                    }
                    case PLAYLIST_MAX_COUNT_EXCEED: { // 최대 생성가능한 플레이리스트 갯수를 초과했을 경우
                        AlertDialogHelper.showConfirmDialog(activity, null, e, true);
                        break;
                    }
                    default:
                        PlaylistHelper.handleDefaultError(PlaylistWorkshopModelViewController.this.mFragment, e, null, null);
                }

                // Reached after every API error type, so the caller always hears of the failure.
                parameter.notifyResult(false, playlistEnd);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);

                parameter.notifyResult(false, playlistEnd);
            }

            @Override
            public boolean isShowToastWhenFailed() {
                return true;
            }
        });
    }

    /**
     * Ignores a bundle without a Parameter, which leaves parameter null. It works on a new
     * PlaylistEnd rather than on the passed one. A BGM playlist starts a new playlist that keeps
     * the BGM's type, description and tracks but no id or title. Any other playlist is edited with
     * its id, public flag, blocked flag and title. An optional starting track is appended after
     * the existing tracks.
     */
    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        Object paramObject = bundle.getSerializable("param.parameter");
        if (!(paramObject instanceof Parameter)) {
            return;
        }

        parameter = (Parameter) paramObject;

        this.playlistEnd = new PlaylistEnd();

        // 기존의 PlaylistEnd 객체가 없다면 신규이다.
        PlaylistEnd playlistEnd = parameter.playlistEnd;

        // 1.기존 playlist 가 있는경우
        if (playlistEnd != null) {

            if (playlistEnd.getType() == Playlist.Type.BGM_PLAYLIST) {
                this.editMode = false;
                this.playlistId = null;
                this.playlistEnd.blocked = false;
                this.playlistEnd.setType(playlistEnd.getType());
            } else {
                this.editMode = true;

                this.playlistEnd.id = playlistEnd.id;

                this.playlistEnd.setPublic(playlistEnd.isPublic());

                this.playlistEnd.blocked = playlistEnd.blocked;
                this.playlistId = playlistEnd.id;
                this.playlistEnd.setTitle(playlistEnd.getTitle());
            }

            this.playlistEnd.setDescription(playlistEnd.getDescription());


            // Wrap entries, and entries without a track, are skipped; the inner track is appended
            // to the mDataHolder list.
            for (WrapTrack trk : playlistEnd.trackList) {

                if (trk == null || trk.track == null) {
                    continue;
                }
                getTrackList().add(trk.track);
            }

        } else { // 2. 신규인경우.
            this.editMode = false;
            this.playlistEnd.blocked = false;
            this.playlistId = null;
        }


        // parameter 로부터 넘어온 트랙이 있다면 추가해 준다.
        Track trkObj = parameter.track;
        if (trkObj != null) {
            getTrackList().add(trkObj);
        }

        // editMode 면 기존 플레이리스트의 값을, 아니면 make public 여부로 공개 여부를 정한다.
        if (editMode) {
            editTitle = this.playlistEnd.getEffectiveTitle();
            editDescription = this.playlistEnd.getEffectiveDescription();
            publicFlag = this.playlistEnd.isPublic();
        } else {
            if (parameter.makePublic) {
                publicFlag = true;
            }
        }
    }

    /**
     * Returns the list held in mDataHolder, creating and storing an empty one on first use, so
     * every caller shares one list.
     */
    private List<Track> getTrackList() {
        List<Track> trackList = (List<Track>) mDataHolder.get();
        if (trackList != null) {
            return trackList;
        }
        trackList = new ArrayList<>();
        mDataHolder.set(trackList);
        return trackList;
    }

    private AnalysisManager.Event createEvent(String eventName) {
        return new AnalysisManager.Event(
                getScreenNameString(),
                eventName
        );
    }

    private void reportScreenName() {
        AnalysisManager.screenName(getScreenNameString());
    }

    @NonNull
    private String getScreenNameString() {
        // Falls back to an empty name when no screen name is set.
        return getScreenName() != null ? getScreenName().name : "";
    }

    private void logEvent(String name) {
        AnalysisManager.event(getScreenNameString(), name);
    }

    /**
     * Uses the same mapping as getHeaderViewAt: 0 is the form, 1 the top info bar and 2 the empty
     * view. Any other value gives null.
     */
    View getViewAt(int pageType) {
        switch (pageType) {
            case 0:
                return editDecorator;
            case 1:
                return infoBarTop;
            case 2:
                return emptyView;
            default:
                return null;
        }
    }
}
