/*
 * Callback that is handed a BaseParser; PushModel uses it to receive parsed server responses to
 * its requests.
 */
package com.mivebex.attendance.inter;

import com.mivebex.attendance.parser.BaseParser;

public interface OnProtocolTaskListener {
	void onProgressUpdate(BaseParser parser);
}
