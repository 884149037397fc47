/*
 * Checks MapUtility's geocoding, distance matrix, static map image, distance maths and street-name
 * normalisation. Before any test, a SecretsStub serves secrets on the port PasswordManagerTest
 * uses. A MapsStub's base URL goes into the MapUtility.MAPS_BASE_URL_PROPERTY system property, so
 * calls reach these local servers. Both servers are stopped and the property cleared after the
 * last test. One test clears that property and routes the JVM's HTTP and HTTPS proxies to a local
 * socket to see which request line leaves for the real maps host.
 */
package net.raldarel.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

import net.raldarel.common.data.ImageWrapper;
import net.raldarel.common.data.google.DistanceMatrixElement;
import net.raldarel.common.data.google.DistanceMatrixResponse;
import net.raldarel.common.data.google.GeoCodeResponse;
import net.raldarel.common.data.google.GeoCodeResults;
import net.raldarel.stubs.MapsStub;
import net.raldarel.stubs.SecretsStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapUtilityTest {
    private static final String DISNEYLAND = "1313 Disneyland Drive, Anaheim, CA";
    private static final String GOOGLEPLEX = "1600 Amphitheatre Parkway, Mountain View";
    private static SecretsStub secrets;
    private static MapsStub maps;

    @BeforeClass
    public static void startStandIns() throws Exception {
        secrets = new SecretsStub();
        // The secrets server starts first, as the maps key is read as a secret.
        secrets.start(PasswordManagerTest.SECRETS_PORT);
        maps = new MapsStub();
        // start returns the stub's base URL.
        System.setProperty(MapUtility.MAPS_BASE_URL_PROPERTY, maps.start());
    }

    @AfterClass
    public static void stopStandIns() {
        System.clearProperty(MapUtility.MAPS_BASE_URL_PROPERTY);
        maps.stop();
        secrets.stop();
    }

    @Test
    public void geocodesKnownAddressesOnly() {
        GeoCodeResponse response = MapUtility.geoCodeAddress(DISNEYLAND);
        assertEquals("OK", response.getStatus());
        GeoCodeResults result = response.getResults()[0];
        assertEquals("1313 Disneyland Dr, Anaheim, CA 92802, USA", result.getFormatted_address());
        // The longitude must match to within 1e-9 degrees.
        assertEquals(-117.9189742, result.getGeometry().getLocation().getLng(), 1e-9);
        // getType returns the text of the address component that carries the given type.
        assertEquals("Disneyland Dr", MapUtility.getType(result, "route"));
        assertEquals("92802", MapUtility.getZipCode(result));
        assertEquals("Orange", MapUtility.getCounty(result));

        GeoCodeResults other = MapUtility.geoCodeAddress(GOOGLEPLEX).getResults()[0];
        assertEquals("Santa Clara", MapUtility.getCounty(other));
        assertEquals("94043", MapUtility.getZipCode(other));
        // Coordinates come back as latitude, then longitude.
        assertArrayEquals(new Double[] {37.4220936, -122.083922}, MapUtility.getCoordinates(GOOGLEPLEX));

        assertEquals("ZERO_RESULTS", MapUtility.geoCodeAddress("1 Nowhere Lane, Atlantis").getStatus());
        // A ZERO_RESULTS reply gives null coordinates rather than an exception.
        assertNull(MapUtility.getCoordinates("1 Nowhere Lane, Atlantis"));
    }

    @Test
    public void distanceMatrixAndMapImage() throws Exception {
        Double[] from = MapUtility.getCoordinates(DISNEYLAND), to = MapUtility.getCoordinates(GOOGLEPLEX);
        DistanceMatrixResponse matrix = MapUtility.getDistanceMatrix(DISNEYLAND, GOOGLEPLEX);
        assertEquals("OK", matrix.getStatus());
        assertEquals(1, matrix.getOrigin_addresses().length);
        DistanceMatrixElement element = matrix.getRows()[0].getElements()[0];
        // true gives kilometres, so times 1000 the value is compared in metres with the matrix
        // value, to within one metre.
        assertEquals(MapUtility.getDistanceFromCoordinates(from[0], from[1], to[0], to[1], true) * 1000, element.getDistance().getValue(), 1);
        // false gives miles, which must match the matrix text formatted to one decimal and
        // followed by " mi".
        assertEquals(String.format("%.1f mi", MapUtility.getDistanceFromCoordinates(from[0], from[1], to[0], to[1], false)),
                element.getDistance().getText());

        ImageWrapper map = MapUtility.getMapImage("33.8120918", "-117.9189742", "320x240", "satellite", 15);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.getFileBytes()));
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        // The file name joins "GoogleSatellite" with latitude, longitude and size, separated by
        // "|".
        assertEquals("GoogleSatellite33.8120918|-117.9189742|320x240", map.getFileName());
    }

    @Test
    public void mapImageGoesToGoogleOverHttps() throws Exception {
        MapUtility.normalizeStreet(null); // reads the key before the proxy is set
        // clearProperty returns the old base URL, which the finally block puts back.
        String base = System.clearProperty(MapUtility.MAPS_BASE_URL_PROPERTY);
        String[] proxy = {"http.proxyHost", "https.proxyHost", "http.proxyPort", "https.proxyPort"};
        // The call runs on its own thread because it blocks on the socket this test holds open.
        Thread call = new Thread(() -> MapUtility.getMapImage("1", "2", "10x10", "roadmap", 1));
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            for (int i = 0; i < 4; i++) {
                // The first two names are the proxy hosts and get localhost; the last two are the
                // ports and get the server's port.
                System.setProperty(proxy[i], i < 2 ? "localhost" : "" + server.getLocalPort());
            }
            call.start();
            try (Socket socket = server.accept()) {
                // a plain GET would carry the key in its first line
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                // A CONNECT line means the request was tunnelled as HTTPS to port 443, so its path
                // and key travel inside the encrypted stream.
                assertTrue(line, line.startsWith("CONNECT maps.googleapis.com:443 "));
            }
        } finally {
            // Waits at most ten seconds for the call to end before the proxy settings are cleared.
            call.join(10000);
            for (String name : proxy) {
                System.clearProperty(name);
            }
            System.setProperty(MapUtility.MAPS_BASE_URL_PROPERTY, base);
        }
    }

    @Test
    public void distanceFromCoordinatesAndStreetNormalisation() {
        // One degree of latitude along a meridian is about 111.19 km or 69.09 miles.
        assertEquals(111.19, MapUtility.getDistanceFromCoordinates(40, -75, 41, -75, true), 0.005);
        assertEquals(69.09, MapUtility.getDistanceFromCoordinates(40, -75, 41, -75, false), 0.005);
        // only words of the normalization map change ("main" is not one); the first word never does
        assertEquals("123 N main St", MapUtility.normalizeStreet("123 north main street"));
        assertEquals("north Park Ave", MapUtility.normalizeStreet("north Park avenue"));
        assertNull(MapUtility.normalizeStreet(null));
    }
}
