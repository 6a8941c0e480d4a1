/*
 * Fixes the generic Response wrapper to a Favorite payload, giving the parsed favorite result a
 * concrete class.
 */
package com.linecorp.linemusic.android.model.favorite;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FavoriteResponse extends Response<Favorite> implements Serializable {

    private static final long serialVersionUID = 8233903496461558434L;

}
