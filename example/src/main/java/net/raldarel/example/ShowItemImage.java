/*
 * Serves stored images by id through the library's image servlet, reading from the example pool.
 */
package net.raldarel.example;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.servlets.ShowImage;

public class ShowItemImage extends ShowImage {
	private static final long serialVersionUID = 1L;

	protected PersistenceInterface getPersistenceInterface() {
		return new PersistenceInterface(Main.POOL);
	}
}
