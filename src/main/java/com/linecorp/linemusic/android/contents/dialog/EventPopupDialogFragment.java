/*
 * Shows an event popup dialog built from an EventMessage. The Builder copies the message's title,
 * formatted messages, buttons and popup image into a serializable EventPopupParams, and create()
 * hands that object to the fragment. generateView() picks a layout mode from whether buttons and a
 * popup image exist, fills in the texts, starts the image load and binds each button to a link
 * kept in buttonLinks by view id. The shared clickListener dismisses the dialog and opens the
 * stored link, while the loaded flag and progressBar tie the asynchronous image load to onStart
 * and onDismiss. The params survive recreation through the saved instance state.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.app.OnProduce;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.dialog.EventPopupDialogLayout;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.event.ButtonInfo;
import com.linecorp.linemusic.android.model.event.EventMessage;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 이벤트 팝업 다이얼로그
 */

public class EventPopupDialogFragment extends AbstractDialogFragment {
    /**
     * View ids that bindButtons fills in order; the array's length caps how many buttons are
     * shown, so at most two entries of the button list are used.
     */
    private int[] buttonIds = {R.id.eventpopup_button, R.id.eventpopup_button2};

    public static final int EVENT_POPUP_BUTTON_NUMBER_FOR_IMAGE_LINK = 1;

    /**
     * Taken from the layout only for image popups and stays null otherwise, which is why
     * showProgress and hideProgress check it first.
     */
    private ProgressBar progressBar;
    /**
     * Maps a clicked view's id to the URL that clickListener should open; cleared on every
     * generateView so links from an earlier view don't linger.
     */
    private Map<Integer, String> buttonLinks = new HashMap<>();

    /**
     * Set once the popup image has loaded; onStart reads it to decide whether the progress bar
     * still needs showing.
     */
    private boolean loaded = false;
    private boolean hasPopupImage = false;
    private EventPopupParams params;

    /**
     * Everything the view needs, kept Serializable so onSaveInstanceState can store it and
     * onCreate can restore it when the fragment is recreated without going through the Builder.
     */
    private static final class EventPopupParams implements Serializable {
        private static final long serialVersionUID = -6110019646092866816L;

        EventMessage.EventDialogImageType imageType;
        String title;
        String message;
        String[] messageArgs;
        String subMessage;
        String[] subMessageArgs;
        EventMessage eventMessage;
        Image popupImage;
        ArrayList<ButtonInfo> buttons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the params saved under "dialogparameter"; a stored object that isn't an
        // EventPopupParams is ignored and the current params are kept.
        if (savedInstanceState != null) {
            Serializable cs = savedInstanceState.getSerializable("dialogparameter");
            if (cs instanceof EventPopupParams) {
                params = (EventPopupParams) cs;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("dialogparameter", params);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View generateView() {
        final EventPopupParams params = this.params;
        // With no params from the Builder and none restored, no view is built.
        if (params == null) {
            return null;
        }

        FragmentActivity activity = getActivity();
        ArrayList<ButtonInfo> buttons = params.buttons;

        boolean hasButtons = buttons != null && params.buttons.size() > 0; // 버튼이 존재한다.
        hasPopupImage = params.popupImage != null; // 이미지가 포함된 레이아웃일 가능성 높음
        EventPopupDialogLayout.Mode mode = EventPopupDialogLayout.Mode.NORMAL;

        // Mode follows two flags: buttons plus an image give CUSTOM, buttons alone give BUTTON,
        // and no buttons keep NORMAL whether or not there is an image.
        if (hasButtons) {
            if (hasPopupImage) {
                mode = EventPopupDialogLayout.Mode.CUSTOM;
            } else {
                mode = EventPopupDialogLayout.Mode.BUTTON;
            }
        }
        final EventPopupDialogLayout layout = new EventPopupDialogLayout(activity, mode);
        layout.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null image type shows neither a popup image nor an icon, even when a popup image is
        // present.
        if (params.imageType != null) {

            // 이미지가 있어야 하고 이미지가 있는 타입의 팝업
            if (hasPopupImage) {
                progressBar = layout.progressBar;

                View imageLayout = layout.findViewById(R.id.image_layout);
                int currentWidth = DisplayUtils.getCurrentWidth();
                // Image width is the screen width minus a side margin on each side, and the height
                // comes from dividing by the fixed ratio: a width of 830 gives 830 / 0.8313253 ≈
                // 998.4, truncated to 998. The whole layout is then that height plus one button
                // row.
                int width = currentWidth - (ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin) * 2);
                int imageHeight = (int) (width / 0.8313253F); // 이미지 가로세로 비율
                int buttonHeight = ResourceHelper.getDimen(R.dimen.v3_dialog_button_height);

                ViewUtils.setSize(imageLayout, width, imageHeight);
                ViewUtils.setSize(layout, width, imageHeight + buttonHeight);
                layout.requestLayout();

                // Retry path after a failed load: hides the retry button, brings the progress bar
                // back and starts the same load again.
                layout.emptyReloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layout.emptyReloadBtn.setVisibility(View.GONE);
                        showProgress();
                        loadPopupImage(params, layout);
                    }
                });
                loadPopupImage(params, layout);
            }
            // 아이콘일 경우 그냥 추가
            else {
                EventMessage.EventDialogImageType imageType = params.imageType;
                // Icon-only popup: UNKNOWN hides the icon, and any other type shows its own icon
                // resource.
                if (imageType == EventMessage.EventDialogImageType.UNKNOWN) {
                    layout.icon.setVisibility(View.GONE);
                } else {
                    layout.icon.setImageResource(imageType.iconResId);
                    layout.icon.setVisibility(View.VISIBLE);
                }
            }
        }

