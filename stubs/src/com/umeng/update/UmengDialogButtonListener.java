/* Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. */
package com.umeng.update;

/** Told which button of the update dialog was pressed. */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
