/*
 * A dialog click listener whose onClick does nothing; the constructor stores nothing.
 */
package app.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener
{
    public DialogDismissListener(JobListAdapter adapter)
    {

    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
