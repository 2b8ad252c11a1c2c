/*
 * Integration tests that call the /token endpoint on a server expected at localhost port 9080,
 * with and without Basic credentials, and compare the returned body.
 */
package vwg.sys42.core.server.util.ng.ltpa;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.junit.Test;

public class LtpaAuthenticationIT {

  private static HttpURLConnection get(String credentials) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:9080/security-1.0/token").openConnection();
    if (credentials != null) {
      // Basic scheme: the user:password string is UTF-8 encoded, then Base64 encoded.
      con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    return con;
  }

  private static String body(HttpURLConnection con) throws IOException {
    try (InputStream in = con.getInputStream()) {
      // The \A delimiter matches only the start of input, so next() returns the whole body.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
  }

  @Test
  public void returnsTheUsersSsoCookie() throws IOException {
    HttpURLConnection con = get("alice:secret");
    String body = body(con);
    // The body must equal the cookie's name=value pair, which is the text before the first
    // semicolon.
    assertEquals(con.getHeaderField("Set-Cookie").split(";")[0], body);
  }

  @Test
  public void returnsNullTokenWithoutIdentity() throws IOException {
    assertEquals("LtpaToken2=null", body(get(null)));
  }
}
