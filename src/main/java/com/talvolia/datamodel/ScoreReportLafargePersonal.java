/*
 * Holds one person's weekly score row: float scores for acceleration, braking, fatigue and time of
 * speed, a total and a distance in meters, keyed by a trip category id and a week string.
 * Accessors copy values unchanged, and number fields not set stay 0.
 */
package com.talvolia.datamodel;

public class ScoreReportLafargePersonal {
    private float acceleration;
    private float braking;
    private float fatigue;
    private float timeOfSpeed;
    /**
     * Stored as given and not worked out from the category scores.
     */
    private float total;
    private float totalDistanceMeters;
    private String tripCategoryId;
    private String week;

    public float getAcceleration() {
        return acceleration;
    }

    public float getBraking() {
        return braking;
    }

    public float getFatigue() {
        return fatigue;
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
     * Setters do no checking; any float, including NaN or a negative one, is stored as given.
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

    public void setTimeOfSpeed(
            float timeOfSpeed) {
        this.timeOfSpeed = timeOfSpeed;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setTotalDistanceMeters(
            float totalDistanceMeters) {
        this.totalDistanceMeters = totalDistanceMeters;
    }

    public void setTripCategoryId(String tripCategoryId) {
        this.tripCategoryId = tripCategoryId;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
