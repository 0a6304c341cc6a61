/*
 * Flattens an Offices model into static lookups. officesString lists parent names in order, and
 * details maps each parent name to its child names, so index i of officesString lines up with
 * getMsg().get(i).
 */
package com.valradex.choseoffice;

import com.valradex.model.ChildOffice;
import com.valradex.model.Offices;

import java.util.HashMap;
import java.util.List;

public class DataProvider
{

	public static Offices mOffices;

	public static String[] officesString;

	/**
	 * setOffices only adds entries, so names from earlier calls stay, and a repeated parent name
	 * keeps the last child array.
	 */
	public static HashMap<String, String[]> details = new HashMap<String, String[]>();

	public static void setOffices(Offices mOffices)
	{
		DataProvider.mOffices = mOffices;
		
		int length = mOffices.getMsg().size();
		officesString = new String[length];
		for (int i = 0; i < length; i++)
		{
			String[] strs;
			int secondaryLength =  mOffices.getMsg().get(i).getChilds().size();
			List<ChildOffice>  secondaryList = mOffices.getMsg().get(i).getChilds();
			strs = new String[secondaryLength];
			for (int j = 0; j < secondaryLength; j++)
			{
				strs[j] = secondaryList.get(j).getName();
			}
			officesString[i] =  mOffices.getMsg().get(i).getName();
			details.put(officesString[i], strs);
		}
	}
}
