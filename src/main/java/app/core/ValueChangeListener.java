package app.core;

/**
 * Registers listener interest in learning of a value or enabled changes.  A value change is
 * specified by {@code currentValue}.  A enabled state change is specified by {@code enabled}.
 */
public interface ValueChangeListener {

    /**
     * Notifies listener that the old {@code currentValue} has been changed and the enabled state is
     * {@code enabled}.
     */
    void onValueChanged(int currentValue, boolean enabled);
}
