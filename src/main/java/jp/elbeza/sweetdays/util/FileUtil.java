package jp.elbeza.sweetdays.util;

import jp.elbeza.sweetdays.Variables;

public class FileUtil {
	/**
	 * The app's external directory, with a trailing slash, as MainApplication.onCreate stores it.
	 */
	public static String getExternalDir() {
		return Variables.EXTERNAL_DIR;
	}
}
