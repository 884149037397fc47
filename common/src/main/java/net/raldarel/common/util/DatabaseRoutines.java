/*
 * Loads one record of the given class by equality on its id property, returning the first match or
 * null.
 */
package net.raldarel.common.util;

import java.util.ArrayList;
import java.util.List;

import net.raldarel.common.data.PersistenceInterface;

public class DatabaseRoutines {
	
	public static Object getObjectById(PersistenceInterface pi, long id, @SuppressWarnings("rawtypes") Class clazz) {
		List<SearchCriteria> searchConstraints = new ArrayList<SearchCriteria>();
		searchConstraints.add(new SearchCriteria("id", id, SearchCriteria.searchTypes.EQUALITY));
		@SuppressWarnings("unchecked")
		List<Object> objects = pi.searchClassByCriteria(clazz, searchConstraints);
		Object object = null;
		// An empty result gives null, which callers such as the image servlet use to try another
		// class.
		if (objects.size() != 0) {
			object = objects.get(0);
		}
		
		return object;

	}
}
