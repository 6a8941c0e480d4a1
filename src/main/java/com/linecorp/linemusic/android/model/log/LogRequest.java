/*
 * A Serializable ArrayList batch of log entries, all of one BaseLogModel subtype.
 */
package com.linecorp.linemusic.android.model.log;

import java.io.Serializable;
import java.util.ArrayList;

public class LogRequest<E extends BaseLogModel> extends ArrayList<E> implements Serializable {
	private static final long serialVersionUID = -2576731328434368114L;
}
