/*
 * Write transaction that deletes every row of the schedule table, since the where clause "1"
 * matches all rows. It then clears the scheduleEntry table, but only if the first delete
 * succeeded.
 */
package app.service;

public class ScheduleClearTask implements DatabaseService.WriteTransaction {

    public ScheduleClearTask(DatabaseService service) {
    }

    @Override
    public boolean execute() {
        boolean ok = DatabaseService.database.delete("schedule", "1", null) >= 0;
        ok = ok && DatabaseService.database.delete("scheduleEntry", "1", null) >= 0;
        return ok;
    }
}
