/*
 * Points the library's database health-check servlet at the example's pool.
 */
package net.raldarel.example;

import net.raldarel.common.servlets.IsServerDBUp;

public class DBUp extends IsServerDBUp {
	private static final long serialVersionUID = 1L;

	protected String getDBPool() {
		return Main.POOL;
	}
}
