// Stand-in for the configuration editor of Bixolon's Android JavaPOS library, which no registry
// serves. It keeps the JavaPOS device entries (logical name, category, product, port type,
// address) in a plain text file in the app's files folder, one entry a line, where
// jpos.POSPrinter.open looks a logical name up.
package com.fenvilia.config.editor;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpos.config.JposEntry;

public class BXLConfigLoader {

	/**
	 * Entries are kept here as tab-separated lines; the real loader reads and writes a JavaPOS XML
	 * file.
	 */
	private static final String FILE_NAME = "jpos_entries.txt";

	/** One device entry of the configuration. */
	public static class Entry implements JposEntry {
		public final String logicalName, productName, address;
		public final int deviceCategory, portType;

		Entry(String logicalName, int deviceCategory, String productName, int portType, String address) {
			this.logicalName = logicalName;
			this.deviceCategory = deviceCategory;
			this.productName = productName;
			this.portType = portType;
			this.address = address;
		}

		@Override
		public String getLogicalName() {
			return logicalName;
		}
	}

	private final File file;
	private final List<JposEntry> entries = new ArrayList<>();

	public BXLConfigLoader(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	public void openFile() throws IOException {
		if (!file.isFile()) throw new FileNotFoundException(file.getPath());
		entries.clear();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f.length == 5) {
				entries.add(new Entry(f[0], Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4]));
			}
		}
	}

	public void newFile() {
		entries.clear();
	}

	public List<JposEntry> getEntries() {
		return entries;
	}

	public void removeEntry(String logicalName) {
		for (Iterator<JposEntry> it = entries.iterator(); it.hasNext(); ) {
			if (it.next().getLogicalName().equals(logicalName)) it.remove();
		}
	}

	public void addEntry(String logicalName, int deviceCategory, String productName, int portType, String address) {
		entries.add(new Entry(logicalName, deviceCategory, productName, portType, address));
	}

	public void saveFile() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (JposEntry e : entries) {
			Entry x = (Entry) e;
			sb.append(x.logicalName).append('\t').append(x.deviceCategory).append('\t').append(x.productName)
					.append('\t').append(x.portType).append('\t').append(x.address).append('\n');
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
