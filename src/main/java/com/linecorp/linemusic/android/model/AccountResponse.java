/*
 * Fixes Response's type argument to Account for account responses.
 */
package com.linecorp.linemusic.android.model;

public class AccountResponse extends Response<Account> {

}
