package jp.elbeza.cap.internal.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer to /rpc/client/servertime: the server's time (msec), the services it offers the app,
 * maintenance, the app-wall URL and the daily reset interval (sec) of production and sandbox.
 */
public class CapServerTimeResponse extends CapServerResponse {
    private static final String KEY_SERVERTIME = "servertime";
    private static final String KEY_SERVICES = "services";
    private static final String KEY_MAINTENANCE = "maintenance";
    private static final String KEY_WEBURL = "weburl";
    private static final String KEY_RESET_INTERVAL_SEC = "reset_interval_sec";
    private static final String KEY_SANDBOX_RESET_INTERVAL_SEC = "sandbox_reset_interval_sec";

    private long mServertime = 0;
    private List<String> mServiceList = new ArrayList<>();
    private boolean mIsMaintenance = false;
    private String mWeburl = "";
    private long mResetIntervalSec = 0;
    private long mSandboxResetIntervalSec = 0;

    /**
     * @throws ClassCastException when a value has another type than the protocol's
     */
    private CapServerTimeResponse(Map<String, Object> response) {
        super(response);
        if (!isSuccess()) {
            return;
        }
        mServertime = ((Number) response.get(KEY_SERVERTIME)).longValue();
        List<?> services = (List<?>) response.get(KEY_SERVICES);
        if (services != null) {
            for (Object service : services) {
                mServiceList.add((String) service);
            }
        }
        mIsMaintenance = Boolean.TRUE.equals(response.get(KEY_MAINTENANCE));
        if (response.get(KEY_WEBURL) != null) {
            mWeburl = (String) response.get(KEY_WEBURL);
        }
        mResetIntervalSec = longValue(response.get(KEY_RESET_INTERVAL_SEC));
        mSandboxResetIntervalSec = longValue(response.get(KEY_SANDBOX_RESET_INTERVAL_SEC));
    }

    private static long longValue(Object value) {
        return (value == null) ? 0 : ((Number) value).longValue();
    }

    public static CapServerTimeResponse build(Map<String, Object> response) {
        return new CapServerTimeResponse(response);
    }

    public static CapServerTimeResponse build(ERROR_TYPE errorType) {
        return new CapServerTimeResponse(errorMap(errorType));
    }

    public long getServertime() {
        return mServertime;
    }

    public List<String> getServiceList() {
        return mServiceList;
    }

    public boolean isMaintenance() {
        return mIsMaintenance;
    }

    public String getWeburl() {
        return mWeburl;
    }

    /**
     * @return the reset interval of the environment in msec, 0 if the server gave none
     */
    public long getResetIntervalMilisecond(boolean isSandbox) {
        return (isSandbox ? mSandboxResetIntervalSec : mResetIntervalSec) * 1000L;
    }
}
