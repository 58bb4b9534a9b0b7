/*
 * Wraps xz-java's LZMA streams around file streams and pumps bytes between them with Copy. Errors
 * are logged and not rethrown, so callers get a normal return either way.
 */
package com.galreto.sevenzip;

import android.util.Log;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.LZMAOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packs and unpacks single files in the .lzma format of the LZMA SDK (header with the size).
 */
public class SevenZip
{
	private static final String LOG_TAG = "SevenZip";

	public void SevenZipEncode(File in, File out)
	{
		// The header records in.length() as the uncompressed size, so the decoder knows where the
		// data ends.
		try (InputStream input = new BufferedInputStream(new FileInputStream(in));
			 OutputStream output = new LZMAOutputStream(new BufferedOutputStream(new FileOutputStream(out)),
					 new LZMA2Options(), in.length()))
		{
			Copy(input, output);
		}
		catch (IOException e)
		{
			Log.i(LOG_TAG, "SevenZipEncode failed: " + in);
			e.printStackTrace();
		}
	}

	public void SevenZipDecode(File in, File out)
	{
		// LZMAInputStream reads the header first and takes the size and coder properties from it.
		try (InputStream input = new LZMAInputStream(new BufferedInputStream(new FileInputStream(in)));
			 OutputStream output = new BufferedOutputStream(new FileOutputStream(out)))
		{
			Copy(input, output);
		}
		catch (IOException e)
		{
			Log.i(LOG_TAG, "SevenZipDecode failed: " + in);
			e.printStackTrace();
		}
	}

	private static void Copy(InputStream input, OutputStream output) throws IOException
	{
		// 64 KiB buffer: 1 << 16 = 65536 bytes.
		byte[] buffer = new byte[1 << 16];
		int size;
		// read returns -1 at end of stream and never 0 for a non-empty buffer, so "> 0" stops only
		// at the end.
		while ((size = input.read(buffer)) > 0)
			output.write(buffer, 0, size);
	}
}
