/*
 * Keeps a static Context from onCreate and hands it to an AdIdTask that loadADID starts.
 */
package jp.elbeza.sweetdays;

import android.content.Context;

public class ADIDService {
	
	private static Context mContext;

	/**
	 * 初期化
	 *
	 */
	public static void onCreate(Context con) {
		mContext = con;
	}
	
	/**
	 * AdIDを取得し、完了時にnativeへ通知する
	 *
	 */
	public static void loadADID() {
		// Requires onCreate to have run first.
		AdIdTask task = new AdIdTask(mContext);
		task.execute();
	}
	
	public static native void nativeCompletedLoadADID( String adid );
}
