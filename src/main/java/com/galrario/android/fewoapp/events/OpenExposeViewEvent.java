package com.galrario.android.fewoapp.events;

import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

/**
 * Event to open the expose view<p>
 * {@link OpenExposeViewEvent#search} the search the result belongs to<br>
 * {@link OpenExposeViewEvent#result} the result to be shown in the expose view
 */
public class OpenExposeViewEvent {
	private Search search;
	private Result result;
	/**
	 * Passed through as given with no range check; both search and result are held by reference,
	 * not copied.
	 */
	private int initialPosition;

	public OpenExposeViewEvent(Search search, Result result, int initialPositition) {
		this.search = search;
		this.result = result;
		this.initialPosition = initialPositition;
	}
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public int getInitialPosition() {
		return initialPosition;
	}
	public void setInitialPosition(int initialPosition) {
		this.initialPosition = initialPosition;
	}
	public Search getSearch() {
		return search;
	}
	public void setSearch(Search search) {
		this.search = search;
	}

}
