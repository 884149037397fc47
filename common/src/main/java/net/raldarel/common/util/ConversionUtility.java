package net.raldarel.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversionUtility 
{
	/**
	 * Returns the items of the array, in order, as a list.
	 */
	public static List<String> listToArray (String[] array)
	{
	   return new ArrayList<String>(Arrays.asList(array));
	}
}
