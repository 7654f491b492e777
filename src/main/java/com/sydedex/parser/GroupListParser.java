/*
 * Adds nothing to BaseParser beyond a no-argument constructor.
 */
package com.sydedex.parser;

import com.mivebex.attendance.parser.BaseParser;

public class GroupListParser extends BaseParser {

	public GroupListParser() {
	}
	
}
