/*
 * Static helpers that reach activity and fragment features through capability interfaces. Each
 * method checks whether the FragmentActivity or Fragment implements an interface such as
 * Stackable.StackableAccessible, FragmentHandler.FragmentHandlerDispatch or
 * FragmentDataDescriptor; when it does not, the method returns null, false, -1 or nothing. Stack
 * helpers wrap Stackable push, pop and lookup with null and index guards. Handler and
 * data-descriptor helpers register, restore and release per-activity slots, clearing a slot only
 * when the caller's instance is still the one stored. The GNB helpers form an asynchronous chain:
 * selectGnbTab hides the full player and sets the tab in the animation callback, and then
 * initBodyStack is dispatched to reset the body stack to the tab's start-up fragment.
 */
package com.linecorp.linemusic.android.helper;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentDataDescriptor;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.FragmentHandler;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.StackableFragment;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.download.DownloadMusicDetailModelViewController;
import com.linecorp.linemusic.android.contents.download.DownloaderModelViewController;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicDownloadedMusicTabModelViewController;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerModelViewController;
import com.linecorp.linemusic.android.io.ArrayContainer;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

public final class AppHelper
{
	/**
	 * Positions counted back from the top of the fragment stack: 0 is the current fragment, 1 the
	 * one beneath it, and 2 the one beneath that.
	 */
	public static final int FRAGMENT_IDX_ITSELF = 0;
	public static final int FRAGMENT_IDX_BACK = 1;
	public static final int FRAGMENT_IDX_BACK_BEHIND_BACK = 2;

