/*
 * Settings base type that inherits everything from ForegroundTracker and adds nothing.
 */
package app.base;

import app.service.ForegroundTracker;

public class BaseSettings extends ForegroundTracker {

}
