/*
 * Runnable that, when run, reports CANNOT_SHARE to native code through DeviceService.
 */
package jp.elbeza.sweetdays;

class CannotShareRunnable implements Runnable{
	@Override
	public void run() {
		DeviceService.atUIThread_nativeCompletedShare(DeviceService.CANNOT_SHARE);
	}
}
