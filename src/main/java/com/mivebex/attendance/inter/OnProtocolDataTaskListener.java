/*
 * Adds onPostExecute, which receives an array of parsers, to the per-update parser callback.
 */
package com.mivebex.attendance.inter;

import com.mivebex.attendance.parser.BaseParser;

public interface OnProtocolDataTaskListener extends OnProtocolTaskListener {
	void onPostExecute(BaseParser[] parsers);
}
