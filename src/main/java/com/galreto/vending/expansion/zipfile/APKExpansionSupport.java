/*
 * Builds a ZipResourceFile from whichever of the two expansion files exist, and returns null when
 * neither does.
 */
package com.galreto.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the APK expansion files (main.<version>.<package>.obb and patch.<version>.<package>.obb)
 * where the device keeps them: <external storage>/Android/obb/<package>/.
 */
public class APKExpansionSupport {

	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		List<File> files = new ArrayList<File>();

		File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
		// A version of 0 or less skips the file. For example, version 3 for package com.x looks
		// for main.3.com.x.obb.
		if (mainVersion > 0 && main.isFile())
			files.add(main);
		// The patch is added after main, so its entries replace main's entries of the same name.
		File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
		if (patchVersion > 0 && patch.isFile())
			files.add(patch);

		return files.isEmpty() ? null : new ZipResourceFile(files);
	}
}
