/*
 * Singleton client that brings the SDK up and keeps it in sync with the server: it syncs server
 * time, reports install and device ids, tracks quest actions and shows web view dialogs.
 * Initialization has two steps. initialize loads stored device, user, interval and quest data from
 * CapSharedDataStore, then tryInitialize requests server time. Success moves the status to
 * Initialzed and sends the install event and UUID; failure drops back to Initializing so a later
 * foreground call can retry. Each outcome reaches the Java listener and, in C++ module mode, a
 * native callback on the UI thread. The status is read and written under the instance lock; the
 * other fields are not locked.
 */
package jp.elbeza.cap.internal;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.cap.CapConfig;
import jp.elbeza.cap.CapSDK;
import jp.elbeza.cap.CapSDKContentViewListener;
import jp.elbeza.cap.CapSDKListener;
import jp.elbeza.cap.internal.misc.CapLogUtil;
import jp.elbeza.cap.internal.misc.CapTimeUtil;
import jp.elbeza.cap.internal.network.CapRequestScheduledExecutor;
import jp.elbeza.cap.internal.network.CapServerResponse;
import jp.elbeza.cap.internal.network.CapServerTimeResponse;
import jp.elbeza.cap.internal.quest.CapQuestAction;
import jp.elbeza.cap.internal.view.CapWebViewDialog;
import jp.elbeza.cap.internal.view.CapWebViewHelper;

public class CapClient {
	/**
	 * Server-time milliseconds of the last foreground refresh, seeded on initial success;
	 * onApplicationWillEnterForeground compares against it to limit refreshes to one per 30
	 * seconds.
	 */
	private static long sLastForegroundCalledTimeMSec;
	/**
	 * Server-time milliseconds recorded each time the app enters the background while initialized
	 * and the service is available.
	 */
	private static long sLastBackgroundCalledTimeMSec;

	/**
	 * Status flow: initialize sets Initializing, tryInitialize sets Requesting, and the
	 * server-time result sets Initialzed or returns to Initializing; an exception inside
	 * initialize resets to NotInitialized.
	 */
	public enum INIT_STATUS {
			NotInitialized,
			Initialzed,
			Initializing,
			Requesting 
	};

	/**
	 * Result callback for server calls; within this class both methods are always called with
	 * null.
	 */
	public interface ServerResponseListener {
		public void onSuccess(Object obj);
		public void onFail(Object obj);
	}
	
    private static CapClient sInstance = null;
	
    private Activity mActivity = null;
    private INIT_STATUS mInitStatus = INIT_STATUS.NotInitialized;
    private CapSDKListener mCapSDKListener = null;
    private CapSDKContentViewListener mCapSDKContentViewListener = null;
    private CapConfig mConfig = new CapConfig();
    /**
     * Created lazily on the UI thread by loadWebFingerPrintId and set to null when dismissed, so
     * the next load builds a new dialog.
     */
    private CapWebViewDialog mFingerPrintView = null;
    /**
     * Reused while it is open; onContentViewDismissed sets it to null so the next showContentView
     * creates a fresh dialog.
     */
    private CapWebViewDialog mContentView = null;
    /**
     * Filled from each successful server-time response: service list, maintenance flag, content
     * URL and reset interval.
     */
    private CapServiceStatus mServiceStatus = new CapServiceStatus();
    /**
     * Quest records keyed by action name; replaced by the stored map during initialize and written
     * back whenever checkAndDoQuestAction marks a change.
     */
    private Map<String, CapQuestAction> mQuestActionData = new HashMap<String, CapQuestAction>();
    private String mUserId = "";
    /**
     * Enable flags keyed by content id; only the app wall entry is set, after each successful
     * server-time response.
     */
    private Map<String, Boolean> mContentViewEnableMap = new HashMap<String, Boolean>();
	
	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Needs both the Initialzed status and a non-null activity, so an initialize call with a null
	 * activity and no earlier setActivity never reports initialized.
	 */
	public boolean isInitialized() {
		synchronized (this) {
			return (mInitStatus == INIT_STATUS.Initialzed) && (this.mActivity!=null);
		}
	}

	public INIT_STATUS getInitStatus() {
		synchronized (this) {
			return mInitStatus;
		}
	}

	public void setInitStatus(INIT_STATUS initStatus) {
		synchronized (this) {
			this.mInitStatus = initStatus;
		}
	}

