/*
 * Plain bean for config values: an integer inner version, release note text, an update type and a
 * string utk. Each value is read and written through its own getter and setter pair.
 */
package com.vellenia.immeet.mode;

public class ConfigModel
{

	private int		innerversion;
	private String	releasenote;
	private int updatetype;
	private String utk;

	public int getInnerversion()
	{
		return innerversion;
	}

	public void setInnerversion(int innerversion)
	{
		this.innerversion = innerversion;
	}

	public String getReleasenote()
	{
		return releasenote;
	}

	public void setReleasenote(String releasenote)
	{
		this.releasenote = releasenote;
	}

	public int getUpdatetype()
	{
		return updatetype;
	}

	public void setUpdatetype(int updatetype)
	{
		this.updatetype = updatetype;
	}

	public String getUtk()
	{
		return utk;
	}

	public void setUtk(String utk)
	{
		this.utk = utk;
	}
	

}
