/*
 * Declares the dialog row operations: look up by id, update and delete.
 */
package app.chat.db;

/**
 * Dao for {@link DialogEntity}
 */
public abstract class DialogDao {

    public abstract DialogEntity findById(String sid);

    public abstract void update(DialogEntity dialog);

    public abstract void delete(DialogEntity dialog);
}
