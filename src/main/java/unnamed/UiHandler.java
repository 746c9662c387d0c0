package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Runs the view changes on the UI thread. Message "type" 2 attaches the view whose code is under
 * "view", 3 detaches it and 4 shows the text input.
 */
public final class UiHandler extends Handler
{
	/**
	 * Messages come with a Bundle; "view" is read only for types 2 and 3.
	 */
	final UltimateFun fun;

	public UiHandler(UltimateFun fun)
	{
		// The main looper makes messages posted from any thread run on the UI thread.
		super(Looper.getMainLooper());
		this.fun = fun;
	}

	@Override
	public void handleMessage(Message msg)
	{
		Bundle data = msg.getData();
		// A missing "type" reads as 0, and 0 or any unknown type is ignored.
		switch (data.getInt("type"))
		{
			case 2:
				UltimateFun.attachView(UltimateFun.getView(data.getInt("view")));
				break;
			case 3:
				UltimateFun.detachView(UltimateFun.getView(data.getInt("view")));
				break;
			case 4:
				fun.showInput();
				break;
		}
	}
}
