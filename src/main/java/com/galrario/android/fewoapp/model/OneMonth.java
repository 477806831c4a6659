/*
 * Plain holder for one calendar month's availability: a month and year plus three lists of dates,
 * marked free, without information, or reserved. Nothing here checks that the dates fall in that
 * month or that the lists don't overlap.
 */
package com.galrario.android.fewoapp.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class OneMonth 
{
	
	
	private Integer month;
	// zB 2012
	private Integer year;

	/**
	 * The setters store the caller's list itself, so later changes the caller makes to that list
	 * show up here too.
	 */
	private List<Date> daysFree = new ArrayList<Date>();
	private List<Date> daysNoInfo = new ArrayList<Date>();
	private List<Date> daysReserved = new ArrayList<Date>();
	
	public List<Date> getDaysFree() {
		return daysFree;
	}
	public void setDaysFree(List<Date> daysFree) {
		this.daysFree = daysFree;
	}
	public List<Date> getDaysNoInfo() {
		return daysNoInfo;
	}
	public void setDaysNoInfo(List<Date> daysNoInfo) {
		this.daysNoInfo = daysNoInfo;
	}
	public List<Date> getDaysReserved() {
		return daysReserved;
	}
	public void setDaysReserved(List<Date> daysReserved) {
		this.daysReserved = daysReserved;
	}
	public Integer getMonth() {
		return month;
	}
	public void setMonth(Integer month) {
		this.month = month;
	}
	public Integer getYear() {
		return year;
	}
	public void setYear(Integer year) {
		this.year = year;
	}
	
	@Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }	

}
