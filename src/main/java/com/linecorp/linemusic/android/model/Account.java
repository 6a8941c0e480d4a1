package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

/**
 * User's account information
 */
public class Account extends BaseModel {
    /** A user's e-mail address **/
    @Key
    public String emailAddress;
    /** User's flag for friend's activity allowance( true: allow/ false:disallow) **/
    @Key
    public boolean friendActivityAllow;

    @Override
    public String toString() {
        return "Account{" +
                "emailAddress='" + emailAddress + '\'' +
                ", friendActivityAllow=" + friendActivityAllow +
                '}';
    }
}
