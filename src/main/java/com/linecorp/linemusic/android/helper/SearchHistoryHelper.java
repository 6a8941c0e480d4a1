/*
 * Keeps the recent-search list in a file under the internal files directory and prepares the next
 * list before it is saved. restoreHistory and storeHistory build the same path and pass a
 * FileAccess plus a FileParam (mode 1 reads the object, mode 0 writes it) to DataProvider.query,
 * which reports back through the listener. truncateHistory runs before a store. It removes the new
 * term from the caller's list, caps the size and puts the term first.
 */
package com.linecorp.linemusic.android.helper;

import android.text.TextUtils;

import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.model.search.Search;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper Class : SearchHistoryHelper
 */
public final class SearchHistoryHelper {
	
	/**
	 * 검색 최근목록을 복원한다.
	 * @param listener
	 */
	public static void restoreHistory(
			DataProvider.OnResultListener listener) {
		FileAccess<ArrayList<Search>> access = new FileAccess<ArrayList<Search>>();
		
		String path = DataProvider.getInternalFilesDir() 
				+ "/.se" + File.separator + "recentlyRecommend.list";
		
		// 1: 객체 읽기
		FileParam fileParam = 
			new FileParam.Builder((short) 1, path).create();
		
		// The result reaches the caller through listener, not as a return value.
		DataProvider.query(access, fileParam, listener);
	}
	
	/**
	 * 검색 최근목록을 저장합니다.
	 * @param searchList
	 * @param listener
	 */
	public static void storeHistory(
			ArrayList<Search> searchList, 
			DataProvider.OnResultListener listener) {
		FileAccess<ArrayList<Search>> access = new FileAccess<ArrayList<Search>>();
		
		String path = DataProvider.getInternalFilesDir() 
				+ "/.se" + File.separator + "recentlyRecommend.list";
		
		// 0: 객체 쓰기
		FileParam fileParam = new FileParam.Builder((short) 0, path)
			.setObject(searchList)
			.create();
		
		// searchList is passed on as given, so the caller should not change it until the listener
		// reports back.
		DataProvider.query(access, fileParam, listener);
	}
	
	/**
	 * 최신 검색어를 기준으로 입력받은 originLastSearchList 에서 검색어만큼 삭제된 리스트를 반환합니다.
	 * 
	 * @param originLastSearchList
	 * @param searchStr
	 * @param maxCount
	 * @return
	 */
	public static List<Search> truncateHistory(
			List<Search> originLastSearchList, 
			String searchStr, 
			int maxCount) {
		// An empty or null searchStr skips all work, and the method returns this empty list rather
		// than the original.
		ArrayList<Search> lastSearchList = new ArrayList<Search>();
		if (TextUtils.isEmpty(searchStr) == false) {
			boolean exist = false;
			// 기존 중복된 검색어 삭제
			Iterator<Search> iterator = originLastSearchList.iterator();
			
			while (iterator.hasNext()) {
				Search next = iterator.next();
				if (next == null) {
					continue;
				}
				
				// The match ignores case and removes only the first hit. This changes the caller's
				// list directly, and exist records that the new term will take the freed slot.
				if (searchStr.equalsIgnoreCase(next.searchStr)) {
					iterator.remove();
					exist = true;
					break;
				}
			}
			
			// 최대 검색어 카운트를 체크하여 마지막 삭제
			int originSize = originLastSearchList.size();
			// Each decrement reserves a slot: one for a term that is not yet in the list, and one
			// when the last entry has viewType 1.
			if (exist == false) {
				--maxCount;
			}
			if (originSize > 0
					&& originLastSearchList.get(originSize - 1).viewType == 1) {
				--maxCount;
			}
			// Example: maxCount 10 with a new term gives 9, and a last entry with viewType 1 gives
			// 8. Nine stored items exceed 8, so truncateList gets 8 and the new term is added on
			// top. The count passed is never below 1.
			if (originSize > maxCount) {
				List<Search> truncateList = 
					ModelHelper.truncateList(originLastSearchList, maxCount > 0 ? maxCount : 1);
				lastSearchList.addAll(truncateList);
			} else {
				lastSearchList.addAll(originLastSearchList);
			}
			
			// 새로운 검색어 추가
			lastSearchList.add(0, new Search(searchStr));
		}
		return lastSearchList;
	}
}
