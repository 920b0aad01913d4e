package app.chat.db;

/**
 * Interface implemented by UserDataAccess, the queries of messages with their users; it declares
 * no members.
 */
public interface ChatDao {
}
