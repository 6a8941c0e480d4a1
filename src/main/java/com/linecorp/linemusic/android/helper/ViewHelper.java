/*
 * Binds model data onto Android views as styled text and badges. decorateTitleAndPurchaseInfo
 * delegates to decoratePurchaseInfoBadge, which reads the flags and resource ids of a
 * PurchaseInfoType constant. From them it picks a purchased badge, a price, a free label or an
 * album-only label, may tint them by a dominant color, and sets backgrounds through
 * applyBadgeBackground. setPlaylistFields turns each PlaylistField into text, joins the pieces
 * with a divider, and hides the TextView only when every field allows hiding and the joined text
 * is empty. setFriendsActivityFields turns each FriendsActivityField into a FieldValue tagged with
 * a ViewRenderType, and bindFriendsActivityFields applies them to one view as an image load,
 * compound drawables or joined text; the helpers are static and keep no state between calls.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.text.CenterVerticalImageSpan;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;

public final class ViewHelper {
    /**
     * Passes no dominant color, so a type with handleDominantColor falls back to the default badge
     * and the v3_com02 color.
     */
    public static boolean decorateTitleAndPurchaseInfo(final PurchaseInfoType purchaseInfoType, PurchasableItem purchasableItem, TextView textView, View parentView) {
        return decorateTitleAndPurchaseInfo(purchaseInfoType, purchasableItem, textView, parentView, null);
    }

    /**
     * Returns false and touches no view when the item or the TextView is null; otherwise the
     * result is what decoratePurchaseInfoBadge reports. The parent's layout is requested
     * afterwards because the badge text, background and visibility can all change its size.
     */
    public static boolean decorateTitleAndPurchaseInfo(final PurchaseInfoType purchaseInfoType, PurchasableItem purchasableItem, TextView textView, View parentView, Integer dominantColor) {
        // validation check
        if(purchasableItem == null || textView == null) return false;
        // decorate badge view
        final boolean decorated = decoratePurchaseInfoBadge(purchaseInfoType, purchasableItem, textView, dominantColor);

        // request layout if needed
        if(parentView != null) {
            parentView.requestLayout();
        }

        return decorated;
    }

    /**
     * Passes no dominant color; the parameter named imageView is handed on as the TextView.
     */
    public static boolean decoratePurchaseInfoBadge(final PurchaseInfoType purchaseInfoType, PurchasableItem purchasableItem, TextView imageView) {
        return decoratePurchaseInfoBadge(purchaseInfoType, purchasableItem, imageView, null);
    }

    /**
     * Returns true only when badge text was set. The purchased branch wins when the type shows
     * purchased state and the item is purchased. The price branch runs when showPrice meets a
     * purchase-only item, or includePurchasable meets an item that can be bought directly. A null
     * type, item or view returns false with no change.
     */
    public static boolean decoratePurchaseInfoBadge(final PurchaseInfoType purchaseInfoType, PurchasableItem purchasableItem, TextView textView, Integer dominantColor) {
        // validation check
        if(purchasableItem == null || textView == null || purchaseInfoType == null) return false;

        boolean decorated = false;
        if(purchaseInfoType.showPurchased && purchasableItem.isPurchased()) {
            // reset compound drawables
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            final int badgeResId;
            final int color;
            // With handleDominantColor the text color and badge follow the dominant color; among
            // the shown constants only SECOND_DEPTH_ITEM sets this flag.
            if(purchaseInfoType.handleDominantColor) {
                if(dominantColor != null) {
                    final FontColorType type = FontColorType.parseColor(dominantColor);
                    // Lays the type's overlap color over the dominant color, so a translucent
                    // overlap yields a tint of the background color.
                    color = ColorUtils.compositeColors(type.itemOverlapColor, dominantColor);
                    // Type04 takes purchased badge 03, and every other FontColorType takes badge
                    // 02.
                    switch (type) {
                        case Type04:
                            badgeResId = R.drawable.ic_purchased_badge_03;
                            break;
                        default:
                            badgeResId = R.drawable.ic_purchased_badge_02;
                            break;
                    }
                } else {
                    // With no dominant color there is one fixed badge and color.
                    badgeResId = R.drawable.ic_purchased_badge;
                    color = ResourceHelper.getColor(R.color.v3_com02);
                }
                textView.setTextColor(color);
                applyBadgeBackground(purchaseInfoType, textView, badgeResId);
            } else {
                // Other types use their own purchasedResId and leave the text color as it was.
                applyBadgeBackground(purchaseInfoType, textView, purchaseInfoType.purchasedResId);
            }
            textView.setText(R.string.icon_purchased);
            decorated = true;
        } else {
            if((purchaseInfoType.showPrice && purchasableItem.isPurchaseOnly()) ||
               (purchaseInfoType.includePurchasable && purchasableItem.canPurchaseDirectly())) {
                final int purchasePrice = purchasableItem.getPurchasePrice();
                // Price cases: a positive price is formatted by the {0,number} pattern, 0 shows
                // the free string, and -2 on a track that cannot be bought directly shows the
                // album-only icon string. Any other value, such as -1, leaves decorated false, yet
                // the background and color below are still applied.
                if(purchasePrice > 0) {
                    textView.setText(MessageUtils.format("{0,number}", purchasePrice));
                    decorated = true;
                } else if(purchasePrice == 0) {
                    textView.setText(R.string.free);
                    decorated = true;
                } else if(purchasePrice == -2 && !purchasableItem.canPurchaseDirectly() &&
                          purchasableItem.getPurchasableEntityType() == EntityType.TRACK) {
                    textView.setText(R.string.icon_album_pur_only);
                    decorated = true;
                }
                // Background and color are set in all price cases, even when no text was chosen;
                // visibility is settled at the end.
                final int badgeResId, color;
                if(purchaseInfoType.handleDominantColor) {
                    if (dominantColor != null) {
                        final FontColorType type = FontColorType.parseColor(dominantColor);
                        color = ColorUtils.compositeColors(type.itemOverlapColor, dominantColor);
                        switch (type) {
                            case Type04:
                                // Same choice as the purchased badge, but with coin badges: 04 for
                                // Type04, 03 otherwise.
                                badgeResId = R.drawable.ic_coin_badge_04;
                                break;
                            default:
                                badgeResId = R.drawable.ic_coin_badge_03;
                                break;
                        }
                    } else {
                        badgeResId = R.drawable.ic_coin_badge_02;
                        color = ResourceHelper.getColor(R.color.v3_com02);
                    }

                    textView.setTextColor(color);
                    applyBadgeBackground(purchaseInfoType, textView, badgeResId);
                } else {
                    // The coin symbol goes on the left as a compound drawable; types whose
                    // coinSymbolResId is 0 get no drawables at all.
                    textView.setCompoundDrawablesWithIntrinsicBounds(purchaseInfoType.coinSymbolResId, 0, 0, 0);
                    applyBadgeBackground(purchaseInfoType, textView, purchaseInfoType.priceResId);
                }
            }
        }

        // A decorated view is shown and re-measured, as its text or background may have changed
        // size.
        if(decorated) {
            textView.setVisibility(View.VISIBLE);
            textView.requestLayout();
        }
        // Only a view that is now visible takes visibilityOnDisable; one already hidden is left
        // alone. Example: DISABLED_ITEM has every flag false, so nothing is decorated and a
        // visible view becomes GONE.
        if(!decorated && textView.getVisibility() == View.VISIBLE) {
            textView.setVisibility(purchaseInfoType.visibilityOnDisable);
        }
        return decorated;
    }

    /**
     * A type with a coin symbol sets its background through ViewUtils; the others call
     * TextView.setBackgroundResource directly. Among the shown constants only IMAGE_DECORATOR has
     * a non-zero coinSymbolResId.
     */
    private static void applyBadgeBackground(final PurchaseInfoType purchaseInfoType, final TextView textView, int backgroundResId) {
        if(purchaseInfoType.coinSymbolResId != 0) {
            ViewUtils.setBackgroundResource(textView, backgroundResId);
        } else {
            textView.setBackgroundResource(backgroundResId);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="::PlaylistField">
    public enum PlaylistField {
        /**
         * Each field carries the VisibilityMode that decides whether it alone keeps the TextView
         * visible; only DESCRIPTION_WITH_VIEW_VISIBILITY and HIDE allow hiding.
         */
        DESCRIPTION(VisibilityMode.VISIBLE),
        DESCRIPTION_WITH_VIEW_VISIBILITY(VisibilityMode.GONE_IF_EMPTY),
        TRACK_COUNT(VisibilityMode.VISIBLE),
        TRACK_COUNT_GREEN_COLOR(VisibilityMode.VISIBLE),
        CREATED_DATETIME(VisibilityMode.VISIBLE),
        UPDATED_DATETIME(VisibilityMode.VISIBLE),
        PUBLISHED_DATETIME(VisibilityMode.VISIBLE),
        OWNER(VisibilityMode.VISIBLE),
        SUBSCRIBER_COUNT(VisibilityMode.VISIBLE),
        PRIVATE_STATUS(VisibilityMode.VISIBLE),
        /**
         * HIDE adds no text and allows hiding, so a call with only HIDE makes the view GONE.
         */
        HIDE(VisibilityMode.GONE_IF_EMPTY);

        final VisibilityMode visibilityMode;

        PlaylistField(VisibilityMode visibilityMode) {
            this.visibilityMode = visibilityMode;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="::VisibilityMode">
    enum VisibilityMode {
        /**
         * VISIBLE keeps the view shown even when all text is empty; GONE_IF_EMPTY allows hiding.
         */
        VISIBLE, GONE_IF_EMPTY
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="::setPlaylistFields">
    public static void setPlaylistFields(@NonNull TextView textView, @NonNull Playlist playlist, @Nullable PlaylistField... keys) {
        // Uses a single space as the divider.
        setPlaylistFields(textView, playlist, " ", keys);
    }

    /**
     * Builds one message per key, in key order, into slots that line up with the keys, then sets
     * the joined result.
     */
    public static void setPlaylistFields(@NonNull TextView textView, @NonNull Playlist playlist, @Nullable CharSequence dividerMessage, @Nullable PlaylistField... keys) {
        // With no keys the text is cleared but the visibility is left unchanged.
        if (keys == null || keys.length == 0) {
            textView.setText(null);
            return;
        }
        final Context context = textView.getContext();
        final int length = keys.length;
        final VisibilityMode[] visibilityModes = new VisibilityMode[length];
        final CharSequence[] messages = new CharSequence[length];
        for (int i = 0; i < length; i++) {
            final PlaylistField field = keys[i];
            // A null key leaves both of its slots null: its mode keeps nothing visible and it adds
            // no text, but the join still places a divider after its slot.
            if (field == null) {
                continue;
            }
            visibilityModes[i] = field.visibilityMode;
            switch (field) {
                case DESCRIPTION:
                    messages[i] = playlist.getDescription();
                    break;
                case DESCRIPTION_WITH_VIEW_VISIBILITY:
                    messages[i] = playlist.getDescription();
                    break;
                case TRACK_COUNT:
                    messages[i] = ResourceHelper.getFormattedTrackCount(playlist.trackCount);
                    break;
                case TRACK_COUNT_GREEN_COLOR:
                    // The track count is painted in the default green; an empty count becomes null
                    // through foregroundColorText.
                    messages[i] = foregroundColorText(ResourceHelper.getColor(R.color.default_green), ResourceHelper.getFormattedTrackCount(playlist.trackCount));
                    break;
                case CREATED_DATETIME:
                    messages[i] = playlist.getCreatedDatetime();
                    break;
                case UPDATED_DATETIME:
                    messages[i] = playlist.getModifiedDatetime(true);
                    break;
                case PUBLISHED_DATETIME:
                    messages[i] = playlist.getPublishedDatetime();
                    break;
                case OWNER:
                    messages[i] = (playlist.owner != null)
                            ? playlist.owner.getNameWithBy()
                            : null;
                    break;
                case SUBSCRIBER_COUNT:
                    // The like icon is drawn over the first character of the divider, then the
                    // formatted subscriber count follows.
                    messages[i] = buildIconText(context, R.drawable.ic_like_normal, MessageUtils.numberFormat(playlist.subscriberCount), dividerMessage);
                    break;
                case PRIVATE_STATUS:
                    messages[i] = ResourceHelper.getString(R.string.playlist_status_private);
                    break;
                case HIDE:
                    messages[i] = null;
                    break;
            }
        }

        // Starts true and turns false as soon as any field's mode is VISIBLE.
        boolean gone = true;
        for(VisibilityMode mode : visibilityModes) {
            if(VisibilityMode.VISIBLE == mode) {
                gone = false;
                break;
            }
        }

        // The join puts dividers between slots even when slots are empty. For example,
        // DESCRIPTION_WITH_VIEW_VISIBILITY with an empty description followed by HIDE joins to a
        // single space, which is not empty, so the view stays visible.
        final Spannable message = joinWithSeparator(dividerMessage, messages);
        // hidden only when every field may be hidden and nothing is left to show
        gone = gone && TextUtils.isEmpty(message);
        if(gone) {
            ViewUtils.setVisibility(textView, View.GONE);
            textView.setText(null);
        } else {
            ViewUtils.setVisibility(textView, View.VISIBLE);
            textView.setText(message);
        }
    }

    /**
     * Spans the whole text with one foreground color. Null or empty text returns null, so the join
     * skips it.
     */
    private static CharSequence foregroundColorText(@ColorInt final int color, final CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            return null;
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(foregroundSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Returns null when there is neither an icon nor text. With an icon, the divider is appended
     * and the image span covers its first character, so the divider must have at least one
     * character. Example with divider " " and text "12": the result is icon, space, "12".
     */
    private static CharSequence buildIconText(final Context context, @DrawableRes final int iconResId, final CharSequence text, final CharSequence dividerMessage) {
        if(iconResId == 0 && TextUtils.isEmpty(text)) {
            return null;
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if(iconResId != 0) {
            final CenterVerticalImageSpan imageSpan = new CenterVerticalImageSpan(context, iconResId);
            spannableStringBuilder.append(dividerMessage);
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if(!TextUtils.isEmpty(text)) {
            spannableStringBuilder.append(dividerMessage).append(text);
        }
        return spannableStringBuilder;
    }

    /**
     * A null or empty array returns null, which TextUtils.isEmpty treats as empty. Empty messages
     * are skipped but still get their divider, and a null divider joins with nothing. Example:
     * "a", null, "b" with " " gives "a  b", with two spaces.
     */
    private static Spannable joinWithSeparator(final CharSequence dividerMessage, final CharSequence... messages) {
        if(messages == null || messages.length == 0) {
            return null;
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        CharSequence message;
        // i is advanced inside the divider test, so a divider goes between slots and never after
        // the last one.
        for (int i = 0, length = messages.length; i < length;) {
            message = messages[i];
            if (!TextUtils.isEmpty(message)) {
                spannableStringBuilder.append(message);
            }

            if (++i < length && dividerMessage != null) {
                spannableStringBuilder.append(dividerMessage);
            }
        }
        return spannableStringBuilder;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="::setFriendsActivityFields">
    public enum FriendsActivityField {
        /**
         * Every field binds to the same single view that the caller passes, so the view type must
         * fit each field's render type.
         */
        PROFILE_IMAGE(ViewRenderType.IMAGE),
        ACTIVITY_TYPE(ViewRenderType.TEXT_COMPOUND_DRAWABLE),
        FRIEND_NAME(ViewRenderType.TEXT),
        TRACK_TITLE(ViewRenderType.TEXT),
        TRACK_ARTISTS(ViewRenderType.TEXT);

        final ViewRenderType renderType;

        FriendsActivityField(ViewRenderType renderType) {
            this.renderType = renderType;
        }
    }

    /**
     * IMAGE loads a picture into an ImageView, TEXT adds to the TextView's joined text, and
     * TEXT_COMPOUND_DRAWABLE sets the TextView's compound drawables.
     */
    enum ViewRenderType {
        IMAGE, TEXT, TEXT_COMPOUND_DRAWABLE
    }

    /**
     * Holds one of three payloads, chosen by the constructor used; the other two fields stay null.
     */
    static final class FieldValue implements Serializable {
        private static final long serialVersionUID = -3352289503689600587L;

        final String imageUrl;
        final int[] compoundDrawableIds;
        final CharSequence text;

        FieldValue(String imageUrl) {
            this.imageUrl = imageUrl;
            this.compoundDrawableIds = null;
            this.text = null;
        }

        /**
         * Stored in left, top, right, bottom order, as setCompoundDrawablesWithIntrinsicBounds
         * reads them; 0 means no drawable on that side.
         */
        FieldValue(int left, int top, int right, int bottom) {
            this.imageUrl = null;
            this.compoundDrawableIds = new int[] { left, top, right, bottom };
            this.text = null;
        }

        FieldValue(CharSequence text) {
            this.imageUrl = null;
            this.compoundDrawableIds = null;
            this.text = text;
        }
    }

    /**
     * renderTypes and values are parallel arrays of the same length. The view is cast for each
     * render type, so IMAGE needs an ImageView and the text types a TextView. Text is set only
     * when something was appended; otherwise the view keeps its earlier text.
     */
    private static void bindFriendsActivityFields(final Fragment fragment, final View view,
                                                  final CharSequence dividerMessage, ViewRenderType[] renderTypes,
                                                  FieldValue[] values) {
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        ViewRenderType renderType;
        FieldValue value;
        final int length = renderTypes.length;

        for(int i = 0; i < length; i++) {
            renderType = renderTypes[i];
            value = values[i];
            switch (renderType) {
                case IMAGE:
                    ImageHelper.loadImage(fragment, (ImageView) view, value.imageUrl, ImageParam.Type.PROFILE_CIRCLE);
                    break;
                case TEXT:
                    if(value.text != null) stringBuilder.append(value.text);
                    // A divider follows each TEXT slot except the last. For example, FRIEND_NAME
                    // then TRACK_TITLE with " - " gives "name - title", and "name - " when the
                    // title is null.
                    if(i + 1 < length) stringBuilder.append(dividerMessage);
                    break;
                case TEXT_COMPOUND_DRAWABLE:
                    final TextView textView = ((TextView) view);
                    textView.setCompoundDrawablesWithIntrinsicBounds(value.compoundDrawableIds[0],
                            value.compoundDrawableIds[1], value.compoundDrawableIds[2], value.compoundDrawableIds[3]);
                    break;
            }
        }
        if(stringBuilder.length() > 0) {
            ((TextView) view).setText(stringBuilder);
        }
    }

    /**
     * With no keys it clears a TextView's text or releases an ImageView's image and stops.
     * Otherwise it builds one FieldValue per key, then binds them all to the view.
     */
    public static void setFriendsActivityFields(@NonNull Fragment fragment, @NonNull View view, @NonNull FriendsActivity friendsActivity,
                                                @Nullable CharSequence dividerMessage, @Nullable FriendsActivityField... keys) {
        if(keys == null || keys.length == 0) {
            if (view instanceof TextView) {
                final TextView textView = (TextView) view;
                textView.setText(null);
            } else if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                ImageHelper.release(imageView);
            }
            return;
        }

        final int length = keys.length;
        final ViewRenderType[] renderTypes = new ViewRenderType[length];
        final FieldValue[] fieldValues = new FieldValue[length];
        FriendsActivityField key;
        String url;
        for(int i = 0; i < length; i++) {
            key = keys[i];
            if(key == null) {
                continue;
            }

            renderTypes[i] = key.renderType;
            switch (key) {
                case PROFILE_IMAGE:
                    // Requests the profile image URL sized to the view's layout-params width; with
                    // no profile image the URL is null.
                    url = (friendsActivity.friendProfileImage != null) ?
                            friendsActivity.friendProfileImage.getObsUrl(ViewUtils.getLayoutParamsWidth(view)) :
                            null;
                    fieldValues[i] = new FieldValue(url);
                    break;
                case ACTIVITY_TYPE:
                    // BG puts the bgm icon on the right, BT and RT put the ring icon there, and NA
                    // sets no drawables.
                    switch (friendsActivity.getType()) {
                        case BG:
                            fieldValues[i] = new FieldValue(0, 0, R.drawable.ic_home_bgm, 0);
                            break;
                        case BT:
                        case RT:
                            fieldValues[i] = new FieldValue(0, 0, R.drawable.ic_home_ring, 0);
                            break;
                        case NA:
                            fieldValues[i] = new FieldValue(0, 0, 0, 0);
                            break;
                    }
                    break;
                case FRIEND_NAME:
                    fieldValues[i] = new FieldValue((CharSequence) friendsActivity.friendName);
                    break;
                case TRACK_TITLE:
                    fieldValues[i] = new FieldValue((CharSequence) ((friendsActivity.track != null) ? friendsActivity.track.title : null));
                    break;
                case TRACK_ARTISTS:
                    // url is reused here to hold the joined artist names; without a track or
                    // artists it is null.
                    url = (friendsActivity.track != null && friendsActivity.track.artistList != null && !friendsActivity.track.artistList.isEmpty()) ?
                            ModelHelper.getAllArtistName(friendsActivity.track.artistList) :
                            null;
                    fieldValues[i] = new FieldValue((CharSequence) url);
                    break;
            }
        }

        bindFriendsActivityFields(fragment, view, dividerMessage, renderTypes, fieldValues);
    }
    // </editor-fold>

    // visibilityOnDisable : View.VISIBLE, View.INVISIBLE, View.GONE
    public enum PurchaseInfoType {
        /**
         * Arguments in order: purchased badge, price badge, coin symbol, visibility when
         * undecorated, includePurchasable, showPrice, showPurchased, handleDominantColor.
         * DISABLED_ITEM turns every branch off.
         */
        DISABLED_ITEM(0, 0, 0, View.GONE, false, false, false, false),
        HOME_ITEM(R.drawable.ic_purchased_badge, R.drawable.ic_coin_badge_02, 0, View.GONE, false, true, true, false),
        SECOND_DEPTH_ITEM(R.drawable.ic_purchased_badge, R.drawable.ic_coin_badge_02, 0, View.GONE, false, true, true, true),
        MENU_DIALOG(R.drawable.ic_saved_badge, R.drawable.ic_coin_badge_01, 0, View.GONE, true, true, true, false),
        IMAGE_DECORATOR(R.drawable.img_btn03_normal, R.drawable.img_btn03_normal, R.drawable.ic_purchase_coin_01, View.GONE, true, true, true, false);

        /**
         * The fields are public and not final, so writing one changes that constant for every
         * caller.
         */
        public int purchasedResId;
        public int priceResId;
        public int coinSymbolResId;
        public int visibilityOnDisable;
        public boolean includePurchasable;
        public boolean showPrice;
        public boolean showPurchased;
        public boolean handleDominantColor;

        PurchaseInfoType(int purchasedResId, int priceResId, int coinSymbolResId, int visibilityOnDisable,
                         boolean includePurchasable, boolean showPrice, boolean showPurchased, boolean handleDominantColor) {
            this.purchasedResId = purchasedResId;
            this.priceResId = priceResId;
            this.coinSymbolResId = coinSymbolResId;
            this.visibilityOnDisable = visibilityOnDisable;
            this.includePurchasable = includePurchasable;
            this.showPrice = showPrice;
            this.showPurchased = showPurchased;
            this.handleDominantColor = handleDominantColor;
        }
    }
}
