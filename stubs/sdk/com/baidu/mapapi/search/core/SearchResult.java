// Stand-in for the Baidu search SDK (not served): a search result with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Two codes only; Baidu's ERRORNO has many more.
	 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
