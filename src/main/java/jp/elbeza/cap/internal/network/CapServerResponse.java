package jp.elbeza.cap.internal.network;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.elbeza.cap.internal.misc.CapJsonUtil;

/**
 * An answer of the Cap server ({"status":0,...} on success), or a failure to get one.
 */
public class CapServerResponse {
    public enum ERROR_TYPE {
        /** the request could not be made */
        ServerFail,
        /** no answer: unreachable, or a code other than 2xx */
        UnknownFail,
        /** answered, but the answer could not be read */
        SuccessButExceptionFail
    }

    protected static final String KEY_STATUS = "status";
    private static final String KEY_ERROR = "error";
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CLIENT_ERROR = -1;

    private final Map<String, Object> mResponse;
    private final boolean mIsSuccess;

    protected CapServerResponse(Map<String, Object> response) {
        mResponse = response;
        Object status = response.get(KEY_STATUS);
        mIsSuccess = (status instanceof Number) && ((Number) status).intValue() == STATUS_SUCCESS;
    }

    public static CapServerResponse build(Map<String, Object> response) {
        return new CapServerResponse(response);
    }

    public static CapServerResponse build(ERROR_TYPE errorType) {
        return new CapServerResponse(errorMap(errorType));
    }

    protected static Map<String, Object> errorMap(ERROR_TYPE errorType) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(KEY_STATUS, STATUS_CLIENT_ERROR);
        map.put(KEY_ERROR, errorType.name());
        return map;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String toJsonString() {
        try {
            return CapJsonUtil.stringify(mResponse);
        } catch (Exception e) {
            return "{\"" + KEY_STATUS + "\":" + STATUS_CLIENT_ERROR + "}";
        }
    }
}
