/*
 * Represents one family plan member, parsed from JSON or built from a LINE friend entry, and turns
 * its state into display text and a management action. The parsed manager flag and status code
 * combine with two owner flags to pick a ManageType, whose messageResId is a string resource.
 * setOwnerProperties sets those flags and must run before getManageType, or the owner flags stay
 * false. Selection state comes from SelectableItem and is transient, so serialization drops it.
 * Equality and hashing follow id.
 */
package com.linecorp.linemusic.android.model.familyplan;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;

public class FamilyPlanMember extends BaseModel implements SelectableItem, Serializable {

    private static final long serialVersionUID = 6074187698867353461L;

    public enum StateType {
        INVITED("i"),
        JOINED("j");

        private static final SparseArray<StateType> sLookup = new SparseArray<>();

        static {
            // Filled at class initialisation with "i" and "j", each keyed by its String hash.
            for (StateType type : StateType.values()) {
                String code = type.type;
                sLookup.append(code.hashCode(), type);
            }
        }

        public String type;

        StateType(String type) {
            this.type = type;
        }

        @Nullable
        public static StateType typeOf(String stateType) {
            if (stateType == null) {
                return null;
            }
            return sLookup.get(stateType.hashCode());
        }
    }

    /**
     * Each constant carries a string resource id. NONE carries 0, and three of the constants share
     * button_member_leave.
     */
    public enum ManageType {
        //@formatter:off
        NONE(0),
        OWNER_UN_SUBSCRIBE(R.string.button_member_leave),
        OWNER_WITHDRAW(R.string.button_member_leave),
        OWNER_BANISH(R.string.button_member_remove),
        OWNER_CANCEL_INVITATION(R.string.button_cancel_invite),
        MEMBER_WITHDRAW(R.string.button_member_leave);
        //@formatter:on

        public final int messageResId;

        ManageType(@StringRes int messageResId) {
            this.messageResId = messageResId;
        }
    }

    @Key
    public String id;

    @Key
    public String mid;

    @Key
    public Image image;

    @Key
    public String name;

    @Key
    public boolean manager;

    @Key
    public long joined;

    @Key
    public String status;

    /**
     * These two flags are not parsed from JSON. They change only through setOwnerProperties and
     * stay false until it is called, which sends getManageType down its non-owner branches.
     */
    private boolean mIsFamilyPlanOwner = false;
    private boolean mIsSubscribing = false;
    /**
     * Because the field is transient, Java serialization drops it and a deserialized member reads
     * as unselected.
     */
    private transient boolean mSelect;

    public FamilyPlanMember() {
        // ignore
    }

    /**
     * A null friend leaves every field at its default. With status null, getDescription takes its
     * joined branch and getManageType returns NONE.
     */
    public FamilyPlanMember(LineFriendEx lineFriendEx) {
        if(lineFriendEx == null) {
            return;
        }

        this.id = lineFriendEx.id;
        this.name = lineFriendEx.name;
        this.image = lineFriendEx.image;
        this.mid = lineFriendEx.mid;
        this.mSelect = lineFriendEx.isSelected();
    }

    public void setOwnerProperties(boolean familyPlanOwner, boolean isSubscribing) {
        mIsFamilyPlanOwner = familyPlanOwner;
        mIsSubscribing = isSubscribing;
    }

    /**
     * Managers, and any member whose status is not "i" (null or unknown included), get the joined
     * text with the joined time formatted by yyyymd. Only a non-manager with status "i" gets the
     * invited text.
     */
    public String getDescription() {
        if (manager || StateType.typeOf(status) != StateType.INVITED) {
            String date = LocalDateHelper.yyyymd(joined);
            String template = ResourceHelper.getString(R.string.member_joined);
            return MessageUtils.format(template, date);
        }
        return ResourceHelper.getString(R.string.member_invited);
    }

    public String getSubDescription() {
        // Non-managers get an empty string, not null.
        return manager ? ResourceHelper.getString(R.string.member_master) : "";
    }

    /**
     * Example: a non-manager with status "j" gets OWNER_BANISH after setOwnerProperties(true, x)
     * and MEMBER_WITHDRAW otherwise. A manager after setOwnerProperties(true, true) gets
     * OWNER_UN_SUBSCRIBE. mIsSubscribing matters only on the path where the member is a manager
     * and the owner flag is set.
     */
    public ManageType getManageType() {
        if (manager) {
            if (mIsFamilyPlanOwner) {
                if (mIsSubscribing) {
                    return ManageType.OWNER_UN_SUBSCRIBE;
                } else {
                    return ManageType.OWNER_WITHDRAW;
                }
            } else {
                return ManageType.NONE;
            }
        } else {
            StateType state = StateType.typeOf(status);
            if (state == StateType.JOINED) {
                if (mIsFamilyPlanOwner) {
                    return ManageType.OWNER_BANISH;
                } else {
                    return ManageType.MEMBER_WITHDRAW;
                }
            } else if (state == StateType.INVITED) {
                if (mIsFamilyPlanOwner) {
                    return ManageType.OWNER_CANCEL_INVITATION;
                } else {
                    return ManageType.NONE;
                }
            } else {
                return ManageType.NONE;
            }
        }
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * depth is ignored; both overloads set the same flag.
     */
    @Override
    public void setSelect(boolean select, int depth) {
        mSelect = select;
    }

    @Override
    public boolean equals(Object object) {
        // A non-null argument is compared through hashCode() alone, so two members with the same
        // id are equal whatever their other fields. A null argument defers to super.equals.
        if (object != null) {
            return (hashCode() == object.hashCode());
        }
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // With an id set, members that share an id hash alike, which matches equals and merges
        // them into one entry in hash-based sets. Without an id, the hash comes from
        // super.hashCode.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public int getEffectiveIndex() {
        return -2;
    }

}
