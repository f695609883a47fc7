package com.vellenia.immeet.mode;

import java.io.Serializable;

/**
 * @desc：照片实体类
 * 
 */
public class PhotoModel implements Serializable
{
	/**
	 * Fixed serial version, so serialized photos stay readable while the field layout stays
	 * compatible.
	 */
	private static final long	serialVersionUID	= 1688682917629738896L;
	/**
	 * Numeric photo id; img holds the image as a string.
	 */
	private long				photoid;
	private String				img;

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public long getPhotoid()
	{
		return photoid;
	}

	public void setPhotoid(long photoid)
	{
		this.photoid = photoid;
	}

}
