/*
 * Empty abstract base type for the dialog-user DAO implementation.
 */
package app.chat.db;

public abstract class DialogUserDao {
}
