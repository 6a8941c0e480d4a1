/*
 * Shows the category main screen by handing lifecycle and back-key handling to one
 * CategoryModelViewController. The fragment builds no view of its own and reports a fixed
 * analytics screen name. Both getLifeCycleCallback and getBackEventListener go through
 * initModelViewController, so whichever the base class asks for first, both get the same
 * controller instance.
 */
package com.linecorp.linemusic.android.contents.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

/**
 * v3_카테고리 메인<br>
 */
public class CategoryFragment extends AbstractFragment
{
	public static final String TAG = "CategoryFragment";

	private CategoryModelViewController modelViewController;

	@Override
	protected LifeCycleCallback getLifeCycleCallback()
	{
		initModelViewController();
		return modelViewController;
	}

	private void initModelViewController()
	{
		// The null check makes creation happen once per fragment instance, so the lifecycle path
		// and the back-key path never end up holding two different controllers.
		if(modelViewController == null)
		{
			modelViewController = new CategoryModelViewController();
		}
	}

	@Override
	protected void restoreParam(@NonNull Bundle savedInstanceState)
	{

	}

	@Override
	@Nullable
	protected View onGenerateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	public String getGAScreenName(@Nullable String callerGAScreenName)
	{
		return "v3_Category_Main";
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		initModelViewController();
		return modelViewController;
	}

}
