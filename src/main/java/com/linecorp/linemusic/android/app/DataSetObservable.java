/*
 * Single-method contract for signalling that an implementer's backing data has changed.
 */
package com.linecorp.linemusic.android.app;

public interface DataSetObservable {

    public void notifyDataSetChanged();
}
