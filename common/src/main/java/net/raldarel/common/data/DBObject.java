/*
 * Marks persisted types that expose a long id; ID names that property.
 */
package net.raldarel.common.data;

public interface DBObject {
    public static final String ID = "id";

    public long getId();
}
