/*
 * Implements the player's DRM license manager interface by starting one NaverLicenseRetriever
 * thread per key URL and handing that thread back as an opaque key object. GetStatus, GetKey and
 * DestroyKey cast that object back to a retriever and delegate to it, so the object given to them
 * must be one that RegisterKey returned. Init and Uninit forward to native methods in the library
 * loaded by the static block.
 */
package com.telvinex.AppUI;

import android.util.Log;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;

import java.util.HashMap;
import java.util.LinkedList;

public class NaverLicenseManager implements VOOSMPDrmLicenseManager {
    private long nativeContext = 0;

    public NaverLicenseManager() {

    }

    public void Init() {
        Log.i("NaverLicenseManager", "Init");
        nativeInit();
    }

    public void Uninit() {
        Log.i("NaverLicenseManager", "Uninit");
        nativeUninit(nativeContext);
    }

    public String getVenderID() {
        return "NAVER_DRM";
    }

    public long getContext() {
        return nativeContext;
    }

    private Object RegisterKey(String url) {
        Log.i("NaverLicenseManager", "RegisterKey: " + url);

        // The fetch runs on its own thread, so the returned retriever may still be busy; callers
        // poll GetStatus until it reports success or failure before reading the key.
        NaverLicenseRetriever retriever = new NaverLicenseRetriever(url);
        retriever.start();
        return retriever;
    }

    private void DestroyKey(Object objKey) {
        // Any object that is not a NaverLicenseRetriever makes this cast throw ClassCastException.
        NaverLicenseRetriever licenseCheck = (NaverLicenseRetriever) objKey;
        licenseCheck.Stop();
    }

    private long GetStatus(Object objKey) {

        Log.i("NaverLicenseManager", "GetStatus");

        long returnVal;

        NaverLicenseRetriever licenseCheck = (NaverLicenseRetriever) objKey;
        // The value is one of the retriever's codes: 0 closed, 1 init, 2 success, 3 failed, 4
        // busy.
        returnVal = licenseCheck.GetStatus();
        Log.i("NaverLicenseManager", "-GetStatus" + Long.toString(returnVal));
        return returnVal;
    }

    private byte[] GetKey(Object objKey) {

        Log.i("NaverLicenseManager", "GetKey");
        byte[] keydata = null;
        NaverLicenseRetriever licenseCheck = (NaverLicenseRetriever) objKey;
        // Null until the retriever's status is success.
        keydata = licenseCheck.GetKey();
        return keydata;
    }

    public LinkedList<HashMap> getPreference() {
        return null;
    }

    public void addPreference(HashMap hashmap) {
    }

    private native void nativeInit();

    private native void nativeUninit(long nContext);

    static {
        // Runs once when the class loads, so the native methods are bound before Init can call
        // them.
        System.loadLibrary("voDRM_NAVER_AES128_OSMP");
    }
}
