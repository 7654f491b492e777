/*
 * Adds only a public resJson field to the base parser.
 */
package com.mivebex.attendance.parser;

public class UploadParser extends BaseParser {

	public String resJson;

	public UploadParser() {
		super();
	}

}
