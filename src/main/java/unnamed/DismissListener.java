/*
 * Any button press dismisses the dialog and then clears the shared AppContext.dialogOpen flag,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
	final FeedDialogListener owner;

	DismissListener(FeedDialogListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		AppContext.dialogOpen = false;
	}
}
