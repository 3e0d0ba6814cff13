/*
 * Static helpers for an app's file storage: two public static path strings, assigned elsewhere,
 * feed the getters, and getWritableDirFile builds a File from the writable path on first use and
 * caches it. Free-space queries go through getFreeDiskSpace, which first creates the directory so
 * getUsableSpace has an existing path to measure. The remaining methods delete trees recursively:
 * fully, up to a count of deletions, or only the files older than a timestamp.
 */
package jp.elbeza.cap.internal.misc;

import android.content.Context;

import java.io.File;

public class CapFileUtil {
	public static String EXTERNAL_DIR = "";
	public static String WRITABLE_DIR = "";

	// for Cache

	private static File mWritableDir;

	/**
	 * 書き込み用ディレクトリ取得
	 */
	public static String getWritableDir() {
		return WRITABLE_DIR;
	}

	/**
	 * resources dir getter.
	 */
	public static String getExternalDir() {
		return EXTERNAL_DIR;
	}

	/**
	 * 書き込みディレクトリのFILEインスタンスを返却します。
	 */
	public static File getWritableDirFile() {
		// The File is built once, so changing WRITABLE_DIR after the first call does not change
		// the cached instance.
		if (null == mWritableDir)
			mWritableDir = new File(getWritableDir());
		return mWritableDir;
	}

	/**
	 * ディレクトリの存在チェックを行う
	 *
	 * @param file   存在チェックを行うボディレクトリのFILEインスタンス
	 * @param create true:存在しない場合、指定したディレクトリを作成する
	 * @return true:指定したディレクトリは存在する。（存在しない場合、作成可能性あり）
	 */
	public static boolean isExistDirectory(File file, boolean create) {
		// Returns the state before any creation, so a directory just made by mkdir still yields
		// false; mkdir creates only the last path element.
		boolean existDir = file.exists();
		if (create && !existDir) {
			file.mkdir();
		}
		return existDir;
	}

	/**
	 * アプリ内部のファイルディレクトリを取得する
	 *
	 * @return アプリ内部のファイルディレクトリのパス
	 */
	public static String getApplicationResourceDir(Context context) {
		return context.getFilesDir().toString();
	}

	/**
	 * 指定ディレクトリを含むストレージの空き容量がlimit以上か判定する。
	 *
	 * @param file  空き容量の計算を行う指定ディレクトリ
	 * @param limit 必要な容量(Byte単位)
	 * @return 空き容量がlimit以上の場合true
	 */
	private static boolean hasEnoughDiskSpace(File file, long limit) {
		long freeDiskSize = getFreeDiskSpace(file);
		return freeDiskSize >= limit;
	}

	/**
	 * 書き込みディレクトリのあるストレージの空き容量を取得する
	 *
	 * @return 空き容量(Byte単位)
	 */
	public static long getFreeDiskSpaceOfResourceDir() {
		return getFreeDiskSpace(getWritableDirFile());
	}

	/**
	 * 指定ディレクトリを（存在しない場合は作成して）含むストレージの空き容量を返却する
	 */
	private static long getFreeDiskSpace(File file) {
		// The directory is created first so that getUsableSpace measures the target volume;
		// File.getUsableSpace returns 0 for a path that does not exist.
		isExistDirectory(file, true);
		return file.getUsableSpace();
	}

	/**
	 * ディレクトリを削除する
	 *
	 * @param dir 削除したいディレクトリを指定する
	 */
	public static void removeDir(File dir) {
		if (dir.isDirectory()) {
			File[] fileList = dir.listFiles();
			for (File file : fileList) {
				removeDir(file);
			}
		}
		// Children are deleted before the directory itself because File.delete fails on a
		// non-empty directory.
		dir.delete();
	}

	/**
	 * ディレクトリを削除する
	 *
	 * @param dir 削除したいディレクトリを指定する
	 * @param removeUpperLimit 上限削除回数
	 */
	public static int removeDirLimited(File dir, int removeUpperLimit) {
		if (removeUpperLimit <= 0) {
			return 0;
		}
		if (dir.exists() == false) {
			return 0;
		}
		if (dir.isDirectory()) {
			File[] fileList = dir.listFiles();
			for (File file : fileList) {
				removeUpperLimit = removeDirLimited(file, removeUpperLimit);
				if (removeUpperLimit <= 0) {
					// Once the budget runs out, the parent directory is not deleted.
					return 0;
				}
			}
		}
		dir.delete();
		// Each visited entry, file or directory, uses one unit of the budget whether or not delete
		// succeeds. For example, a directory with two files and limit 5 returns 2: the files take
		// it from 5 to 4 to 3, and the directory from 3 to 2.
		return removeUpperLimit - 1;
	}

	/**
	 * 指定の日付より古いファイルを削除する
	 * ※ディレクトリは対象外
	 *
	 * @param dir    削除したいディレクトリを指定する
	 * @param millis 基準日(msec)
	 */
	public static void removeFilesInDirectory(File dir, long millis) {
		boolean isDirectory = dir.isDirectory();
		if (isDirectory) {
			File[] fileList = dir.listFiles();
			for (File file : fileList) {
				removeFilesInDirectory(file, millis);
			}
		}
		if (!isDirectory) {
			// lastModified is 0 when the time is unknown or the file is gone, so such files are
			// skipped; directories themselves are never deleted here.
			if (dir.lastModified() > 0 && dir.lastModified() < millis) {
				dir.delete();
			}
		}
	}
}
