/*
 * Empty class marked deprecated, with no members or behavior.
 */
package com.linecorp.linemusic.android.cache.aidl;

@Deprecated
public class CacheUserInterfaceManager
{
}
