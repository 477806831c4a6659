/*
 * An event that pairs a Result with the Search it belongs to, along with a first flag. The
 * no-argument constructor leaves the references null and the flag false until the setters are
 * called.
 */
package com.galrario.android.fewoapp.events;

import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;

public class ResultArrivedEvent {
	private Result result;
	private Search search;
	private boolean first;
	
	public ResultArrivedEvent() {
	}
	
	public ResultArrivedEvent(Search search, Result result, boolean first) {
		this.result = result;
		this.search = search;
		this.first = first;
	}
	
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
	public Search getSearch() {
		return search;
	}
	public void setSearch(Search search) {
		this.search = search;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

}
