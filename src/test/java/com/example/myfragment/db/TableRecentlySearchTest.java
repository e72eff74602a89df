/*
 * Checks the recent-search table reached through TANGHUdb.tableRecentlySearch. Adding thirteen
 * distinct words and then repeating the newest must leave twelve rows, newest first, with each
 * word once. Deleting by id must remove only that row.
 */
package com.example.myfragment.db;

import static org.junit.Assert.assertEquals;

import com.example.myfragment.entity.SearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableRecentlySearchTest {

	private static SearchInfo word(String name) {
		SearchInfo info = new SearchInfo();
		info.name = name;
		return info;
	}

	@Test
	public void keepsTheTwelveNewestWordsOnceEachNewestFirst() {
		// The application opens the database at start.
		TableRecentlySearch table = TANGHUdb.tableRecentlySearch;
		for (int i = 1; i <= 13; i++) {
			table.add(word("w" + i));
		}
		// w13 is added a second time. A second row here would push w2 out and break the index-11
		// check below, so the table must keep the word once and move it to the front.
		table.add(word("w13"));

		List<SearchInfo> found = table.find();
		assertEquals(12, found.size());
		assertEquals("w13", found.get(0).name);
		assertEquals("w2", found.get(11).name);

		// The row ids come back from find(), so delete works on the id the table itself assigned
		// rather than on the word.
		table.delete(found.get(0).id);
		assertEquals("w12", table.find().get(0).name);
	}
}
