package app.core;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * A listener for a popup menu item that will send if selected a boolean response to an object
 * implementing the {@link BoolCallback} interface.
 */
public final class CheckableMenuItemListener implements PopupMenu.OnMenuItemClickListener {

  /**
   * Expected title of the menu items.
   */
  public final String expected;

  /**
   * Current state when the menu items were created.
   */
  public final boolean current;

  /**
   * The object to send the response.
   */
  public final BoolCallback listener;

  /**
   * Constructs an {@code CheckableMenuItemListener}.
   *
   * @param expected expected title of the menu items.
   * @param current current state when the menu items were created.
   * @param listener the object to send the response.
   */
  public CheckableMenuItemListener(String expected, boolean current, BoolCallback listener) {
    this.expected = expected;
    this.current = current;
    this.listener = listener;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    // selected means the clicked item is the expected one.
    String title = menuItem.getTitle().toString();
    boolean selected = title.equals(expected);
    // Reports only a change of state: with current true, picking any other title sends false;
    // picking the expected title sends nothing.
    if (current != selected) {
      if (listener != null) {
        listener.onResult(selected);
      }
    }
    return true;
  }
}
