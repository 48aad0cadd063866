/*
 * Wraps a host name as a TLS SNI server name; null or malformed names throw.
 */
package app.net.tls;

import javax.net.ssl.SNIHostName;

public final class SniHostNames {
    public static SNIHostName toSniHostName(String hostname) {
        return new SNIHostName(hostname);
    }
}
