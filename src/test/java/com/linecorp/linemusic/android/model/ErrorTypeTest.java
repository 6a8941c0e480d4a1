/*
 * Checks two methods of ErrorType. typeOf maps a server code string to its constant, and falls
 * back to UNKNOWN for unmatched, empty or null codes. isNeedLogout is true for credential errors
 * and false for other types and for null.
 */
package com.linecorp.linemusic.android.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server error's code becomes the ErrorType the API access acts on (toast, logout, dimming).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorTypeTest {

    @Test
    public void serverCodesMapToTheirTypesAndUnknownCodesToUnknown() {
        assertSame(ErrorType.USER_AUTHENTICATION_REQUIRED, ErrorType.typeOf("10401"));
        assertSame(ErrorType.GENERAL_NOT_FOUND, ErrorType.typeOf("404"));
        // Unmatched, empty and null codes all give UNKNOWN, never null or an exception.
        assertSame(ErrorType.UNKNOWN, ErrorType.typeOf("999999"));
        assertSame(ErrorType.UNKNOWN, ErrorType.typeOf(""));
        assertSame(ErrorType.UNKNOWN, ErrorType.typeOf(null));
    }

    @Test
    public void credentialErrorsNeedLogoutAndOthersDoNot() {
        assertTrue(ErrorType.isNeedLogout(ErrorType.typeOf("10409")));
        assertTrue(ErrorType.isNeedLogout(ErrorType.HTTP_EMPTY_ACCESS_TOKEN_ERROR));
        assertFalse(ErrorType.isNeedLogout(ErrorType.typeOf("404")));
        // A null type is accepted and answers false.
        assertFalse(ErrorType.isNeedLogout(null));
    }
}
