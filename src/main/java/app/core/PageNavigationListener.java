package app.core;

/**
 * Host callback for paged headers: the left and right arrows, and the page now selected.
 */
public interface PageNavigationListener {

  /**
   * Reports a tap on the left arrow.
   *
   * @param listenerId the id the sending fragment was given
   */
  void onPreviousClicked(int listenerId);

  /**
   * Reports a tap on the right arrow.
   *
   * @param listenerId the id the sending fragment was given
   */
  void onNextClicked(int listenerId);

  /**
   * Reports the page now selected.
   *
   * @param listenerId the id the sending fragment was given
   * @param title      the page's title, empty when there is none
   * @param orgId      the organization id of the page, 0 when there is none
   */
  void onPageShown(int listenerId, String title, int orgId);
}
