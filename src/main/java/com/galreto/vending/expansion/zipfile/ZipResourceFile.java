/*
 * Maps entry names to their file, data offset and length once, at construction. Later calls hand
 * out descriptors that point at those bytes inside the zip.
 */
package com.galreto.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of one or more expansion zips; an entry of a later file (the patch) hides the same
 * name in an earlier one. Media are stored uncompressed, so each one is read in place.
 */
public class ZipResourceFile {

	/**
	 * Where one entry's raw bytes lie: the file, the byte offset of the data and its size.
	 */
	private static final class Entry {
		final File file;
		final long offset;
		final long length;

		Entry(File file, long offset, long length) {
			this.file = file;
			this.offset = offset;
			this.length = length;
		}
	}

	private final Map<String, Entry> entries = new HashMap<String, Entry>();

	/**
	 * Package-private, so only APKExpansionSupport builds it. Each zip is closed after indexing,
	 * and lookups reopen the file.
	 */
	ZipResourceFile(List<File> zipFiles) throws IOException {
		for (File zipFile : zipFiles) {
			try (ZipFile zip = ZipFile.builder().setFile(zipFile).get()) {
				Enumeration<ZipArchiveEntry> all = zip.getEntries();
				while (all.hasMoreElements()) {
					ZipArchiveEntry entry = all.nextElement();
					// Only STORED entries are indexed, because deflated bytes cannot be handed out
					// as a plain range of the file; a compressed entry is simply absent.
					if (entry.getMethod() == ZipArchiveEntry.STORED)
						entries.put(entry.getName(), new Entry(zipFile, entry.getDataOffset(), entry.getSize()));
				}
			}
		}
	}

	/**
	 * Null when the name is absent or its entry is compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		Entry entry = entries.get(assetPath);
		if (entry == null)
			return null;
		try {
			// Each call opens a fresh descriptor; the caller owns the returned AssetFileDescriptor
			// and must close it.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.offset, entry.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
