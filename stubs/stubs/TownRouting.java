// Stands in for the network between the app and the servers it calls: the DNS and TLS route from
// the app's https URLs (the town's APIs, the upload host, bit.ly, the Google geocoder, Nominatim)
// to those servers. It sends exactly the hosts the app names to TownServer on 127.0.0.1, with the
// app's URLs unchanged; every other host goes to the JDK's own handler untouched.
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A URL stream handler factory for "http" and "https", installed once per JVM.
 *
 * A routed URL such as https://moked.example/api/get_streets.php?cityId=2 is opened as a plain
 * HttpURLConnection to http://127.0.0.1:PORT/moked.example/api/get_streets.php?cityId=2 (the host
 * becomes the first path segment, so the server knows which host was asked).
 *
 * The port lives in a system property, not in a static field: Robolectric loads this class once per
 * sandbox class loader, while the JVM keeps the one factory installed first. Every copy reads the
 * same property, so a server started later (from any class loader) retargets the installed factory.
 */
public final class TownRouting implements URLStreamHandlerFactory {

    /** The hosts the app's code names for its servers. */
    public static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "service.municipal.example",
            "moked.example",
            "uploads.example",
            "helpdesk.example",
            "service.example",
            "portal.city.example",
            "api.bit.ly",
            "maps.googleapis.com",
            "nominatim.openstreetmap.org"));

    static final String PORT_PROPERTY = "stubs.townserver.port";
    static final String INSTALLED_PROPERTY = "stubs.townrouting.installed";

    // URLs made before the factory is installed keep the JDK's own handlers. A URL built against
    // one of them as context, with the same protocol, inherits that handler.
    private final URL defaultHttp;
    private final URL defaultHttps;

    private TownRouting() throws MalformedURLException {
        defaultHttp = new URL("http://localhost/");
        defaultHttps = new URL("https://localhost/");
    }

    /**
     * Points the routed hosts at 127.0.0.1:port. Installs the factory the first time; later calls,
     * from any class loader, only change the port.
     */
    public static void install(int port) {
        synchronized (URL.class) {
            if (System.getProperty(INSTALLED_PROPERTY) == null) {
                try {
                    URL.setURLStreamHandlerFactory(new TownRouting());
                } catch (Error | MalformedURLException e) {
                    throw new IllegalStateException("another URLStreamHandlerFactory is already installed", e);
                }
                System.setProperty(INSTALLED_PROPERTY, "true");
            }
            System.setProperty(PORT_PROPERTY, Integer.toString(port));
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if ("http".equalsIgnoreCase(protocol)) return new Handler(defaultHttp, 80);
        if ("https".equalsIgnoreCase(protocol)) return new Handler(defaultHttps, 443);
        return null; // every other protocol: the JDK's own
    }

    static boolean routed(URL u) {
        return u.getHost() != null && HOSTS.contains(u.getHost().toLowerCase());
    }

    /** The local address a routed URL is sent to. */
    static URL target(URL u) throws IOException {
        String port = System.getProperty(PORT_PROPERTY);
        // Until TownServer starts, routed hosts fail here with an IOException rather than reaching
        // the real servers.
        if (port == null) throw new IOException("TownServer is not started; cannot reach " + u.getHost());
        String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
        String query = u.getQuery() == null ? "" : "?" + u.getQuery();
        return new URL("http://127.0.0.1:" + port + "/" + u.getHost().toLowerCase() + path + query);
    }

    private static final class Handler extends URLStreamHandler {
        private final URL jdkDefault;
        private final int defaultPort;

        Handler(URL jdkDefault, int defaultPort) {
            this.jdkDefault = jdkDefault;
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            // Routed https URLs get a plain HttpURLConnection with no TLS, so casting the result
            // to HttpsURLConnection throws ClassCastException.
            if (routed(u)) return target(u).openConnection(Proxy.NO_PROXY);
            return new URL(jdkDefault, u.toExternalForm()).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            // The given proxy is ignored for routed hosts.
            if (routed(u)) return target(u).openConnection(Proxy.NO_PROXY);
            return new URL(jdkDefault, u.toExternalForm()).openConnection(p);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }

        @Override
        protected InetAddress getHostAddress(URL u) {
            // The routed hosts don't resolve here; URL.equals and hashCode then compare host names.
            return routed(u) ? null : super.getHostAddress(u);
        }
    }
}
