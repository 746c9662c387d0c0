/*
 * Click listener for a web dialog's close button that reports cancellation to the dialog's
 * FeedCallbacks.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * The close button of a web dialog: ends the request with onCancel() and dismisses the dialog.
 */
public class DialogCloseListener implements View.OnClickListener
{
	final Dialog dialog;
	final FeedCallbacks listener;

	DialogCloseListener(ProgressWebDialog dialog)
	{
		this(dialog, dialog.listener);
	}

	DialogCloseListener(Dialog dialog, FeedCallbacks listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void onClick(View view)
	{
		// The listener is told of the cancel before the dialog is dismissed.
		listener.onCancel();
		dialog.dismiss();
	}
}
