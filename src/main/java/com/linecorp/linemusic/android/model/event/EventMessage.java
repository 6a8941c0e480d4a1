/*
 * Models an event dialog parsed from JSON into its @Key fields, with two nested enums that turn
 * the raw dialogType and dialogImageType strings into constants. The image enum also carries a
 * drawable id for the dialog icon. Each enum builds a static SparseArray keyed by each code's
 * String.hashCode() and resolves input through it. Null or unmatched input falls back to a default
 * constant rather than null. isEmpty reports whether the payload carried none of its display
 * fields, and toString renders them on one line.
 */
package com.linecorp.linemusic.android.model.event;

import android.support.annotation.DrawableRes;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("unused")
public class EventMessage extends BaseModel implements Serializable {

    private static final long serialVersionUID = 4537620031389321456L;

    public enum EventDialogType {
        //@formatter:off
        NONE(""),
        CUSTOM("custom"),
        TASTE("taste"),
        TASTE_EMPTY("tastemty"),
        RFT("rft");
        //@formatter:on

        static final SparseArray<EventDialogType> sLookup;

        static {
            // The table is filled once, when the enum class initialises; keys are code hash
            // values, so NONE's empty code sits under key 0.
            sLookup = new SparseArray<>();
            for (EventDialogType type : EventDialogType.values()) {
                String code = type.code;
                sLookup.append(code.hashCode(), type);
            }
        }

        public String code;

        EventDialogType(String code) {
            this.code = code;
        }

        /**
         * Resolves by the input's hashCode, so "rft" returns RFT, while null or a code with no
         * matching hash returns NONE, which lets callers switch on the result without a null
         * check.
         */
        public static EventDialogType typeOf(String code) {
            if (code == null) {
                return NONE;
            }
            EventDialogType type = sLookup.get(code.hashCode());
            return (type == null) ? NONE : type;
        }
    }

    public enum EventDialogImageType {
        //@formatter:off
        UNKNOWN("", 0),
        /**
         * UNKNOWN carries 0 as its icon id, which is not a valid Android resource id, so it has no
         * drawable.
         */
        NOTE("note", R.drawable.popup_ic_music),
        TICKET("ticket", R.drawable.popup_ic_ticket),
        GIFT("gift", R.drawable.popup_ic_present),
        STUDENT("student", R.drawable.popup_ic_school);
        //@formatter:on

        static final SparseArray<EventDialogImageType> sLookup;

        static {
            sLookup = new SparseArray<>();
            for (EventDialogImageType type : EventDialogImageType.values()) {
                String code = type.code;
                sLookup.append(code.hashCode(), type);
            }
        }

        public final String code;
        public final int iconResId;

        EventDialogImageType(String code, @DrawableRes int iconResId) {
            this.code = code;
            this.iconResId = iconResId;
        }

        /**
         * Uses the same hash lookup as EventDialogType.typeOf; null or an unmatched code returns
         * UNKNOWN, whose iconResId is 0.
         */
        public static EventDialogImageType typeOf(String code) {
            if (code == null) {
                return UNKNOWN;
            }
            EventDialogImageType eventImageType = sLookup.get(code.hashCode());
            return (eventImageType == null) ? UNKNOWN : eventImageType;
        }
    }

    /**
     * A text plus its args array, both parsed from JSON; toString prints args through
     * Arrays.toString, so the elements appear instead of the array identity.
     */
    public static final class Message extends BaseModel implements Serializable {

        private static final long serialVersionUID = 7857008067407221524L;

        @Key
        public String message;

        @Key
        public String[] args;

        @Override
        public String toString() {
            return "Message{" +
                "message='" + message + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
        }
    }

    @Key
    public String title;

    @Key
    public String dialogType;

    @Key
    public Message message;

    @Key
    public Message subMessage;

    @Key
    public String dialogImageType;

    @Key
    public String dialogTagType;

    @Key
    public ArrayList<ButtonInfo> buttons;

    @Key
    public Image popupImage;

    @Key
    public Extension extension;

    /**
     * True only when all eight listed fields are null. extension is not checked, so a payload that
     * carries only an extension still counts as empty. An empty but non-null buttons list makes
     * the message non-empty.
     */
    public boolean isEmpty() {
        return (
            (title == null)
                && (dialogType == null)
                && (message == null)
                && (subMessage == null)
                && (dialogImageType == null)
                && (dialogTagType == null)
                && (buttons == null)
                && (popupImage == null)
        );
    }

    @Override
    public String toString() {
        // Renders the same fields that isEmpty checks; extension is not included.
        return "EventMessage{" +
            "title='" + title + '\'' +
            ", dialogType='" + dialogType + '\'' +
            ", message=" + message +
            ", subMessage=" + subMessage +
            ", dialogImageType='" + dialogImageType + '\'' +
            ", dialogTagType='" + dialogTagType + '\'' +
            ", buttons=" + buttons +
            ", popupImage=" + popupImage +
            '}';
    }
}
