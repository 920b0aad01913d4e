/*
 * Marker interface for the user DAO.
 */
package app.chat.db;

public interface UserDao {
}
