package app.core;

/**
 * Host callback for paged headers: the left and right arrows, and the page now selected.
 */
public interface PageNavigationListener {

  /**
   * Updates the session state.
   *
   * @param sessionState the session state
   */
  void onSessionState(int sessionState);

  /**
   * Updates phase change and its phase.
   *
   * @param phase the new phase
   */
  void onPhaseChanged(int phase);

  /**
   * Reports a received item.
   *
   * @param scale   scale to apply to score items
   * @param eofType the type of the item
   * @param score   the score of the item
   */
  void onItemReceived(int scale, String eofType, int score);
}
