/*
 * Response envelope typed to SearchAutoCompletion, contributing only the type argument and a
 * serialization identifier.
 */
package com.linecorp.linemusic.android.model.search;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SearchAutoCompletionResponse extends Response<SearchAutoCompletion> implements Serializable {
	private static final long serialVersionUID = -2216475625115819620L;
}
