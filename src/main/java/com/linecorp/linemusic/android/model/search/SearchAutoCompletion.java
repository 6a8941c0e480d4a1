/*
 * Auto-completion result: a list of suggestions, each a completion string with an array of
 * highlight strings, all mapped from JSON by @Key.
 */
package com.linecorp.linemusic.android.model.search;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAutoCompletion extends BaseModel implements Serializable {
	private static final long serialVersionUID = 4861878569620674810L;

	@Key
	public ArrayList<Item> completionList;

	/**
	 * Static nested, so it can be created and deserialized without an outer instance.
	 */
	public static final class Item extends BaseModel implements Serializable {
		private static final long serialVersionUID = 8102691926754907672L;

		@Key
		public String completion;
		
		@Key
		public String[] highlights;
	}
}
