/*
 * Empty deprecated class with no fields or methods.
 */
package com.linecorp.linemusic.android.cache.aidl;

@Deprecated
public class UserCacheListContainer
{
}
