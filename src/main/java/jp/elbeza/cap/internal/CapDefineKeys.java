/*
 * Holds string constants only, with no behavior. The scheme prefixes already end in "://", so a
 * "host[:port]" string such as those set in CapConfig can be appended to them directly.
 * ProtocolKey gives the parameter names of a Cap server request, plus the keys of a web RPC's
 * options.
 */
package jp.elbeza.cap.internal;

public class CapDefineKeys {
    public static class HttpProtocolScheme {
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";
    }

    /**
     * Parameter names of the Cap server protocol, and the option keys of a web RPC.
     */
    public static class ProtocolKey {
        public static final String SVER = "sver";
        public static final String TXID = "txid";
        public static final String APPID = "appid";
        public static final String TXTIME = "txtime";
        public static final String USER = "user";
        public static final String OTP = "otp";
        public static final String UUID = "uuid";
        public static final String FPRINT = "fprint";
        public static final String LANG = "lang";
        public static final String OPT = "opt";
        public static final String ATIME = "atime";
        public static final String ACTION = "action";
        public static final String OPTION = "option";
        /**
         * The two timeout keys carry milliseconds and are named like CapRequestOption's
         * setConnectTimeoutMSec and setReadTimeoutMSec.
         */
        public static final String CONNECTTIMEOUTMSEC = "connectTimeoutMSec";
        public static final String READTIMEOUTMSEC = "readTimeoutMSec";
    }
}