	/**
	 * Source-retained IntDef, so lint can limit an annotated int to the three constants above; it
	 * has no runtime effect.
	 */
	@IntDef
	({
			FRAGMENT_IDX_ITSELF
			, FRAGMENT_IDX_BACK
			, FRAGMENT_IDX_BACK_BEHIND_BACK
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface FragmentIndex
	{
	}

	public static FragmentActivity getForegroundActivity()
	{
		return AbstractFragmentActivity.getForegroundActivity();
	}

	// BACK key 해석기 등록
	public static void registerBackableListener(FragmentActivity activity, @NonNull BackKeyListener receiver)
	{
		// Activities that do not implement BackKeyListenerAccessible are ignored, so the receiver
		// is simply not registered there and no error is raised.
		if(!(activity instanceof BackKeyListener.BackKeyListenerAccessible))
		{
			return;
		}

		BackKeyListener.BackKeyListenerAccessible accessible = (BackKeyListener.BackKeyListenerAccessible) activity;
		accessible.register(receiver);
	}

	// BACK key 해석기 해제
	public static void unregisterBackableListener(FragmentActivity activity, @NonNull BackKeyListener receiver)
	{
		// The same capability check as registration, so unregistering on an unsupported activity
		// is a no-op.
		if(!(activity instanceof BackKeyListener.BackKeyListenerAccessible))
		{
			return;
		}

		BackKeyListener.BackKeyListenerAccessible accessible = (BackKeyListener.BackKeyListenerAccessible) activity;
		accessible.unregister(receiver);
	}

	@Nullable
	public static Stackable getStackable(FragmentActivity activity)
	{
		if(!(activity instanceof Stackable.StackableAccessible))
		{
			return null;
		}

		Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
		return accessible.getStackable();
	}

	public static int getStackCount(Stackable.StackableAccessible accessible)
	{
		// Returns -1 rather than 0 when there is no accessible or stackable, so callers can tell a
		// missing stack apart from an empty one.
		if(accessible == null)
		{
			return -1;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return -1;
		}

		return stackable.getStackCount();
	}

	// Stack 쌓기
	public static void pushStack(Stackable.StackableAccessible accessible
			, String tag, Class<?> clazz, @Nullable Bundle bundle, @Nullable Stackable.OnTransition onTransition)
	{
		pushStack(accessible, tag, clazz, bundle, onTransition, true);
	}

	// Stack 쌓기 - back stack 유무 지정
	public static void pushStack(Stackable.StackableAccessible accessible
			, String tag, Class<?> clazz, @Nullable Bundle bundle, @Nullable Stackable.OnTransition onTransition, boolean addToBackStack)
	{
		// An empty tag or a null class returns before the stack is touched. The five-argument
		// overload above always passes addToBackStack as true.
		if(TextUtils.isEmpty(tag) || clazz == null)
		{
			return;
		}

		if(accessible == null)
		{
			return;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return;
		}

		stackable.pushStack(tag, clazz, bundle, onTransition, addToBackStack);
	}

	// Stack pop-back
	public static void popStack(Stackable.StackableAccessible accessible, boolean isAnimation)
	{
		if(accessible == null)
		{
			return;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return;
		}

		stackable.popStack(isAnimation);
	}

	// Main stack pop-back
	public static void popMainStack(Stackable.StackableAccessible accessible, boolean isAnimation)
	{
		if(accessible == null)
		{
			return;
		}

		// Uses getMainStackable instead of getStackable, so the pop goes to the stack that
		// getMainStackable returns, which may be a different object from the one the other helpers
		// use.
		Stackable stackable = accessible.getMainStackable();

		if(stackable == null)
		{
			return;
		}

		stackable.popStack(isAnimation);
	}

	// Stack index 지정해서 pop-back
	public static void popStack(Stackable.StackableAccessible accessible, int index)
	{
		if(accessible == null)
		{
			return;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return;
		}

		stackable.popStack(index);
	}

	// Stack 전체 pop-back
	public static void popStackAll(Stackable.StackableAccessible accessible)
	{
		if(accessible == null)
		{
			return;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return;
		}

		stackable.popStackAll();
	}

	// Fragment 얻기 - stack 쌓인 index 를 지정해서
	@Nullable
	public static Fragment getStackFragment(Stackable.StackableAccessible accessible, int index)
	{
		if(accessible == null)
		{
			return null;
		}

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return null;
		}

		// Valid indices run from 0 to count - 1. With 3 fragments, index 3 or -1 returns null and
		// index 2 returns the top fragment.
		if(stackable.getStackCount() <= index || index < 0)
		{
			return null;
		}

		return stackable.getFragment(index);
	}

	// 가장 상위(최근에 들어온) fragment 얻기
	@Nullable
	public static Fragment getLastFragment(FragmentActivity activity)
	{
		Stackable stackable = getStackable(activity);

		if(stackable == null)
		{
			return null;
		}

		// The top fragment has the highest index, so a count of 4 returns getFragment(3), and an
		// empty stack returns null.
		int index = stackable.getStackCount();

		if(index <= 0)
		{
			return null;
		}

		return stackable.getFragment(index - 1);
	}

	@Nullable
	public static FragmentHandler getFragmentHandler(FragmentActivity activity)
	{
		if(!(activity instanceof FragmentHandler.FragmentHandlerDispatch))
		{
			return null;
		}

		FragmentHandler.FragmentHandlerDispatch dispatch = (FragmentHandler.FragmentHandlerDispatch) activity;
		return dispatch.getFragmentHandler();
	}

	public static AbstractPagerFragment.PagerFragmentHandler getPagerFragmentHandler(FragmentActivity activity)
	{
		// Returns the registered handler only when it is a PagerFragmentHandler; otherwise, or
		// when no handler is registered, it returns null.
		FragmentHandler handler = getFragmentHandler(activity);

		if(handler == null)
		{
			return null;
		}

		if(!(handler instanceof AbstractPagerFragment.PagerFragmentHandler))
		{
			return null;
		}

		return (AbstractPagerFragment.PagerFragmentHandler) handler;
	}

	// Fragment 가 Activity 의 기능을 이용할 수 있도록 Fragment handler 를 세팅해 준다.
	public static void registerFragmentHandler(FragmentActivity activity, @Nullable FragmentHandler handler)
	{
		// Passing null clears the activity's handler slot; unregisterFragmentHandler and
		// releaseFragmentHandler rely on this.
		if(!(activity instanceof FragmentHandler.FragmentHandlerInjector))
		{
			return;
		}

		FragmentHandler.FragmentHandlerInjector injector = (FragmentHandler.FragmentHandlerInjector) activity;
		injector.setFragmentHandler(handler);
	}

	// Fragment 가 갖고 있던 Fragment handler 를 반환해 준다.
	public static void unregisterFragmentHandler(FragmentActivity activity, FragmentHandler handler)
	{
		// A null handler is rejected with an exception here, whereas releaseFragmentHandler
		// accepts one and does nothing.
		if(handler == null)
		{
			throw new IllegalArgumentException();
		}

		FragmentHandler parent = getFragmentHandler(activity);

		if(parent == null)
		{
			return;
		}

		// This is an identity comparison, not equals. Only the instance that is still registered
		// may clear the slot, so a handler that another fragment registered later survives this
		// call.
		if(parent != handler)
		{
			return;
		}

		registerFragmentHandler(activity, null);
	}

	// 백키나 화면 전환으로 Activity 가 중단 되었다가 다시 기동 되었을 때
	// 그전에 Fragment 가 갖고 있던 Fragment handler 를 Activity 에 다시 연결 시켜 준다.
	public static void restoreFragmentHandler(Fragment fragment, @NonNull FragmentActivity activity)
	{
		// The fragment re-registers its own handler with the restarted activity; fragments without
		// FragmentHandlerAccessible are skipped.
		if(!(fragment instanceof FragmentHandler.FragmentHandlerAccessible))
		{
			return;
		}

		FragmentHandler.FragmentHandlerAccessible accessible = (FragmentHandler.FragmentHandlerAccessible) fragment;
		accessible.restoreFragmentHandler(activity);
	}

	// Activity 에 등록된 Fragment handler 해제
	public static void releaseFragmentHandler(@NonNull FragmentHandler handler, FragmentActivity activity)
	{
		FragmentHandler parent = getFragmentHandler(activity);

		if(parent == null)
		{
			return;
		}

		// A null handler never clears anything here, because the registered parent must be
		// non-null and the same instance.
		if(parent != handler)
		{
			return;
		}

		registerFragmentHandler(activity, null);
	}

	/////////////////////////////////////////////////////////////////////////////////

	public static void setDataOnFragmentDataDescriptor(FragmentActivity activity, int idx, @Nullable Serializable data)
	{
		// Stores data in descriptor slot idx. Storing null clears the slot, as
		// releaseFragmentDataDescriptor does.
		if(!(activity instanceof FragmentDataDescriptor))
		{
			return;
		}

		FragmentDataDescriptor fdd = (FragmentDataDescriptor) activity;
		fdd.setData(idx, data);
	}

	@Nullable
	public static <U extends Serializable> U getDataOnFragmentDataDescriptor(FragmentActivity activity, int idx, Class<U> clazz)
	{
		if(!(activity instanceof FragmentDataDescriptor))
		{
			return null;
		}

		if(clazz == null)
		{
			return null;
		}

		FragmentDataDescriptor fdd = (FragmentDataDescriptor) activity;
		Serializable sr = (Serializable) fdd.getData(idx);

		if(sr == null)
		{
			return null;
		}

		Class<?> aClazz = sr.getClass();

		// This is an exact runtime-class match, not instanceof. A stored subclass of clazz yields
		// null, so callers must ask for the class that was actually stored.
		if(clazz != aClazz)
		{
			return null;
		}

		return (U) sr;
	}

	public static void clearArrayContainerOnFragmentDataDescriptor(FragmentActivity activity, int idx)
	{
		// The slot is cleared only when it holds exactly an ArrayContainer; a subclass or any
		// other type is left untouched.
		ArrayContainer container = getDataOnFragmentDataDescriptor(activity, idx, ArrayContainer.class);

		if(container == null)
		{
			return;
		}

		container.clear();
	}

	// 백키나 화면 전환으로 Activity 가 중단 되었다가 다시 기동 되었을 때
	// 그전에 Fragment 가 갖고 있던 Fragment data 도 동일하게
	// Activity 에 다시 연결 시켜 준다.
	public static void restoreFragmentDataDescriptor(Fragment fragment, @NonNull FragmentActivity activity)
	{
		if(!(fragment instanceof FragmentDataDescriptor.FragmentDataAccessible))
		{
			return;
		}

		FragmentDataDescriptor.FragmentDataAccessible accessible
				= (FragmentDataDescriptor.FragmentDataAccessible) fragment;
		accessible.restoreFragmentDataDescriptor(activity);
	}

	// 단어가 좀 헷갈리는데 release 하는 method 입니다.
	// Activity 에 등록된 Fragment Data Descriptor 제거
	public static void releaseFragmentDataDescriptor(FragmentActivity activity, int idx, @NonNull Serializable data)
	{
		// Slot 0 and negative indices are never released here. Higher slots are cleared only when
		// they still hold this same instance, looked up by the data's own runtime class.
		if(idx <= 0)
		{
			return;
		}

		Serializable parent = getDataOnFragmentDataDescriptor(activity, idx, data.getClass());

		if(parent == null)
		{
			return;
		}

		if(!(parent == data))
		{
			return;
		}

		setDataOnFragmentDataDescriptor(activity, idx, null);
	}

	/////////////////////////////////////////////////////////////////////////////////

	public static void initBodyStackWithGnb(FragmentActivity activity, MainTabFragment.GnbTab tab)
	{
		initBodyStackWithGnb(activity, tab, null);
	}

	public static void initBodyStackWithGnb(final FragmentActivity activity, final MainTabFragment.GnbTab tab, final OnCompleteListener listener, final boolean forceInit)
	{
		// The body-stack reset waits for two steps. First, selectGnbTab calls back after the
		// full-player animation ends. Then the reset is dispatched through MainThreadExecutor with
		// an ActivityResponsable wrapping the activity. When the activity is not a
		// MainFragmentActivity, selectGnbTab returns early and neither the reset nor the listener
		// runs.
		selectGnbTab(activity, tab, new OnGnbSelectionCompleteListener()
		{
			@Override
			public void onGnbSelectionComplete()
			{
				ActivityResponsable ar = new ActivityResponsable(activity);
				MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.initBodyStack(activity, listener, forceInit);
					}
				}, ar);
			}
		});
	}

	/**
	 * The same chain as the overload above, but it reaches initBodyStack(activity, listener), so
	 * forceInit is false.
	 */
	public static void initBodyStackWithGnb(final FragmentActivity activity, final MainTabFragment.GnbTab tab, final OnCompleteListener listener)
	{
		selectGnbTab(activity, tab, new OnGnbSelectionCompleteListener()
		{
			@Override
			public void onGnbSelectionComplete()
			{
				ActivityResponsable ar = new ActivityResponsable(activity);
				MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
				{
					@Override
					public void run()
					{
						AppHelper.initBodyStack(activity, listener);
					}
				}, ar);
			}
		});
	}

	public static void initBodyStack(FragmentActivity activity)
	{
		initBodyStack(activity, null);
	}

	public static void initBodyStack(FragmentActivity activity, OnCompleteListener listener)
	{
		initBodyStack(activity, listener, false);
	}

	public static void initBodyStack(final FragmentActivity activity, final OnCompleteListener listener, final boolean forceInit)
	{
		// Every early exit in this method still calls listener.onComplete, so a caller waiting for
		// completion is released even when nothing is reset.
		if(!(activity instanceof MainFragmentActivity))
		{
			if(listener != null)
			{
				listener.onComplete();
			}

			return;
		}

		Bundle bundle;

		final MainFragmentActivity mfa = (MainFragmentActivity) activity;
		final Stackable stackable = mfa.getStackable();
		final MainTabFragment.StackableTabInstance sti = mfa.getStackableTabInstance();

		if(stackable == null || sti == null)
		{
			if(listener != null)
			{
				listener.onComplete();
			}

			return;
		}

		int count = stackable.getStackCount();
		Fragment fragment = null;
		String backTag = null;

		// backTag stays null when the stack is empty or the top fragment is null, so the reselect
		// shortcut below cannot match in that case.
		if(count > 0)
		{
			fragment = stackable.getFragment(count - 1);
			if(fragment != null)
			{
				backTag = fragment.getClass().getName();
			}
		}

		// Precondition: the tab instance's arguments, and the StartUpFragment stored under the key
		// "startUpFragment", must both be non-null, because both are used directly below.
		bundle = sti.getArguments();
		Object obj = bundle.getSerializable("startUpFragment");
		final StackableFragment.StartUpFragment startUpFragment = (StackableFragment.StartUpFragment) obj;

		if(!forceInit)
		{
			String startTag = startUpFragment.clazz.getName();

			// When the top fragment's class name equals startUpFragment.clazz's name, nothing is
			// popped or pushed. If the top fragment is an AbstractFragment with a controller, that
			// controller only receives dispatchTabReSelected before completion is reported.
			if((backTag != null && backTag.equals(startTag)))
			{
				if(fragment instanceof AbstractFragment)
				{
					AbstractFragment abstractFragment = (AbstractFragment) fragment;
					AbstractModelViewController modelViewController = abstractFragment.getModelViewController();

					if(modelViewController != null)
					{
						modelViewController.dispatchTabReSelected();
					}
				}

				if(listener != null)
				{
					listener.onComplete();
				}

				return;
			}

			// For the start-up tag "SearchGenreFragment", popStack is called with the top index (a
			// count of 3 gives popStack(2)) instead of popStackAll, and nothing is pushed.
			if("SearchGenreFragment".equals(startUpFragment.tag))
			{
				stackable.popStack(stackable.getStackCount() - 1);

				if(listener != null)
				{
					listener.onComplete();
				}

				return;
			}
		}

		// Every other case, including every forceInit call, clears the whole stack. The start-up
		// fragment is then pushed in a runnable dispatched on the activity, without a back-stack
		// entry, and the listener fires only after that push.
		stackable.popStackAll();
		MainThreadExecutor.dispatchRunnableOnActivity(activity, new Runnable()
		{
			@Override
			public void run()
			{
				// instantiateBundle returns null for a null or empty parameter map, so the
				// start-up fragment can be pushed with no arguments.
				Bundle bundle = AppHelper.instantiateBundle(startUpFragment.parameter);
				stackable.pushStack(startUpFragment.tag, startUpFragment.clazz, bundle, null, false);

				if(listener != null)
				{
					listener.onComplete();
				}
			}
		});
	}

	public interface OnCompleteListener
	{
		void onComplete();
	}

	public static void selectGnbTab(FragmentActivity activity, final MainTabFragment.GnbTab tab, final OnGnbSelectionCompleteListener listener)
	{
		if(!(activity instanceof MainFragmentActivity))
		{
			return;
		}

		final MainFragmentActivity mainActivity = (MainFragmentActivity) activity;

		// The tab switch happens inside the animation-end callback, not necessarily before this
		// method returns; setGnbTab runs first and the listener second.
		mainActivity.showFullPlayer(false, new PlayerLayout.AnimationEndListener()
		{
			@Override
			public void onEnd()
			{
				mainActivity.setGnbTab(tab);

				if(listener != null)
				{
					listener.onGnbSelectionComplete();
				}
			}
		});
	}

	public interface OnGnbSelectionCompleteListener
	{
		void onGnbSelectionComplete();
	}

	public static void hideGnbTab(FragmentActivity activity, PlayerLayout.AnimationEndListener listener)
	{
		// Non-main activities are ignored, and the listener is not called for them; show and hide
		// differ only in the visibility flag passed to showGnbTab.
		if(!(activity instanceof MainFragmentActivity))
		{
			return;
		}

		final MainFragmentActivity mainActivity = (MainFragmentActivity) activity;

		mainActivity.showGnbTab(false, listener);
	}

	public static void hideGnbTab(FragmentActivity activity)
	{
		hideGnbTab(activity, null);
	}

	public static void showGnbTab(FragmentActivity activity, PlayerLayout.AnimationEndListener listener)
	{
		if(!(activity instanceof MainFragmentActivity))
		{
			return;
		}

		final MainFragmentActivity mainActivity = (MainFragmentActivity) activity;

		mainActivity.showGnbTab(true, listener);
	}

	public static void showGnbTab(FragmentActivity activity)
	{
		showGnbTab(activity, null);
	}

	public static void handleFailedListForLineShare(Fragment fragment
		, List<String> dimList, List<String> removeFailedList)
	{
		AbstractFragment abstractFragment = null;
		AbstractModelViewController controller = null;

		// A fragment that is not an AbstractFragment passes a null controller, which the overload
		// below treats as a no-op.
		if(fragment instanceof AbstractFragment)
		{
			abstractFragment = (AbstractFragment) fragment;
			controller = abstractFragment.getModelViewController();
		}

		handleFailedListForLineShare(controller, dimList, removeFailedList);
	}

	/**
	 * ModelViewController 의 아이템들을 선택 가능 상태로 해제, 비활성화 시켜 주는 메소드
	 * @param removeFailedList 데이터 변경 시킬 리스트
	 */
	public static void handleFailedListForLineShare(AbstractModelViewController controller
			, List<String> dimList, List<String> removeFailedList)
	{
		RecyclerViewAdapter.AdapterItem[] items;

		if(controller == null)
		{
			return;
		}

		// A pager controller's items come from its current tab's adapter, while other controllers
		// use their own adapter. In both cases the selectable-item container comes from the outer
		// controller.
		if(controller instanceof AbstractPagerModelViewController)
		{
			AbstractPagerModelViewController pagerModelViewController = (AbstractPagerModelViewController) controller;
			AbstractTabModelViewController tabModelViewController = pagerModelViewController.getCurrentTabModelViewController();

			if(tabModelViewController == null)
			{
				return;
			}

			RecyclerViewAdapter adapter = tabModelViewController.getRecyclerViewAdapter();

			if(adapter == null)
			{
				return;
			}

			items = adapter.getAdapterItems();
		}
		else
		{
			RecyclerViewAdapter adapter = controller.getRecyclerViewAdapter();

			if(adapter == null)
			{
				return;
			}

			items = adapter.getAdapterItems();
		}

		ObservableList containerObservableList = controller.getSelectableItemContainer();
		int count = items == null ? 0 : items.length;

		if(count > 0)
		{
			for(RecyclerViewAdapter.AdapterItem item : items)
			{
				if(item instanceof AbstractAdapterItem)
				{
					AbstractAdapterItem aai = (AbstractAdapterItem) item;

					// Only AbstractAdapterItems reporting isSupportVisibleItem have their item
					// lists passed to ModelHelper.applySelectedOrDimmed, along with the container
					// and both name lists; all other items are left as they are.
					if(aai.isSupportVisibleItem())
					{
						List list = aai.getItemList();
						ModelHelper.applySelectedOrDimmed(list, containerObservableList, dimList, removeFailedList);
					}
				}
			}
		}

		// The adapter is notified even when there were no items to update.
		controller.notifyAdapterDataSetChanged();
	}

	public static boolean isOfflineModelViewController(FragmentActivity activity)
	{
		if(!(activity instanceof Stackable.StackableAccessible))
		{
			return false;
		}

		Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
		// With no stack, the count is -1 and getStackFragment(-2) returns null, so the method
		// reports false; otherwise the top fragment's controller decides the result.
		int count = getStackCount(accessible);

		Fragment fragment = getStackFragment(accessible, count - 1);

		if(!(fragment instanceof AbstractFragment))
		{
			return false;
		}

		AbstractFragment abstractFragment = (AbstractFragment) fragment;
		AbstractModelViewController mvc = abstractFragment.getModelViewController();

		boolean isOffline = false;

		// Returns true for a download-detail or downloader controller, or for a my-music pager
		// whose current tab is the downloaded-music tab; any other tab of that pager yields false.
		if(mvc instanceof MyMusicPagerModelViewController)
		{
			MyMusicPagerModelViewController pmvc = (MyMusicPagerModelViewController) mvc;
			AbstractTabModelViewController tmvc = pmvc.getCurrentTabModelViewController();

			if(tmvc instanceof MyMusicDownloadedMusicTabModelViewController)
			{
				isOffline = true;
			}
		}
		else
		{
			if(mvc instanceof DownloadMusicDetailModelViewController)
			{
				isOffline = true;
			}
			else if(mvc instanceof DownloaderModelViewController)
			{
				isOffline = true;
			}
		}

		return isOffline;
	}

	public static boolean equalsModelViewController(FragmentActivity activity, Class<? extends AbstractModelViewController> clazz)
	{
		if(!(activity instanceof Stackable.StackableAccessible) || clazz == null)
		{
			return false;
		}

		Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			return false;
		}
		Fragment topFragment = stackable.getFragment(stackable.getStackCount() - 1);

		return equalsModelViewController(topFragment, clazz);
	}

	public static boolean equalsModelViewController(Fragment fragment
			, Class<? extends AbstractModelViewController> clazz)
	{
		if(!(fragment instanceof AbstractFragment) || clazz == null)
		{
			return false;
		}

		AbstractFragment abstractFragment = (AbstractFragment) fragment;
		AbstractModelViewController controller = abstractFragment.getModelViewController();

		if(controller == null)
		{
			return false;
		}

		// This is an exact class comparison, so a controller that is a subclass of clazz does not
		// count as equal.
		return clazz == controller.getClass();
	}

	public static void enqueueDispatchRunnable(FragmentActivity activity, int backward, FragmentDispatcherRunnable runnable)
	{
		if(activity == null || runnable == null)
		{
			return;
		}

		// Precondition: the activity implements Stackable.StackableAccessible, because it is cast
		// directly with no type check.
		Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;

		Stackable stackable = accessible.getStackable();

		if(stackable == null)
		{
			// A missing stackable is reported through JavaUtils.throwException with the activity;
			// the return stops the method if that call comes back.
			String message = "stackable is null";
			JavaUtils.throwException(message, activity);
			return;
		}

		int count = stackable.getStackCount();
		// backward counts down from the top. With 5 fragments, backward 0 gives index 4 (the top)
		// and backward 1 gives index 3. An out-of-range index makes getStackFragment return null,
		// and the runnable is then not enqueued.
		int fidx = count - (backward + 1);
		Fragment fragment = AppHelper.getStackFragment(accessible, fidx);

		if(!(fragment instanceof FragmentDispatcherRunnable.FragmentDispatcherAccessible))
		{
			return;
		}

		FragmentDispatcherRunnable.FragmentDispatcherAccessible dispatcherAccessible = (FragmentDispatcherRunnable.FragmentDispatcherAccessible) fragment;
		dispatcherAccessible.enqueue(runnable);
	}

	@Nullable
	public static Bundle instantiateParameter(String key, HashMap<String, String> parameter)
	{
		if(TextUtils.isEmpty(key))
		{
			return null;
		}

		if(parameter == null || parameter.isEmpty())
		{
			return null;
		}

		// The whole map is stored as one Serializable under key, and extractParameter reads it
		// back. Both treat an empty map as null, so an empty map is never placed in a Bundle.
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, parameter);
		return bundle;
	}

	@Nullable
	public static HashMap<String, String> extractParameter(Bundle bundle, String key)
	{
		if(bundle == null || TextUtils.isEmpty(key))
		{
			return null;
		}

		// The cast assumes the value was stored as a String map, as instantiateParameter stores
		// it; an empty stored map is returned as null.
		HashMap<String, String> parameter = (HashMap<String, String>) bundle.getSerializable(key);

		if(parameter == null || parameter.isEmpty())
		{
			return null;
		}

		return parameter;
	}

	@Nullable
	public static Bundle instantiateBundle(HashMap<String, String> parameter)
	{
		if(parameter == null || parameter.isEmpty())
		{
			return null;
		}

		// Unlike instantiateParameter, each entry is copied as its own String extra. For example,
		// the map {id=7} becomes a Bundle where getString("id") returns "7".
		Bundle bundle = new Bundle();

		for(String key : parameter.keySet())
		{
			String value = parameter.get(key);
			bundle.putString(key, value);
		}

		return bundle;
	}
}