        if (layout.title != null && !TextUtils.isEmpty(params.title)) {
            String eventTitle = params.title;
            layout.title.setText(eventTitle);
        }
        // Message and sub message are formatted with their args; only the sub message is parsed as
        // HTML, so the <b> tags the Builder wrapped around its args render as bold.
        if (layout.message != null && !TextUtils.isEmpty(params.message)) {
            String msg = MessageUtils.format(params.message, (Object[]) params.messageArgs);
            layout.message.setText(msg);
        }
        if (layout.description != null && !TextUtils.isEmpty(params.subMessage)) {
            String description = MessageUtils.format(params.subMessage, (Object[]) params.subMessageArgs);
            layout.description.setText(Html.fromHtml(description));
        }

        buttonLinks.clear();
        if (hasButtons) {
            // Passing true lets a single button's link also be attached to the image area.
            bindButtons(layout, hasPopupImage && params.imageType != null);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 이미지가 아직 로드되지 않았으면 progress bar 를 보여준다.
        if (hasPopupImage && !loaded) {
            showProgress();
        }
    }


    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hiding the bar on dismiss keeps it from staying visible for a load that has not finished
        // yet.
        hideProgress();
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the button list from params.eventMessage and binds at most ids.length entries; each
     * bound button gets its text, link, text color and a pressed-state background.
     */
    private void bindButtons(final EventPopupDialogLayout layout, final boolean imageLink) {
        int[] ids = buttonIds;
        EventMessage eventMessage = params.eventMessage;
        if (ids == null || eventMessage == null || eventMessage.buttons == null) {
            return;
        }
        ArrayList<ButtonInfo> buttons = eventMessage.buttons;
        // With three buttons in the message and two ids, buttonCount is 2 and the third is
        // ignored; a missing view or null ButtonInfo skips that slot without stopping the loop.
        int buttonCount = Math.min(ids.length, buttons.size());
        for (int i = 0; i < buttonCount; i++) {
            TextViewEx button = (TextViewEx) layout.findViewById(ids[i]);
            ButtonInfo info = buttons.get(i);
            if (button == null || info == null) {
                continue;
            }
            // 이미지만 있을 경우 이미지에 링크 적용
            if (imageLink && buttonCount == 1 && !buttonLinks.containsKey(R.id.image_layout))
            {
                // For an image popup with exactly one button, the image area also opens that
                // button's link, keyed by its own id; the containsKey check registers it only
                // once.
                View imageLayout = layout.findViewById(R.id.image_layout);
                buttonLinks.put(imageLayout.getId(), info.linkUrl);
                imageLayout.setOnClickListener(clickListener);
            }

            buttonLinks.put(ids[i], info.linkUrl);
            button.setText(info.buttonText);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(clickListener);

            int normal = parseColor(info.buttonColor);
            int pressed = parseColor(info.buttonPressedColor);
            int txtColor = parseColor(info.buttonTextColor);
            button.setTextColor(txtColor);

            // Pressed state must be added first: StateListDrawable picks the first matching state
            // set, and the empty set matches every state, so adding it first would hide the
            // pressed color.
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(pressed));
            selector.addState(new int[0], new ColorDrawable(normal));
            ViewUtils.setBackground(button, selector);

            // Every button except the last gets a right border in its divider color, so a border
            // appears only between two shown buttons.
            if (buttonCount > 1 && i != buttonCount - 1) {
                int divider = parseColor(info.buttonDividerColor);
                button.setRightBorderColor(divider);
            }
        }
    }

    /**
     * Color codes come without the leading "#": "ff0000" becomes "#ff0000". Color.parseColor
     * throws IllegalArgumentException for a code it can't read.
     */
    private int parseColor(String code) {
        return Color.parseColor("#" + code);
    }

    /**
     * Shows the empty placeholder and hides retry, then loads into layout.icon from
     * data.eventMessage.popupImage at the EVENT_POPUP size. Success hides the placeholder and
     * progress and sets loaded; failure hides progress and shows the retry button.
     */
    private void loadPopupImage(final EventPopupParams data, EventPopupDialogLayout layout) {
        layout.emptyLayout.setVisibility(View.VISIBLE);
        layout.emptyReloadBtn.setVisibility(View.GONE);
        final EventPopupDialogLayout finalLayout = layout;

        // 이미지 있음
        String subImageUrl = data.eventMessage.popupImage.getObsUrl(ImageUrlBuilder.Type.EVENT_POPUP, -1);
        ImageHelper.loadImage(this, layout.icon, subImageUrl, new OnProduce<Drawable>() {
            @Override
            public void onTry() {

            }

            @Override
            public void onFail(@NonNull Throwable exception) {
                hideProgress();
                finalLayout.emptyLayout.setVisibility(View.VISIBLE);
                finalLayout.emptyReloadBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(@Nullable Drawable image) {
                onLoaded(image);
            }

            public void onLoaded(@Nullable Drawable image) {
                hideProgress();
                finalLayout.emptyLayout.setVisibility(View.GONE);
                finalLayout.emptyReloadBtn.setVisibility(View.GONE);
                loaded = true;
            }
            @Override
            public void onFinally() {

            }
        });
    }

    /**
     * Shared by the buttons and the image area: dismisses first, then opens the link stored for
     * the clicked view's id; an empty or missing link only dismisses.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            dismiss();

            String link = buttonLinks.get(view.getId());
            if (!TextUtils.isEmpty(link)) {
                Uri uri = Uri.parse(link);
                FragmentMoveHelper.move(getActivity(), uri);
            }
        }
    };

    /**
     * Builder
     */
    public static final class Builder extends AbstractDialogFragment.Builder<EventPopupDialogFragment> {
        /**
         * Filled by setEventMessage and handed to the fragment as the same object in create().
         */
        final EventPopupParams params;

        public Builder(FragmentActivity activity) {
            super(activity);
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);

            params = new EventPopupParams();
        }

        public Builder setEventMessage(EventMessage eventMessage) {
            // A null message leaves params empty, so generateView builds the NORMAL layout with no
            // texts, icon or buttons.
            if (eventMessage == null) {
                return this;
            }
            params.eventMessage = eventMessage;

            params.imageType = EventMessage.EventDialogImageType.typeOf(eventMessage.dialogImageType);
            params.title = eventMessage.title;

            EventMessage.Message message = eventMessage.message;
            if (message != null) {
                params.message = message.message;
                params.messageArgs = message.args;
            }
            EventMessage.Message subMessage = eventMessage.subMessage;
            if (subMessage != null) {
                params.subMessage = subMessage.message;
                params.subMessageArgs = subMessage.args;
                // common_1_1[, common_2_1] -> <b>common_1_1</b>[, <b>common_2_1</b>]
                String[] arr = params.subMessageArgs;
                // The wrapping rewrites the args array in place, which is the same array the
                // EventMessage's subMessage holds; a null array is left alone and the
                // StringBuilder is reused for each entry.
                if (arr != null) {
                    int length = arr.length;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < length; i++) {
                        String txt = arr[i];
                        sb.setLength(0);
                        sb.append("<b>").append(txt).append("</b>");
                        arr[i] = sb.toString();
                    }
                }
            }
            params.buttons = eventMessage.buttons;

            params.popupImage = eventMessage.popupImage;
            return this;
        }

        @NonNull
        @Override
        protected EventPopupDialogFragment instantiate() {
            return new EventPopupDialogFragment();
        }

        @NonNull
        @Override
        public EventPopupDialogFragment create() {
            EventPopupDialogFragment fragment = super.create();
            if (fragment == null) {
                return null;
            }
            // A null fragment from the base builder is returned as is; otherwise the Builder's
            // params object itself is attached.
            fragment.params = params;
            return fragment;
        }
    }
}
