/*
 * One link row saying that a user belongs to a dialog.
 */
package app.chat.db;

public class DialogUserEntity {
    public String dialogId;

    public String userId;

    public DialogUserEntity(String dialogId, String userId) {
        this.dialogId = dialogId;
        this.userId = userId;
    }
}
