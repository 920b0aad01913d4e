/*
 * Declares an interface that has no members at all.
 */
package app.chat.db;

public interface Marker {
}