    public boolean isAvailableService() {
    	return getServiceStatus().isAvailableService();
    }

	public CapSDKListener getCapSDKListener() {
		return mCapSDKListener;
	}
	
    public CapSDKContentViewListener getCapSDKContentViewListener() {
        return mCapSDKContentViewListener;
    }

	public CapConfig getConfig() {
		return mConfig;
	}

	public CapWebViewDialog getFingerPrintView() {
		return mFingerPrintView;
	}

	public CapWebViewDialog getContentView() {
		return mContentView;
	}

	public CapServiceStatus getServiceStatus() {
		return mServiceStatus;
	}

	public Map<String, CapQuestAction> getQuestActionData() {
		return mQuestActionData;
	}

	public void setQuestActionData(Map<String, CapQuestAction> questActionData) {
		this.mQuestActionData = questActionData;
	}

	/**
	 * Lazy singleton; the static lock makes concurrent first calls share one instance.
	 */
	public static synchronized CapClient getInstance() throws Exception {
		if(null == sInstance) {
			sInstance = new CapClient();
		}
		return sInstance;
	}

	/**
	 * returns cap onwall environment
	 * "unknown" or "production" or "sandbox"
	 */
	public String getEnvironment() {
		if(!this.isInitialized()) {
			return "unknown";
		}

		try {
			// Reaches this same instance through the singleton; if that throws, execution falls
			// through to the "sandbox" return.
			return (!CapClient.getInstance().getConfig().isSandbox() ? "production" : "sandbox");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return "sandbox";
	}

	/**
	 * Precedence is the configured URL, then the server-provided URL, then the sandbox default in
	 * sandbox mode only, so production with both empty yields an empty string.
	 */
	public String getCapContentViewUrl() {
		String url = "";
		try {
			url = this.getConfig().getContentViewUrl();
			if (TextUtils.isEmpty(url)) {
				url = this.getServiceStatus().getContentViewUrl();
				if (TextUtils.isEmpty(url) && CapClient.getInstance().getConfig().isSandbox()) {
					url = CapConfig.sCapContentSandboxUrl;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
    	return url;
    }

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Persists immediately, so the load in initialize also writes the same value back to the
	 * store.
	 */
	public void setUserId(String userId) {
		this.mUserId = userId;
		CapSharedDataStore.storeUser(userId);
	}

	/**
	 * A new random UUID on every call.
	 */
	public String generateTxid() {
		return UUID.randomUUID().toString();
	}

	public void initialize(Activity activity, CapConfig config, CapSDKListener listener) {
		// Only a first call from NotInitialized proceeds; calls made while Initializing,
		// Requesting or Initialzed are ignored.
		if(!isInitialized() && mInitStatus == INIT_STATUS.NotInitialized) {
			try{
				setInitStatus(INIT_STATUS.Initializing);

				// A null activity keeps any activity set earlier through setActivity.
				if(null != activity) {
					this.setActivity(activity);
				}
				this.mConfig = config;
				this.mCapSDKListener = listener;
	
				// Runs before the loads below, so caches cleared on first startup are not read
				// back.
				CapSharedDataStore.checkFirstStartupAndCleanCaches(activity);

				if(this.getConfig().isDebug()) {
					CapLogUtil.debugLog("CapClient.initialize called with config: " +  this.getConfig().toJson());
				}

				// With no advertising id on the device, the stored UUID is used in its place.
				if(TextUtils.isEmpty(CapDevice.getInstance().getAdvertisingId())) {
					String advertiserID = CapSharedDataStore.loadUUID();
					CapDevice.getInstance().setAdvertisingId(advertiserID);
				}
				
				String fingerprintId = CapSharedDataStore.loadFingerprintId();
				if(!TextUtils.isEmpty(fingerprintId)) {
					CapDevice.getInstance().setFingerprintId(fingerprintId);
				}
				
				// A stored interval is applied only when positive; otherwise the service status
				// keeps its own value.
				long resetInterval = CapSharedDataStore.loadResetIntervalMSecs();
				if(resetInterval > 0) {
					this.getServiceStatus().setResetIntervalMSec(resetInterval);
				}
				
				this.setUserId(CapSharedDataStore.loadUser());
				this.setQuestActionData(CapSharedDataStore.loadQuestActionData());

				// Status is Initializing here, so tryInitialize goes on to request server time.
				this.tryInitialize();
			} catch(Exception e) {
				// Resetting to NotInitialized lets a later initialize call run again; the listener
				// then learns the result from isInitialized, which is false with this status.
				setInitStatus(INIT_STATUS.NotInitialized);
				e.printStackTrace();
				try {
					final boolean isFinalInitialzed = this.isInitialized();
					if(null != listener) {
						listener.onInitialized(isFinalInitialzed);
					}
					if(this.getConfig().isCppModule() && this.mActivity != null) {
						this.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CapSDK.nativeInitializeOnIntialized(isFinalInitialzed);
							}
						});				
					}
					
					// Clears the activity, config and listener so a retry starts from defaults.
					if(!isInitialized()) {
						this.mActivity = null;
						this.mConfig = new CapConfig();
						this.mCapSDKListener = null;
					}
				} catch(Exception ie) {
				}
			}
		}
	}

	/**
	 * Runs only from Initializing. Setting Requesting first stops a foreground call from starting
	 * a second request while one is pending.
	 */
	public void tryInitialize() {
		if(!isInitialized() && (INIT_STATUS.Initializing == mInitStatus)) {
			setInitStatus(INIT_STATUS.Requesting);
			this.requestServerTime(new ServerResponseListener() {
				@Override
				public void  onSuccess(Object obj) {
					// Set before the sends below, because checkAndSendInstalled and sendUUID
					// return early unless isInitialized is true.
					setInitStatus(INIT_STATUS.Initialzed);

					if(isAvailableService()) {
						CapClient.this.checkAndSendInstalled();
						CapClient.this.sendUUID();

						try {
							// Seeds the foreground timestamp so a foreground event within 30
							// seconds of startup does not repeat these requests.
							CapClient.sLastForegroundCalledTimeMSec = CapServerTime.getInstance().getServerTimeMsec();
							CapRequestScheduledExecutor.getInstance().checkAndRun();
						} catch(Exception e) {
						}
					}

					try {
						final boolean isFinalInitialzed = isInitialized();
						if(null != mCapSDKListener) {
							mCapSDKListener.onInitialized(isFinalInitialzed);
						}
    					if(getConfig().isCppModule() && mActivity != null) {
    						mActivity.runOnUiThread(new Runnable() {
    							@Override
    							public void run() {
    								CapSDK.nativeInitializeOnIntialized(isFinalInitialzed);
    							}
    						});				
    					}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void  onFail(Object obj) {
					// Returning to Initializing is what lets onApplicationWillEnterForeground
					// retry through tryInitialize.
					setInitStatus(INIT_STATUS.Initializing);

					final boolean isFinalInitialzed = isInitialized();
					if(null != mCapSDKListener) {
						mCapSDKListener.onInitialized(isFinalInitialzed);
					}

					if(getConfig().isCppModule() && mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CapSDK.nativeInitializeOnIntialized(isFinalInitialzed);
							}
						});				
					}
				}
			});
        }
	}
	
