/*
 * Holds one driver's score figures: aggressive, distracted and total scores for the current week
 * and last week, plus a group name, the number of drivers in that group and the driver's rank
 * there. Each getter and setter maps to one field with no computation, and the underscored names
 * are used as they stand.
 */
package com.talvolia.datamodel;

public class ScoreReportAccuscore {
    /**
     * The current_* fields and the last_week_* fields pair up by suffix, so each current score has
     * a matching figure from last week to compare with.
     */
    private int current_aggressive;
    private int current_distracted;
    private int current_total;
    private String group;
    /**
     * These two ints default to 0 until set, so a rank of 0 also means no rank was set.
     */
    private int group_driver_count;
    private int group_rank;
    private int last_week_aggressive;
    private int last_week_distracted;
    private int last_week_total;

    public int getCurrent_aggressive() {
        return current_aggressive;
    }

    public int getCurrent_distracted() {
        return current_distracted;
    }

    public int getCurrent_total() {
        return current_total;
    }

    public String getGroup() {
        return group;
    }

    public int getGroup_driver_count() {
        return group_driver_count;
    }

    public int getGroup_rank() {
        return group_rank;
    }

    public int getLast_week_aggressive() {
        return last_week_aggressive;
    }

    public int getLast_week_distracted() {
        return last_week_distracted;
    }

    public int getLast_week_total() {
        return last_week_total;
    }

    /**
     * No setter checks its value; any int, including a negative one, is stored as given.
     */
    public void setCurrent_aggressive(int _current_aggressive) {
        current_aggressive = _current_aggressive;
    }

    public void setCurrent_distracted(int _current_distracted) {
        current_distracted = _current_distracted;
    }

    public void setCurrent_total(int _current_total) {
        current_total = _current_total;
    }

    public void setGroup(String _group) {
        group = _group;
    }

    public void setGroup_driver_count(int _group_driver_count) {
        group_driver_count = _group_driver_count;
    }

    public void setGroup_rank(int _group_rank) {
        group_rank = _group_rank;
    }

    public void setLast_week_aggressive(int _last_week_aggressive) {
        last_week_aggressive = _last_week_aggressive;
    }

    public void setLast_week_distracted(int _last_week_distracted) {
        last_week_distracted = _last_week_distracted;
    }

    public void setLast_week_total(int _last_week_total) {
        last_week_total = _last_week_total;
    }
}
