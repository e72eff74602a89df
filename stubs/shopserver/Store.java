package shopserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop server replacement's data (see ShopServer): named tables of rows, each row a map of
 * column to text. Seeded from the plain data file shop-data.txt ("table NAME", then a tab-separated
 * header line, then one tab-separated line per row; "#" starts a comment); what the app changes,
 * and the files it uploads, stay in memory until the next reset.
 */
public class Store {
	final Path seed;
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	/** What the app uploaded (an avatar's bytes), by the path that the server answered for it. */
	final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	Store(Path seed) throws IOException {
		this.seed = seed;
		reset();
	}

	/** Forgets every change and loads the data file again. */
	synchronized void reset() throws IOException {
		tables.clear();
		uploads.clear();
		List<Map<String, String>> rows = null;
		String[] header = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("#") || line.trim().isEmpty()) {
					continue;
				}
				if (line.startsWith("table ")) {
					rows = table(line.substring(6).trim());
					header = null;
				} else if (header == null) {
					header = line.split("\t");
				} else {
					String[] cells = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < header.length; i++) {
						row.put(header[i], i < cells.length ? cells[i] : "");
					}
					rows.add(row);
				}
			}
		}
	}

	/** The rows of a table, created empty when the data file has none. */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The rows whose columns hold the given values: where(table, column, value, ...). */
	synchronized List<Map<String, String>> where(String name, String... columnsAndValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(name)) {
			boolean match = true;
			for (int i = 0; i < columnsAndValues.length; i += 2) {
				match &= columnsAndValues[i + 1].equals(row.get(columnsAndValues[i]));
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first matching row, or null. */
	public synchronized Map<String, String> first(String name, String... columnsAndValues) {
		List<Map<String, String>> found = where(name, columnsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row, giving it the next free numeric "id" when it has none. */
	synchronized Map<String, String> insert(String name, Map<String, String> row) {
		if (!row.containsKey("id")) {
			long max = 0;
			for (Map<String, String> r : table(name)) {
				try {
					max = Math.max(max, Long.parseLong(r.get("id")));
				} catch (NumberFormatException e) {
					// not numeric
				}
			}
			row.put("id", String.valueOf(max + 1));
		}
		table(name).add(row);
		return row;
	}

	/** A row from alternating column names and values. */
	static Map<String, String> row(String... columnsAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}
}
