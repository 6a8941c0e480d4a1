/*
 * Holds the list of recommended search keywords from a reply, filled by @Key field mapping.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.ArrayList;

public class SearchRecommendKeyword extends BaseModel {

	private static final long serialVersionUID = -7012445883913894356L;

	@Key
	public ArrayList<String> recommendKeywordList;

}
