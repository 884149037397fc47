/*
 * Finds the constant with the given ordinal by linear search, returning null when none matches.
 */
package net.raldarel.common.util;

public class EnumUtility 
{
	public static Enum getEnum (Enum[] enumValues,
			                    int ordinal)
	{
	   Enum locatedEnum = null;
		
	   for (Enum value : enumValues)
	   {
		  if (value.ordinal() == ordinal)
		  {
			  locatedEnum = value;
			  break;
		  }
	   }

	   return locatedEnum;
	}
}
