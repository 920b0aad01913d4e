/*
 * Holds one group's weekly score row: float scores for acceleration, braking, fatigue and time of
 * speed, a total and a distance, plus the group's rank and size. It is keyed by group id,
 * organisation id, trip category id and a week string. Accessors copy values unchanged, and the
 * personal report class has the same score fields without the group, organisation, team and rank
 * fields.
 */
package com.talvolia.datamodel;

public class ScoreReportLafargeGroup {
    /**
     * The category scores and total are floats and are not combined anywhere here; total is
     * stored, not worked out from the others.
     */
    private float acceleration;
    private float braking;
    private float fatigue;
    private int groupId;
    private int groupSize;
    private int orgId;
    private int rank;
    private String teamName;
    private float timeOfSpeed;
    private float total;
    /**
     * Distance in meters, as the name says, kept as a float.
     */
    private float totalDistanceMeters;
    /**
     * Ids for trip category and week are strings whose format is not checked here.
     */
    private String tripCategoryId;
    private String week;


    /**
     * Getters return the stored values; number fields not set stay 0 and strings stay null.
     */
    public float getAcceleration() {
        return acceleration;
    }

    public float getBraking() {
        return braking;
    }

    public float getFatigue() {
        return fatigue;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getRank() {
        return rank;
    }

    public String getTeamName() {
        return teamName;
    }

    public float getTimeOfSpeed() {
        return timeOfSpeed;
    }

    public float getTotal() {
        return total;
    }

    public float getTotalDistanceMeters() {
        return totalDistanceMeters;
    }

    public String getTripCategoryId() {
        return tripCategoryId;
    }

    public String getWeek() {
        return week;
    }

    /**
     * Setters store values without checks, so out-of-range or negative scores are kept as given.
     */
    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public void setBraking(float braking) {
        this.braking = braking;
    }

    public void setFatigue(float fatigue) {
        this.fatigue = fatigue;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTimeOfSpeed(float timeOfSpeed) {
        this.timeOfSpeed = timeOfSpeed;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setTotalDistanceMeters(float totalDistanceMeters) {
        this.totalDistanceMeters = totalDistanceMeters;
    }

    public void setTripCategoryId(String tripCategoryId) {
        this.tripCategoryId = tripCategoryId;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
