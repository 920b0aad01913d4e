/*
 * Marker interface for the message DAO; MessageDaoImpl holds its statements.
 */
package app.chat.db;

public interface MessageDao {
}
