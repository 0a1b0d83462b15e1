/* Stand-in for the xUtils3 SDK (org.xutils): image binding, which loads nothing. */
package org.xutils;

import android.widget.ImageView;

/** Leaves the view as it is: avatars are not fetched. */
public class ImageManager {
	/**
	 * xUtils3 would load the image at url into the view.
	 */
	public void bind(ImageView view, String url) {
	}
}
