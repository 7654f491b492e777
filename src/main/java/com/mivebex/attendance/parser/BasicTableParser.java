/*
 * Runs a list of tables against each parsed response. After the base parse, every table gets the
 * root JSON object when the status is SUCCESS, and it is always advanced with parseNext. A table
 * whose current parse index is still below its parse count is then dropped from the list.
 * getTables hands out a reversed copy, so callers cannot change the internal order.
 */
package com.mivebex.attendance.parser;

import com.mivebex.attendance.table.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 默认表格解析
 *
 */
public class BasicTableParser extends BaseParser {
	protected HttpUriRequest httpUriRequest;
	protected List<Table> tables = new ArrayList<Table>();
	
	public List<Table> getTables() {
		// A reversed copy: the parser's own order stays as the tables were added.
		List<Table> reversed = new ArrayList<Table>(tables);
		Collections.reverse(reversed);
		return reversed;
	}

	public void addTable(Table table) {
		tables.add(table);
	}
	
	@Override
	public void parse(String json) {
		super.parse(json);
		
		Iterator<Table> iterator = tables.iterator();
		while(iterator.hasNext()) {
			Table table = iterator.next();
			// On a failed response the table still advances but gets no new JSON object.
			if(getCode() == BaseParser.SUCCESS) {
				table.setJSONObject(getObj());
			}
			table.parseNext();
			
			if(table.getCurParseIndex() < table.getParseCount()) {
				// Removing through the iterator lets the loop drop entries while it walks the
				// list.
				iterator.remove();
			}
		}
	}
}
