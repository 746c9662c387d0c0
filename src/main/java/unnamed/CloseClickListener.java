/*
 * Builds a DialogCloseListener from a WebAuthDialog and its listener, so a close click cancels the
 * request and dismisses the dialog.
 */
package unnamed;

/**
 * The close button of a WebAuthDialog: the same as DialogCloseListener.
 */
final class CloseClickListener extends DialogCloseListener
{
	CloseClickListener(WebAuthDialog dialog)
	{
		super(dialog, dialog.listener);
	}
}
