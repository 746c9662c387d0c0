/*
 * Canvas subclass that adds nothing to Canvas(Bitmap); drawing on it writes into the given bitmap,
 * which must be mutable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A canvas drawing on a menu icon's bitmap.
 */
public final class IconCanvas extends Canvas
{
	public IconCanvas(Bitmap bitmap)
	{
		super(bitmap);
	}
}
