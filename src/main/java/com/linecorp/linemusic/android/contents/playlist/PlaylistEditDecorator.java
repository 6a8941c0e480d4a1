/*
 * Extends Decorator with what a playlist edit form needs: readable title and description, a public
 * flag, and one listener that is told whether the input is valid.
 */
package com.linecorp.linemusic.android.contents.playlist;

import com.linecorp.linemusic.android.contents.view.decorator.Decorator;

public interface PlaylistEditDecorator extends Decorator
{
	void registerListener(ModificationListener listener);

	void unregisterListener(ModificationListener listener);

	CharSequence getTitle();

	CharSequence getDescription();

	boolean isPublic();

	void setPublic(boolean isPublic);

	interface ModificationListener
	{
		void onChanged(boolean valid); // always called inside UI(Main) thread
	}
}
