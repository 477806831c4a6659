package com.galrario.android.fewoapp.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Rectangle in degrees: top = northern latitude, left = western longitude, bottom = southern
 * latitude, right = eastern longitude. Stored serialized inside Region (and thus inside Search
 * rows), so the serialVersionUID must never change.
 */
public class GeoRectangle implements Serializable
{

	private static final long serialVersionUID = 4630219785512316708L;

	private double top;
	private double left;
	private double bottom;
	private double right;

	public double getTop()
	{
		return top;
	}

	public void setTop(double top)
	{
		this.top = top;
	}

	public double getLeft()
	{
		return left;
	}

	public void setLeft(double left)
	{
		this.left = left;
	}

	public double getBottom()
	{
		return bottom;
	}

	public void setBottom(double bottom)
	{
		this.bottom = bottom;
	}

	public double getRight()
	{
		return right;
	}

	public void setRight(double right)
	{
		this.right = right;
	}

	@Override
	public String toString()
	{
		return ToStringBuilder.reflectionToString(this);
	}
}
