/*
 * Presents a form for naming a new playlist or renaming an existing one, with a title field, a
 * description field and a public toggle, driven by a Parameter whose Mode chooses the behaviour.
 * The Parameter travels serialized in the fragment arguments from startFragment to restoreParam,
 * and onGenerateView and onViewCreated then fill the form from it. Text watchers keep the title
 * and description on one logical line and enable the toolbar done button only while the title has
 * text. Pressing done either sends the edited settings of the existing playlist or obtains a
 * generated playlist id and creates a playlist, with or without tracks held by the activity, after
 * which this screen is popped from the stack.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PlaylistHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.ArrayContainer;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistGenerateId;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.List;

public class PlaylistSettingFragment extends AbstractFragment {

	public static final String TAG = "PlaylistSettingFragment";

	/**
	 * Selects what the form does; every mode uses the same done label, and the three create modes
	 * share one title while RENAME has its own.
	 */
	public enum Mode {
		CREATE_WITHOUT_TRACK {
			@Override
			int getTitleResId() {
				return R.string.navi_create_playlist;
			}

			@Override
			int getRightTextResId() {
				return R.string.done;
			}
		},
		CREATE_WITHOUT_TRACK_PUBLIC {
			@Override
			int getTitleResId() {
				return R.string.navi_create_playlist;
			}

			@Override
			int getRightTextResId() {
				return R.string.done;
			}
		},
		CREATE_WITH_TRACK {
			@Override
			int getTitleResId() {
				return R.string.navi_create_playlist;
			}

			@Override
			int getRightTextResId() {
				return R.string.done;
			}
		},
		RENAME {
			@Override
			int getTitleResId() {
				return R.string.navi_playlist_rename;
			}

			@Override
			int getRightTextResId() {
				return R.string.done;
			}
		};

		/**
		 * True for the three create modes, which request a generated id in onStart and start with
		 * an empty form; false for RENAME.
		 */
		public static boolean isCreateMode(Mode mode) {
			return (mode == CREATE_WITHOUT_TRACK ||
			        mode == CREATE_WITHOUT_TRACK_PUBLIC ||
			        mode == CREATE_WITH_TRACK);
		}

		public static boolean isCreateModeWithTrack(Mode mode) {
			return (mode == CREATE_WITH_TRACK);
		}

		public static boolean isRenameMode(Mode mode) {
			return (mode == RENAME);
		}

		abstract int getTitleResId();

		abstract int getRightTextResId();
	}

	/**
	 * Launch arguments stored in the fragment Bundle under "playlistSettingParameter" and read
	 * field by field by the fragment. Only the three-argument constructor sets playlist, which
	 * RENAME needs for the prefill and for the settings request.
	 */
	public static final class Parameter implements Serializable {
		private static final long serialVersionUID = 554445547712938608L;

		Mode mode;
		Playlist playlist;
		Image image;

		public Parameter(Mode mode) {
			this(mode, null, null);
		}

		public Parameter(Mode mode, Image image) {
			this(mode, null, image);
		}

		public Parameter(Mode mode, Playlist playlist, Image image) {
			this.mode = mode;
			this.playlist = playlist;
			this.image = image;
		}
	}

	private GeneralToolbarLayout toolbar;

	EditText titleEdit;
	EditText descriptionEdit;
	private ImageView publicButton;

	/**
	 * Null when the arguments held no Parameter; onStart then closes the screen and onGenerateView
	 * builds no view.
	 */
	private Parameter parameter;
	/**
	 * Set during a done click to the playlist being created or renamed, and left null when the
	 * title was empty so no request was made.
	 */
	private Playlist playlist = null;
	/**
	 * Written by the requestGeneratedId callbacks: a one-element array holding the id on success,
	 * null after any failure.
	 */
	String[] generatedPlaylistIds;

	private final BackKeyListener.BackKeyDispatch backKeyDispatch = new BackKeyListener.BackKeyDispatch() {

		@Override
		public boolean isSupportBackKey() {	return true; }

		@Nullable
		@Override
		public BackKeyListener getBackKeyListener() {
			return backKeyListener;
		}
	};

	/**
	 * Records the close action for analytics and returns false.
	 */
	private BackKeyListener backKeyListener = new BackKeyListener() {

		@Override
		public boolean OnBackKeyEvent() {
			trackAction("v3_Close");
			return false;
		}
	};

	/**
	 * Both watchers share EditTextWatcher and differ only in which field they rewrite when
	 * whitespace-only input is cleared.
	 */
	private final TextWatcher titleWatcher = new EditTextWatcher() {
		@Override
		EditText getEditText() {
			return titleEdit;
		}
	};

	private final TextWatcher descriptionWatcher = new EditTextWatcher() {

		@Override
		EditText getEditText() {
			return descriptionEdit;
		}
	};

	private BasicClickEventController.SimpleBasicClickEventController<Null> clickListener =
	        new BasicClickEventController.SimpleBasicClickEventController<Null>() {
		        @Override
		        protected void onOtherwiseClick(View view, int id, int position, Null model,
		                boolean isAbuse) {
			        handleClick(view, id, position, model, isAbuse);
		        }

		        // Calls the base handler first so its default handling still runs, then reacts to
		        // the toolbar done button and the public toggle.
		        protected void handleClick(View view, int id, int position, Null model, boolean isAbuse) {

			        super.onOtherwiseClick(view, id, position, model, isAbuse);

			        switch (id) {
				        case R.id.toolbar_right_text_btn:
					        trackAction("v3_Done");
					        onDoneClick();
					        break;
				        case R.id.public_btn:
					        togglePublic();
					        updateDoneButton();
					        break;
			        }
		        }

		        // Hides both keyboards, then resets playlist so the check below reflects only this
		        // click: renamePlaylist and createNewPlaylist set it synchronously when the title
		        // is non-empty, before any server reply.
		        private void onDoneClick() {
			        hideKeyboards();

			        if (parameter != null) {
				        playlist = null;

				        if ( Mode.isRenameMode(parameter.mode) ) {
					        renamePlaylist();
				        } else {
					        createNewPlaylist();
				        }

				        // The snackbar appears as soon as the create request has been started in
				        // the track-append mode; it does not wait for the server result.
				        if ( Mode.isCreateModeWithTrack(parameter.mode) && playlist != null ) {
					        String playlistTitle = playlist.getTitle();
					        String msg = MessageUtils.format(ResourceHelper.getString(R.string.toast_playlist_add_track_success), playlistTitle);
					        SnackBarHelper.show(getActivity(), msg);
				        }
			        }
		        }
	        };

	/**
	 * Pushes the screen only when the activity implements Stackable.StackableAccessible; otherwise
	 * the call does nothing. The GA screen name is stored only when non-empty, so an empty name
	 * and null look the same to the fragment.
	 */
	public static void startFragment(FragmentActivity activity, Parameter param, String gaScreenName) {

		if (activity instanceof Stackable.StackableAccessible) {
			Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

			Bundle args = new Bundle();
			args.putSerializable("playlistSettingParameter", param);
			if (!TextUtils.isEmpty(gaScreenName)) {
				args.putString("gaScreenName", gaScreenName);
			}

			AppHelper.pushStack(stackableAccessible, TAG, PlaylistSettingFragment.class, args, null);
		}
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A missing Parameter leaves nothing to edit, so the screen pops itself at once.
		if (parameter == null) {
			closeFragment();
			return;
		}

		// Create modes request a generated id as soon as the screen starts; rename works on the
		// existing playlist and needs none.
		if (Mode.isCreateMode(parameter.mode)) {
			requestGeneratedId();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void restoreParam(@NonNull Bundle args) {
		// A missing value or one that is not a Parameter leaves parameter null, which onStart
		// handles by closing.
		Object obj = args.getSerializable("playlistSettingParameter");
		if (obj instanceof Parameter) {
			this.parameter = (Parameter) obj;
		}
	}

	@Nullable
	@Override
	protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a Parameter no view is built; onStart closes the fragment.
		if (parameter == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.v3_playlist_setting_layout, container, false);

		toolbar = (GeneralToolbarLayout) rootView.findViewById(R.id.toolbar);
		toolbar.setType(Toolbar.Type.NONE_TITLE_TEXT);

		titleEdit = (EditText) rootView.findViewById(R.id.title_edit);
		titleEdit.addTextChangedListener(titleWatcher);
		// Turning off horizontal scrolling with no line limit makes long text wrap onto several
		// display lines, while afterTextChanged still removes typed line breaks.
		titleEdit.setHorizontallyScrolling(false);
		titleEdit.setMaxLines(Integer.MAX_VALUE);

		descriptionEdit = (EditText) rootView.findViewById(R.id.description_edit);
		descriptionEdit.addTextChangedListener(descriptionWatcher);
		descriptionEdit.setHorizontallyScrolling(false);
		descriptionEdit.setMaxLines(Integer.MAX_VALUE);

		publicButton = (ImageView) rootView.findViewById(R.id.public_btn);
		publicButton.setOnClickListener(clickListener);

		if (Mode.isCreateMode(parameter.mode)) {
			// In create modes the keyboard offers Next, and the public toggle starts selected only
			// for CREATE_WITHOUT_TRACK_PUBLIC.
			titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			setPublicSelected(parameter.mode == Mode.CREATE_WITHOUT_TRACK_PUBLIC);
		} else if (Mode.isRenameMode(parameter.mode)) {
			// Rename offers Done on the keyboard and prefills both fields from the playlist with
			// the cursor at the end; a blocked playlist always starts non-public, since
			// setPublicSelected would refuse to select it.
			titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

			Playlist pl = parameter.playlist;
			if (pl != null) {
				String title = pl.getEffectiveTitle();
				titleEdit.setText(title);
				titleEdit.setSelection(title.length());

				String description = pl.getEffectiveDescription();
				if (description != null) {
					descriptionEdit.setText(description);
					descriptionEdit.setSelection(description.length());
				}

				setPublicSelected(pl.isPublic() && !pl.blocked);
			}
		} else {
			// Reached only when mode is null, since every Mode value is either a create mode or
			// RENAME.
			return null;
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sets the initial done state; later prefills also update it through the title watcher,
		// which calls updateDoneButton after every change.
		updateDoneButton();

		if (parameter != null) {
			// The toolbar shows the mode's title and done label, and the shared click listener
			// receives its button clicks.
			ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(parameter.mode.getTitleResId()));
			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(parameter.mode.getRightTextResId()));

			toolbar.applyOnClickListener(clickListener);
			toolbar.setOverlapped(true);

			if (Mode.isCreateMode(parameter.mode)) {
				titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			} else if (Mode.isRenameMode(parameter.mode)) {
				titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

				Playlist pl = parameter.playlist;
				if (pl != null) {
					String title = pl.getEffectiveTitle();
					titleEdit.setText(title);
					titleEdit.setSelection(title.length());

					String description = pl.getEffectiveDescription();
					if (description != null) {
						descriptionEdit.setText(description);
						descriptionEdit.setSelection(description.length());
					}

					setPublicSelected(pl.isPublic() && !pl.blocked);
				}
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks AppHelper to hide the Gnb tab once the activity exists.
		AppHelper.hideGnbTab(getActivity());
	}

	/**
	 * Skips the request when generatedPlaylistIds already holds two entries. On success the
	 * response id is stored as a one-element array; an API or other failure resets the array to
	 * null, and no toast is shown because isShowToastWhenFailed returns false.
	 */
	private void requestGeneratedId() {
		if (generatedPlaylistIds != null && generatedPlaylistIds.length == 2) {
			return;
		}

		PlaylistHelper.OnResult receiver = new PlaylistHelper.OnResult() {
			@Override
			public void onSuccess(Object userData) {
				PlaylistGenerateId pgi = (PlaylistGenerateId) userData;
				saveGeneratedId(pgi);
			}

			public void saveGeneratedId(PlaylistGenerateId pgi) {
				generatedPlaylistIds = new String[] { pgi.playlistId };
			}

			@Override
			public void onApiFailed(Throwable ex) {
				clearGeneratedId();
			}

			@Override
			public void onFailed(Throwable tr) {
				clearGeneratedId();
			}

			@Override
			public boolean isShowToastWhenFailed() {
				return false;
			}

			private void clearGeneratedId() {
				generatedPlaylistIds = null;
			}
		};

		PlaylistHelper.getGeneratedId(this, false, receiver);
	}

	/**
	 * Builds the new playlist from the trimmed title, trimmed description and toggle state; a
	 * title that trims to empty sends nothing and leaves the playlist field null. With two stored
	 * ids the first becomes the playlist id and it is submitted at once; otherwise a fresh id is
	 * requested and submission waits for that reply.
	 */
	private void createNewPlaylist() {
		if (parameter == null) {
			return;
		}

		String title = MessageUtils.trim(readText(titleEdit, true));
		if (!TextUtils.isEmpty(title)) {
			final Playlist newPlaylist = new Playlist();
			newPlaylist.setTitle(title);
			newPlaylist.setDescription(readText(descriptionEdit, true));
			newPlaylist.setPublic(publicButton.isSelected());
			playlist = newPlaylist;

			if (generatedPlaylistIds != null && generatedPlaylistIds.length == 2) {
				newPlaylist.id = generatedPlaylistIds[0];
				submitPlaylist(newPlaylist);

			} else {
				// On failure the playlist is not submitted and the screen stays open; the only
				// feedback is the helper's toast, since isShowToastWhenFailed is true.
				PlaylistHelper.OnResult receiver = new PlaylistHelper.OnResult() {

					@Override
					public void onSuccess(Object userData) {
						PlaylistGenerateId pgi = (PlaylistGenerateId) userData;
						setPlaylistId(pgi);
					}

					public void setPlaylistId(PlaylistGenerateId pgi) {
						newPlaylist.id = pgi.playlistId;
						submitPlaylist(newPlaylist);
					}

					@Override
					public void onApiFailed(Throwable ex) {
					}

					@Override
					public void onFailed(Throwable tr) {
					}

					@Override
					public boolean isShowToastWhenFailed() {
						return true;
					}
				};

				PlaylistHelper.getGeneratedId(this, true, receiver);
			}
		}
	}

	/**
	 * Create modes go to the matching request; RENAME does nothing here, as renamePlaylist sends
	 * its own request.
	 */
	private void submitPlaylist(Playlist playlist) {

		Mode mode = parameter.mode;

		if (mode == Mode.CREATE_WITHOUT_TRACK || mode == Mode.CREATE_WITHOUT_TRACK_PUBLIC) {
			createPlaylistWithoutTrack(playlist);
		} else if (mode == Mode.CREATE_WITH_TRACK){
			createPlaylistWithTrack(playlist);
		}
	}

	/**
	 * On success pops this screen and opens PlaylistEditorPagerFragment in CREATE mode for the
	 * same Playlist object, which carries the generated id. Only PLAYLIST_MAX_COUNT_EXCEED gets a
	 * confirm dialog; other errors are left to the helper's toast.
	 */
	private void createPlaylistWithoutTrack(final Playlist playlist) {
		PlaylistHelper.OnResult receiver = new PlaylistHelper.OnResult() {
			@Override
			public void onSuccess(Object userData) {
				PlaylistModified modified = (PlaylistModified) userData;
				onCreated(modified);
			}

			public void onCreated(PlaylistModified modified) {
				closeFragment();

				FragmentActivity activity = getActivity();

				com.linecorp.linemusic.android.contents.playlist.PlaylistEditorPagerFragment.Parameter parameter = new PlaylistEditorPagerFragment.Parameter(playlist);
				String gaScreenName = extractGAScreenName();

				PlaylistEditorPagerFragment.startFragment(
						activity,
						PlaylistEditorPagerFragment.LaunchMode.CREATE,
						parameter,
						gaScreenName);
			}

			@Override
			public void onApiFailed(Throwable ex) {
				ErrorType errorType = ExceptionHelper.getErrorType(ex);

				switch(errorType) {
					case PLAYLIST_MAX_COUNT_EXCEED:
						AlertDialogHelper.showConfirmDialog (getActivity(), null, ex, true);
						break;
				}
			}

			@Override
			public void onFailed(Throwable tr) {

			}

			@Override
			public boolean isShowToastWhenFailed() {
				return true;
			}
		};

		PlaylistHelper.createPlaylist(this, playlist, null, receiver);
	}

	/**
	 * The tracks to add come from the activity's data descriptor; when ModelHelper yields no list,
	 * no request is made and the screen stays open.
	 */
	private void createPlaylistWithTrack(Playlist playlist) {
		FragmentActivity activity = getActivity();
		ArrayContainer<? extends Serializable> dataList = AppHelper.getDataOnFragmentDataDescriptor(activity, R.id.fragment_datadescriptor_arraycontainer_selectableitem_appendtrack, ArrayContainer.class);
		List<Track> trackList = ModelHelper.getTrackList(dataList);
		if (trackList == null) {
			return;
		}

		PlaylistHelper.OnResult receiver = new PlaylistHelper.PlaylistModifiedResultListener(activity, playlist.getTitle(), playlist.isPublic(), 2) {

			@Override
			public void onSuccess(PlaylistModified modified) {
				super.onSuccess(modified);

				// 팝업을 한 단계 더 걷어 내야 한다.
				FragmentActivity activity = PlaylistSettingFragment.this.getActivity();
				Stackable.StackableAccessible stackableInterface = (Stackable.StackableAccessible) activity;
				// With four stacked fragments the value is 4 - 1 - 1 = 2, and the runnable
				// dispatched for that position pops one more entry once it runs; this screen is
				// then popped directly below.
				int tryPopStackCount = AppHelper.getStackCount(stackableInterface) - 1 - 1;
				AppHelper.requestDispatchRunnable(activity, tryPopStackCount, new FragmentDispatcherRunnable() {

					@Override
					public void onExecute(@NonNull Fragment fragment) {
						// The fragment's activity is cast to Stackable.StackableAccessible, so it
						// must implement that interface.
						if (fragment != null) {
							AppHelper.popStack((Stackable.StackableAccessible) fragment.getActivity(), false);
						}
					}
				});

				hideKeyboards();
				AppHelper.popStack(((Stackable.StackableAccessible) PlaylistSettingFragment.this.getActivity()), false);
			}

			@Override
			public void onApiFailed(Throwable ex) {
				// Runs the listener's own failure handling first, then adds the confirm dialog for
				// the playlist limit.
				super.onApiFailed(ex);

				ErrorType errorType = ExceptionHelper.getErrorType(ex);

				switch(errorType) {
					case PLAYLIST_MAX_COUNT_EXCEED:
						AlertDialogHelper.showConfirmDialog (PlaylistSettingFragment.this.getActivity(), null, ex, true);
						break;
				}
			}

			@Override
			public boolean isShowToastWhenFailed() {
				return true;
			}
		};

		PlaylistHelper.createPlaylist(this, playlist, trackList, receiver);
	}

	/**
	 * Uses the trimmed title; an empty one sends nothing. The fields are written into
	 * parameter.playlist before the request, so that object holds the edited values even if the
	 * request fails. On success the screen closes; failures get only the helper's toast.
	 */
	private void renamePlaylist() {
		if (parameter == null) {
			return;
		}

		String title = readText(titleEdit, true);
		if (!TextUtils.isEmpty(title)) {
			playlist = parameter.playlist;
			parameter.playlist.setTitle(title);
			parameter.playlist.setDescription(readText(descriptionEdit, true));
			parameter.playlist.setPublic(publicButton.isSelected());

			PlaylistHelper.OnResult receiver = new PlaylistHelper.OnResult() {
				@Override
				public void onSuccess(Object userData) {
					PlaylistModified modified = (PlaylistModified) userData;
					onRenamed(modified);
				}

				public void onRenamed(PlaylistModified modified) {
					closeFragment();
				}

				@Override
				public void onApiFailed(Throwable ex) {

				}

				@Override
				public void onFailed(Throwable tr) {

				}

				@Override
				public boolean isShowToastWhenFailed() {
					return true;
				}
			};

			PlaylistHelper.modifyPlaylistSettings(this, parameter.playlist, receiver);
		}
	}

	/**
	 * Requires the host activity to implement Stackable.StackableAccessible, the only kind
	 * startFragment pushes onto; the cast throws otherwise.
	 */
	private void closeFragment() {
		hideKeyboards();

		AppHelper.popStack(((Stackable.StackableAccessible) getActivity()), false);
	}

	/**
	 * Both fields are handled because the keyboard may belong to either one.
	 */
	private void hideKeyboards() {
		FragmentActivity activity = getActivity();
		InputMethodManagerHelper.hideKeyboard(activity, titleEdit);
		InputMethodManagerHelper.hideKeyboard(activity, descriptionEdit);
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener() {
		return backKeyDispatch;
	}

	/**
	 * The analytics action is chosen from the state before the flip, so a selected button sends
	 * "v3_SetPrivate".
	 */
	private void togglePublic() {
		boolean selected = publicButton.isSelected();
		trackAction(selected ? "v3_SetPrivate" : "v3_SetPublic");
		setPublicSelected(!selected);
	}

	/**
	 * Selecting public on a blocked playlist shows an alert and leaves the button unchanged;
	 * clearing the selection is always allowed, and without a playlist in the Parameter nothing
	 * blocks selection.
	 */
	private void setPublicSelected(boolean selected) {
		if (parameter != null) {
			Playlist pl = parameter.playlist;
			if (pl != null && selected && pl.blocked) {
				String message = ResourceHelper.getString(R.string.alert_message_public_hidden);
				AlertDialogHelper.showConfirmDialog(getActivity(), null, message, true);
				return;
			}
		}

		publicButton.setSelected(selected);
	}

	/**
	 * Reads the title untrimmed; since the watcher clears whitespace-only input, the done button
	 * is enabled only while the title has text that does not trim to empty.
	 */
	private void updateDoneButton() {
		String title = readText(titleEdit, false);

		if (title != null && !TextUtils.isEmpty(title)) {
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, true);
		} else {
			ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, false);
		}
	}

	/**
	 * Returns null for a null field or null Editable, otherwise the text, passed through
	 * MessageUtils.trim when trim is true.
	 */
	private String readText(EditText editText, boolean trim) {

		String text = null;
		if (editText != null) {
			Editable editable = editText.getText();
			if (editable != null) {
				text = trim ? MessageUtils.trim(editable.toString()) : editable.toString();
			}
		}

		return text;
	}

	/**
	 * Shared watcher for both fields; getEditText gives the field to rewrite when input is
	 * cleared.
	 */
	abstract class EditTextWatcher implements TextWatcher {

		abstract EditText getEditText();

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clears whitespace-only input: " " is non-empty but trims to "", so the field is set
			// to "". That setText fires this method again with "", where both checks agree and
			// nothing more happens; text such as " a" is left as typed.
			String text = MessageUtils.trim(s.toString());
			boolean isEmpty = TextUtils.isEmpty(text);

			if (TextUtils.isEmpty(s) != isEmpty) {
				getEditText().setText(text);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// strip line breaks so the text stays on a single logical line
			String text = s == null ? "" : s.toString();
			// The number of CR and LF characters is d = text.length() - singleLine.length(). When d is
			// positive, the whole editable is replaced with singleLine, which removes every line break
			// wherever it was typed. Example: "ab\nc" has length 4 and singleLine is "abc" with length 3,
			// so the text becomes "abc".
			String singleLine = text.replace("\n", "").replace("\r", "");
			if (!text.equals(singleLine)) {
				int textLength = text.length();
				int singleLineLength = singleLine.length();
				int d = textLength - singleLineLength;
				if (d > 0) {
					s.replace(0, textLength, singleLine);
				}
			}

			// Runs on every change, including the pass triggered by the replace above, so the done
			// state follows the final text.
			updateDoneButton();
		}
	}

	/**
	 * Maps every create mode to "v3_NewPlaylistLayer" and RENAME to "v3_RenamePlaylistLayer";
	 * returns null when there is no Parameter.
	 */
	public String getGAScreenName(@Nullable String prevScreenName) {

		String screenName = null;
		if (parameter != null) {
			switch (parameter.mode) {
			case CREATE_WITHOUT_TRACK:
			case CREATE_WITHOUT_TRACK_PUBLIC:
			case CREATE_WITH_TRACK:
				screenName = "v3_NewPlaylistLayer";
				break;

			case RENAME:
				screenName = "v3_RenamePlaylistLayer";
				break;
			}
		}

		return screenName;
	}

	/**
	 * Needs a non-null parameter, as it reads its mode; sends the layer name first, the action
	 * second and the extracted screen name third.
	 */
	private void trackAction(String action) {
		GAManager.GA.send(Mode.isRenameMode(parameter.mode) ? "v3_RenamePlaylistLayer" : "v3_NewPlaylistLayer",
		                  action,
		                  extractGAScreenName());
	}
}