	/**
	 * The listener may be null. On success the server time, service status, reset interval and app
	 * wall flag are updated. The finally block reports success or failure even if an update
	 * throws, and a failure to start the request reports onFail.
	 */
	public void  requestServerTime(final ServerResponseListener listener) {
		try {
			CapClientConnector.getInstance().
				requestServerTime(new CapClientConnector.ServerTimeResponseListener() {
				@Override
				public void onComplete(CapServerTimeResponse response) {
					try {
						if(response.isSuccess()) {
							CapServerTime.getInstance().updateServerTime(response.getServertime());
							CapClient.this.getServiceStatus().setServiceList(response.getServiceList());
							CapClient.this.getServiceStatus().setMainenance(response.isMaintenance());
							CapClient.this.getServiceStatus().setContentViewUrl(response.getWeburl());

                            // Only a positive interval is applied, and it is also stored so the
                            // next initialize starts with it.
                            long serverIntervalTime = response.getResetIntervalMilisecond(CapClient.getInstance().getConfig().isSandbox());
							if(serverIntervalTime > 0) {
								CapClient.this.getServiceStatus().setResetIntervalMSec(serverIntervalTime);
                                CapSharedDataStore.storeResetIntervalMSecs(serverIntervalTime);
                            }

							// The app wall may open only while the server is not in maintenance.
							boolean canOpenContentWall = !response.isMaintenance();
							CapClient.this.setContentViewEnabled("ELBEZA_APP_WALL", canOpenContentWall);
							
							CapLogUtil.debugLog("CapClient.requestServerTime contentId: ELBEZA_APP_WALL" +
									", enabled: " + canOpenContentWall + 
									", resetIntervalMSec: " + CapClient.this.getServiceStatus().getResetIntervalMSec());
						}
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						if(null != listener) {
							if(response.isSuccess()) {
								listener.onSuccess(null);
							} else {
								listener.onFail(null);
							}
						}
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
			if(null != listener) {
				listener.onFail(null);
			}
		}
	}
	
	/**
	 * Sends the install event only while the device has not yet marked it as tracked.
	 */
	public void checkAndSendInstalled() {
		CapLogUtil.debugLog("CapClient.checkAndSendInstalled called.");
		if(!this.isInitialized() || !this.isAvailableService()) {
			return;
		}

		try {
			if(!CapDevice.getInstance().isInstallEventTracked()) {
				CapClient.getInstance().sendInstallEvent(null);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A request id kept on CapDevice marks a send in progress. The callback clears it before
	 * checking the result, so after a failure a later call can send again.
	 */
	public void sendInstallEvent(final ServerResponseListener listener) {
		CapLogUtil.debugLog("CapClient.sendInstallEvent called.");
		if(!this.isInitialized() || !this.isAvailableService()) {
			return;
		}

		try {
			if(CapDevice.getInstance().isInstallEventTrackingInprogress()) {
				CapLogUtil.debugLog("CapClient.sendInstallEvent called but in progress found.");
				return;
			}

			long requestId = CapClientConnector.getInstance().
				sendInstallEvent(new CapClientConnector.ServerResponseListener() {
					@Override
					public void onComplete(CapServerResponse response) {
						try {
							CapDevice.getInstance().clearInstallEventTrackingRequestId();
						} catch(Exception e) {
							e.printStackTrace();
						}

						if(response.isSuccess()) {
							try {
								CapLogUtil.debugLog("CapClient.sendInstallEvent called succeed.");
								CapDevice.getInstance().setInstallEventTracked();
							} catch(Exception e) {
								e.printStackTrace();
							}
							if(null != listener) {
								listener.onSuccess(null);
							}
						} else {
							if(null != listener) {
								listener.onFail(null);
							}
						}
					}
				});

			CapDevice.getInstance().setInstallEventTrackingRequestId(requestId);
		} catch(Exception e) {
			e.printStackTrace();
			if(null != listener) {
				listener.onFail(null);
			}
		}
	}

	/**
	 * Returns without sending when no user id is set; otherwise sends the device unique id and
	 * fingerprint id.
	 */
	public void sendUUID() {
		CapLogUtil.debugLog("CapClient.sendUUID called.");
		if(!this.isInitialized() || !this.isAvailableService()) {
			return;
		}

		if(TextUtils.isEmpty(this.getUserId())) {
			return;
		}

		try {
			String advertisingId = CapDevice.getInstance().getDeviceUniqueId();
			String fingerPrintId = CapDevice.getInstance().getFingerprintId();
			CapClientConnector.getInstance().sendUUID(advertisingId, fingerPrintId);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Runs under the instance lock because it reads and changes the shared quest map. The stored
	 * record's type, not the passed actionType, decides the branch, and a daily record older than
	 * the reset interval is replaced.
	 */
	public void checkAndDoQuestAction(String action, String actionType, int actionCompleteCount, String key) {
        CapLogUtil.debugLog("CapClient.checkAndDoQuestAction called with action: " + action +
				", actionType :" + actionType +", actionCompleteCount :" + actionCompleteCount);
	
        synchronized(this) {
            try {
				boolean isNeedStore = false;
				boolean isNewAction = false;

                long currentTimeMSec = CapServerTime.getInstance().getServerTimeMsec();
                CapQuestAction questActionData = this.getQuestActionData().get(action);

                if(null == questActionData) {
                	isNewAction = true;
                } else {
                    long updateTimeMSec = questActionData.getUpdateTime();
                    long resetIntervalMSec = this.getServiceStatus().getResetIntervalMSec();
					// daily actions expire after the reset interval and start over
					if("D".equals(questActionData.getActionType()) && CapTimeUtil.isOlderThanJapaneseByIntervalTime(
							CapServerTime.getInstance().getServerTimeMsec(), updateTimeMSec, resetIntervalMSec)) {
                        this.getQuestActionData().remove(action);
						isNewAction = true;
						CapLogUtil.debugLog("CapClient.checkAndDoQuestAction DAILY type expired data" +
								" removed with action: " + action);
					}
                }

				// A new record takes the passed type, completion count, current server time and
				// key, and marks the map for storing.
				if(isNewAction) {
					questActionData = CapQuestAction.build(action, actionType, actionCompleteCount, currentTimeMSec, key);
                    this.getQuestActionData().put(action, questActionData);
                    isNeedStore = true;
                }

				// Daily actions send exactly once, when the count reaches actionCompleteCount. For
				// example, with a target of 3 and a count going from 2 to 3, the action is sent
				// and the update time stamped; later calls see 3 >= 3 and skip until the reset
				// interval passes. A step below the target on an existing record stays in memory
				// and is not stored.
				if("D".equals(questActionData.getActionType())) {
					if(questActionData.getActionCount() >= actionCompleteCount) {
						CapLogUtil.debugLog("CapClient.checkAndDoQuestAction DAILY action count exceed" +
								" and skip actionCount:" + questActionData.getActionCount());
					} else if(questActionData.increaseActionCount() == actionCompleteCount) {
						questActionData.setUpdateTime(currentTimeMSec);
						this.sendAction(action, actionType, questActionData.getUpdateTime(), key);
						isNeedStore = true;
					}
				} else if("T".equals(questActionData.getActionType())) {
					questActionData.setActionCount(1);
					if(isNewAction) {
						this.sendAction(action, actionType, questActionData.getActionTime(), key);
					} else {
						CapLogUtil.debugLog("CapClient.checkAndDoQuestAction TASK type already fired with" +
								" action: " + action);
					}
				}

                // Writes the whole map, not just the changed record.
                if(isNeedStore) {
                    CapLogUtil.debugLog("CapClient.checkAndDoQuestAction storeQuestActionData Begin");
                    CapSharedDataStore.storeQuestActionData(this.getQuestActionData());
                    CapLogUtil.debugLog("CapClient.checkAndDoQuestAction storeQuestActionData Done");
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}
		
	/**
	 * Thin wrapper around the connector; errors are logged and swallowed.
	 */
	public void sendAction(String action, String actionType, long actionTime, String key) {
		CapLogUtil.debugLog("CapClient.sendAction called with action: " + action + ", actionType :" + actionType);
		try {
			CapClientConnector.getInstance().sendAction(action, actionType, actionTime, key);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Ids never set, including any before the first server-time success, report false.
     */
    public boolean canOpenContentView(String contentId) {
        if(mContentViewEnableMap.containsKey(contentId)) {
            return mContentViewEnableMap.get(contentId);            
        }
        return false;
    }

	private void setContentViewEnabled(String contentId, boolean isEnabled) {
	    mContentViewEnableMap.put(contentId, isEnabled);
	}

	/**
	 * Replaces the dismiss listener on every call. The dialog and WebView work runs on the UI
	 * thread, and an open dialog is reused with a new URL.
	 */
	public void showContentView(final Activity activity, final String contentId, 
            final CapSDKContentViewListener listener) {
        this.mCapSDKContentViewListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				try {
					String baseUrl = CapClient.this.getCapContentViewUrl();
					Map<String, Object> param = CapWebViewHelper.generateWebInitValue(activity.getApplicationContext());
					if(null == CapClient.this.mContentView) {
						CapClient.this.mContentView = new CapWebViewDialog(activity, contentId, param);
					}

					int appid = CapClient.this.getConfig().getAppid();
					// The final URL is the base URL plus a suffix built from the activity, app id
					// and base URL.
					String url = baseUrl + CapWebViewHelper.getDefaultUrlSuffix(activity, appid, baseUrl);
					CapLogUtil.debugLog("CapClient.showContentView will be loaded with contentId:" + contentId +
							", url:" + url);
					CapClient.this.mContentView.show();
					CapClient.this.mContentView.loadUrl(url);
				} catch(Exception e) {
					e.printStackTrace();
				}
            }
        });	
    }

    /**
     * Falls back to the stored activity and does nothing if neither exists.
     */
    public void loadWebFingerPrintId(Activity activity) {
		if(null == activity) {
			activity = this.getActivity();
		}

	    if(null == activity) {
	        return; 
	    }
	        
		final Activity act = activity;
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				String contentId = CapWebViewDialog.FINGERPRINT_CONTENT_ID;
				if(null == mFingerPrintView) {
					// Built with null init parameters, unlike the content view dialog.
					mFingerPrintView = new CapWebViewDialog(act, contentId, null);
				}
		
				String fingerPrintHtml = CapWebViewHelper.getFingerPrintGetterHtml();
				CapLogUtil.debugLog("CapClient.loadWebFingerprint will be loaded with contentId:" + contentId);
				mFingerPrintView.loadHtml(fingerPrintHtml);		
	        }
	    }); 
	}

	/**
	 * Clears the fingerprint dialog whatever contentId was passed; the content id check only
	 * controls the extra log.
	 */
	public void onFingerPrintViewDismissed(String contentId) {
        CapLogUtil.debugLog("CapClient.onFingerPrintViewDismissed called with contentId: " + contentId);
		this.mFingerPrintView = null;
		if(CapWebViewDialog.FINGERPRINT_CONTENT_ID.equals(contentId)) {
			try {
		        CapLogUtil.debugLog("CapClient.onFingerPrintViewDismissed called and got with contentId: " +
						CapWebViewDialog.FINGERPRINT_CONTENT_ID + ", fpid:" +
						CapDevice.getInstance().getFingerprintId());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Clearing the dialog first means a later showContentView builds a new one. Then the Java
	 * listener is told, followed by the native callback on the UI thread in C++ module mode.
	 */
	public void onContentViewDismissed(String contentId, int dismissMode) {
        CapLogUtil.debugLog("CapClient.onContentViewDismissed called with contentId: " + contentId +
				", responseCode: " + dismissMode);
		this.mContentView = null;

		if(null != this.mCapSDKContentViewListener) {
			this.mCapSDKContentViewListener.onContentViewDismissed(contentId, dismissMode);
		}

		try {
			if (getConfig().isCppModule() && this.mActivity != null) {
				final String finalContentId = contentId;
				final int finalDismissMode = dismissMode;
				this.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CapSDK.nativeContentViewOnContentDismissed(finalContentId, finalDismissMode);
					}
				});
			}
		} catch (Exception e) {
		    e.printStackTrace();
	   	}
	}

    public void onApplicationWillEnterForeground() {
        try {
			// While not initialized, each foreground event retries initialization, which only acts
			// if the status is Initializing.
			if(!this.isInitialized()) {
				this.tryInitialize();
				return;
			} 

			if(!this.isAvailableService()) {
				CapLogUtil.debugLog("CapClient.onApplicationWillEnterForeground called but sevice not available!");
				return;
			}

			// Forwards the event to the open content page's WebView.
			if(null != this.mContentView) {
				CapWebViewHelper.callOnApplicationWillEnterForeground(this.mContentView.getWebView());
			}

            long currentTimeMillis = CapServerTime.getInstance().getServerTimeMsec();

            // The throttle uses server time: with the last refresh at 100000, a call at 125000
            // skips (difference 25000) while one at 131000 refreshes.
            if(currentTimeMillis - sLastForegroundCalledTimeMSec > 30000) { // 30secs
                try {
                    this.checkAndSendInstalled();
                    this.sendUUID();
					this.requestServerTime(null);
					CapRequestScheduledExecutor.getInstance().checkAndRun();
                } catch(Exception e) {
					e.printStackTrace();
                } finally {
				   // Updated even if a step throws, so a failing refresh is not retried until the
				   // next 30-second window.
				   sLastForegroundCalledTimeMSec = currentTimeMillis;
				}
		    }
        } catch(Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Only notifies the open content page and records the time; it never starts initialization.
     */
    public void onApplicationDidEnterBackground() {
        try {
			if(!this.isInitialized()) {
				return;
			} 

			if(!this.isAvailableService()) {
				CapLogUtil.debugLog("CapClient.onApplicationDidEnterBackground called but sevice not available!");
				return;
			}

			if(null != this.mContentView) {
				CapWebViewHelper.callOnApplicationDidEnterBackground(this.mContentView.getWebView());
			}

            sLastBackgroundCalledTimeMSec = CapServerTime.getInstance().getServerTimeMsec();
        } catch(Exception e) {
			e.printStackTrace();
		}
    }
}
