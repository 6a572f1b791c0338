/*
 * Looks up resource ids by name in the calling app's package and loads images from file paths.
 */
package com.zenravio.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class ResourceUtil {

	public static final String LAYOUT_TYPE = "layout";

	public static final String ID_TYPE = "id";
	public static final String DRAWABLE_TYPE = "drawable";

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * Expects a dotted path such as "R.id.dialog_confirm", reading segment 1 as the type and
	 * segment 2 as the name; fewer than three segments throws.
	 */
	public static int getIdentifierByPath(Context context, String packagePath) {
		String[] idPath = packagePath.split("\\.");
		return context.getResources().getIdentifier(idPath[2], idPath[1],
				context.getPackageName());
	}

	public static void setImageFromFile(ImageView imageView, String file) {
		if (imageView == null || TextUtils.isEmpty(file)
				|| !(new File(file).exists())) {
			return;
		}

		// Load errors are printed to stderr and not rethrown.
		try {
			imageView.setImageURI(Uri.fromFile(new File(file)));
		} catch (Exception e) {
			System.err.print(e.getMessage());
		}
	}

}
