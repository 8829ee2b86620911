// Stand-in for the tooltip library's dismiss listener (com.tooltip); no registry serves the library.
package com.tooltip;

public interface OnDismissListener {
	void onDismiss();
}
