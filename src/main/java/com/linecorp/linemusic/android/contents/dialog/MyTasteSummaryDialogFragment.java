/*
 * Shows a summary dialog built from an EventMessage. It has a genre on the left and an artist on
 * the right with titles, descriptions and thumbnails, a headline and sub headline from the message
 * texts, and up to two link buttons. The Builder hands the EventMessage to the fragment in
 * create(), and generateView reads it to fill the layout, hiding the parts the message does not
 * supply. Clicks go to clickController, which dismisses the dialog and, for a link button, opens
 * that button's linkUrl. The EventMessage is not saved with instance state.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.dialog.MyTasteSummaryDialogLayout;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.event.ButtonInfo;
import com.linecorp.linemusic.android.model.event.EventMessage;
import com.linecorp.linemusic.android.model.event.Extension;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyTasteSummaryDialogFragment extends AbstractDialogFragment {

	/**
	 * May be null. generateView then hides both link buttons and loads both thumbnails with a null
	 * URL.
	 */
	private EventMessage eventMessage;

	public static final class Builder extends AbstractDialogFragment.Builder<MyTasteSummaryDialogFragment> {

		EventMessage eventMessage;

		public Builder() {
			setCancelable(true, true);
			setStyle(1, R.style.MusicDialogTheme);
		}

		public Builder setEventMessage(EventMessage eventMessage) {
			this.eventMessage = eventMessage;
			return this;
		}

		@Override
		@NonNull
		public MyTasteSummaryDialogFragment create() {
			final MyTasteSummaryDialogFragment dialog = super.create();
			if (dialog == null) {
				return null;
			}
			dialog.eventMessage = eventMessage;
			return dialog;
		}

		@NonNull
		@Override
		protected MyTasteSummaryDialogFragment instantiate() {
			return new MyTasteSummaryDialogFragment();
		}
	}

	private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, BaseModel data, boolean isAbuse) {
			handleClick(view, viewId, position, (Null) data, isAbuse);
		}


		protected void handleClick(View view, int viewId, int position, Null data, boolean isAbuse) {
			switch (viewId) {
				case R.id.close_btn:
					dismiss();
					break;

				case R.id.summary_btn:
					dismiss();
					// buttons.get(0) is reached only through a visible summary button, and
					// generateView shows it only for a non-empty list. recommend_btn is likewise
					// shown only when the list has at least two entries.
					openUrl(eventMessage.buttons.get(0).linkUrl);
					break;

				case R.id.recommend_btn:
					dismiss();
					openUrl(eventMessage.buttons.get(1).linkUrl);
					break;
			}
		}

		private void openUrl(String url) {
			// A null or empty link leaves the dialog closed without navigating, since dismiss()
			// has already run.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			FragmentMoveHelper.move(
					MyTasteSummaryDialogFragment.this.getActivity(),
					Uri.parse(url));
		}
	};

	@Override
	public View generateView() {

		final String leftImageUrl;
		final String rightImageUrl;
		final MyTasteSummaryDialogLayout layout = new MyTasteSummaryDialogLayout(getContext());
		layout.setOnClickListener(clickController);

		if (eventMessage != null) {
			Extension extension = eventMessage.extension;
			if (extension != null) {
				// Both thumbnails are requested at the left thumb's layout-params width, so the
				// artist image uses the same pixel size as the genre image.
				int imagePxSize = ViewUtils.getLayoutParamsWidth(layout.mLeftThumbLayout);
				Genre genre = extension.genre;
				if (genre != null) {
					layout.mLeftTitle.setText(genre.name);
					layout.mLeftSubTitle.setText(genre.description);
					// Each image URL is non-null only when its genre or artist and that item's
					// image both exist; otherwise loadImage later receives null.
					leftImageUrl = genre.image != null ? genre.image.getObsUrl(imagePxSize) : null;
				} else {
					leftImageUrl = null;
				}
				Artist artist = extension.artist;
				if (artist != null) {
					layout.mRightTitle.setText(artist.name);
					layout.mRightSubTitle.setText(artist.description);
					rightImageUrl = artist.image != null ? artist.image.getObsUrl(imagePxSize) : null;
				} else {
					rightImageUrl = null;
				}
			} else {
				leftImageUrl = null;
				rightImageUrl = null;
			}

			ArrayList<ButtonInfo> buttons = eventMessage.buttons;
			if (buttons != null && !buttons.isEmpty()) {
				layout.mSummaryBtn.setText(buttons.get(0).buttonText);
				// With exactly one button, the summary button loses its bottom border and the
				// recommend button is removed. Example: buttons = [A] shows only A, with no
				// divider below it.
				if (buttons.size() >= 2) {
					layout.mRecommendBtn.setText(buttons.get(1).buttonText);
				} else {
					layout.mSummaryBtn.setBottomBorderColor(Color.TRANSPARENT);
					layout.mRecommendBtn.setVisibility(View.GONE);
				}
			} else {
				layout.mSummaryBtn.setVisibility(View.GONE);
				layout.mRecommendBtn.setVisibility(View.GONE);
			}

			EventMessage.Message message = eventMessage.message;
			if (message != null) {
				String[] args = message.args;
				if (args != null && args.length > 0) {
					int length = args.length;
					// Two or more args are shown apart from the headline: args[0] and args[1] fill
					// the user-name views, and every placeholder in the message is filled with an
					// empty string. With exactly one arg, it is formatted into the headline and
					// highlighted in color, and both user-name views are hidden.
					if (length > 1) {
						layout.mUserNameText.setText(args[0]);
						if (length > 1) {
							layout.mUserNameSubText.setText(args[1]);
						}
						// Same length as args, with every entry empty, so each argument
						// placeholder formats to nothing. Example: args {a, b} gives strings {"",
						// ""}.
						String[] strings = new String[length];
						for (int i = 0; i < length; i++) {
							strings[i] = "";
						}
						String msg = MessageUtils.format(message.message, strings);
						layout.mTitleText.setText(msg);
					} else {

						String msg = MessageUtils.format(message.message, args);
						Spannable spannable = TextDecoratorHelper.getHighlight(msg, Arrays.asList(args), ResourceHelper.getColor(R.color.v3_color47));
						layout.mTitleText.setText(spannable);
						layout.mUserNameText.setVisibility(View.GONE);
						layout.mUserNameSubText.setVisibility(View.GONE);
					}
				} else {
					// With no args, the raw message text is used as is, and the user-name views
					// are hidden.
					layout.mTitleText.setText(message.message);
					layout.mUserNameText.setVisibility(View.GONE);
					layout.mUserNameSubText.setVisibility(View.GONE);
				}
			}

			// The local variable is reused for the sub message; only its message text is shown,
			// and a null sub message leaves the sub headline untouched.
			message = eventMessage.subMessage;
			if (message != null) {
				layout.mSubTitleText.setText(message.message);
			}

		} else {
			leftImageUrl = null;
			rightImageUrl = null;
			layout.mSummaryBtn.setVisibility(View.GONE);
			layout.mRecommendBtn.setVisibility(View.GONE);
		}

		// Images load after all branches, so every path, including a null EventMessage, passes
		// either a URL or null. The right thumb is loaded with the artist image type.
		ImageHelper.loadImage(MyTasteSummaryDialogFragment.this, layout.mLeftThumb, leftImageUrl);
		ImageHelper.loadImage(MyTasteSummaryDialogFragment.this, layout.mRightThumb, rightImageUrl, ImageParam.Type.ARTIST);
		return layout;
	}

}
