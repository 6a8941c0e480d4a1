/*
 * Parses the family plan management payload: an id, owner and subscription flags that match the
 * two arguments of FamilyPlanMember.setOwnerProperties, description lines and the members.
 */
package com.linecorp.linemusic.android.model.familyplan;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class FamilyPlanMemberManagement extends BaseModel implements Serializable {

    private static final long serialVersionUID = 710219061405252022L;

    @Key
    public String id;

    @Key
    public boolean familyPlanOwner;

    @Key
    public boolean onSubscription;

    @Key
    public List<String> description;

    @Key
    public List<FamilyPlanMember> members;
}
