/*
 * Wraps a FamilyPlanFriendList as the payload of the generic Response type.
 */
package com.linecorp.linemusic.android.model.familyplan;

import com.linecorp.linemusic.android.model.Response;

public class FamilyPlanFriendListResponse extends Response<FamilyPlanFriendList> {

    private static final long serialVersionUID = 8904830421398574081L;

}
