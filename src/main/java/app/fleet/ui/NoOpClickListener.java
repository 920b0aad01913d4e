/*
 * Dialog click listener that does nothing. Its activity argument is accepted but not kept.
 */
package app.fleet.ui;

import android.content.DialogInterface;

import com.talvolia.activities.AddAddressActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener {
  public NoOpClickListener(AddAddressActivity activity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
  }
}
