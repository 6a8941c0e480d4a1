/*
 * Fixes the generic Response wrapper to a FamilyPlanMemberManagement payload for the member
 * management response.
 */
package com.linecorp.linemusic.android.model.familyplan;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FamilyPlanMemberManagementResponse extends Response<FamilyPlanMemberManagement> implements Serializable {

    private static final long serialVersionUID = 5596596658457170156L;

}
