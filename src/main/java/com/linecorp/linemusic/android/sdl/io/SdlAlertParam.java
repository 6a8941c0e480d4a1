/*
 * Builds an Alert request from one to three lines of text, in the order they are passed.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.Alert;

public class SdlAlertParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlAlertParam";

    @NonNull
    private String text1;
    private String text2 = null;
    private String text3 = null;

    public SdlAlertParam(@NonNull String... fields) {
        // Rejects zero arguments, more than three, or an empty or null first line. For ("Title",
        // "Body"), text1 is "Title", text2 is "Body" and text3 stays null.
        if (fields.length == 0 ||
                3 < fields.length ||
                TextUtils.isEmpty(fields[0])) {
            throw new IllegalArgumentException();
        }
        text1 = fields[0];
        if (1 < fields.length) {
            text2 = fields[1];
        }
        if (2 < fields.length) {
            text3 = fields[2];
        }
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        Alert alert = new Alert();
        alert.setAlertText1(text1);
        // Null or empty second and third lines are left unset on the Alert rather than sent as
        // empty text.
        if (!TextUtils.isEmpty(text2)) {
            alert.setAlertText2(text2);
        }
        if (!TextUtils.isEmpty(text3)) {
            alert.setAlertText3(text3);
        }
        return alert;
    }
}
