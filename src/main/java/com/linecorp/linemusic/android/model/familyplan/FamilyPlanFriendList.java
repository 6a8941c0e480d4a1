/*
 * Holds family plan friend data: a maxInvitee limit, which is 0 if the key is absent, the current
 * member list and a list of friends, all filled from matching JSON keys.
 */
package com.linecorp.linemusic.android.model.familyplan;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;

import java.io.Serializable;
import java.util.ArrayList;

public class FamilyPlanFriendList extends BaseModel implements Serializable {

    private static final long serialVersionUID = 8040368615377172267L;

    @Key
    public int maxInvitee;

    @Key
    public ArrayList<FamilyPlanMember> memberList;

    @Key
    public ArrayList<LineFriendEx> friendList;
}
