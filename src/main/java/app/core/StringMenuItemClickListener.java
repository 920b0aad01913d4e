package app.core;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * A listener for a popup menu item that will send selected item title to an object implementing the
 * {@link DialogStringCallback} interface.
 */
public final class StringMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

  /**
   * The current title the menu items will be checked against.
   */
  public final String title;

  /**
   * The object to send the response.
   */
  public final DialogStringCallback listener;

  /**
   * Constructs an {@code StringMenuItemClickListener}.
   *
   * @param title the current title the menu items will be checked against.
   * @param listener the object to send the response.
   */
  public StringMenuItemClickListener(String title, DialogStringCallback listener) {
    // Must not be null, since onMenuItemClick calls equals on it.
    this.title = title;
    this.listener = listener;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    String text = menuItem.getTitle().toString();
    // Choosing the already current title sends nothing; the click is consumed either way.
    if (!title.equals(text)) {
      if (listener != null) {
        listener.onString(text);
      }
    }
    return true;
  }
}
