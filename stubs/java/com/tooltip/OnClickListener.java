// Stand-in for the tooltip library's click listener (com.tooltip); no registry serves the library.
package com.tooltip;

public interface OnClickListener {
	void onClick(Tooltip tooltip);
}
