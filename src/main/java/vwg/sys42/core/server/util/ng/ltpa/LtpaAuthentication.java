/*
 * Builds the value of an LTPA single sign-on cookie from the current thread's WebSphere security
 * subject. getToken picks a subject, getSSOTokenFromSubject reads the matching token from its
 * private credentials, and getToken Base64-encodes the token bytes into "LtpaToken2=<value>".
 * Lookup failures are logged and rethrown as GenException.
 */
package vwg.sys42.core.server.util.ng.ltpa;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.wsspi.security.token.SingleSignonToken;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Base64;
import java.util.Set;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vwg.sys42.util.exception.GenException;

public class LtpaAuthentication {

  private static final Logger LOG = LoggerFactory.getLogger(LtpaAuthentication.class);

  private static final String TOKEN_NAME = "LtpaToken";

  private static final String COOKIE_NAME = "LtpaToken2";

  private LtpaAuthentication() {

  }

  public static String getToken() throws GenException {

    try {
      // The run-as subject is preferred; the caller subject is used only when no run-as subject is
      // set.
      Subject subject = WSSubject.getRunAsSubject();
      if (subject == null) {
        subject = WSSubject.getCallerSubject();
      }

      SingleSignonToken ssoToken = getSSOTokenFromSubject(subject);

      // Converting the bytes of ssoToken to base-64 encoded string
      String ssoTokenStr = null;
      if (ssoToken != null) {
        ssoTokenStr = Base64.getEncoder().encodeToString(ssoToken.getBytes());
      }

      // When no token is found, string concatenation yields the literal text "LtpaToken2=null"
      // rather than an exception.
      String ssoTokenCookie = COOKIE_NAME + "=" + ssoTokenStr;

      if (LOG.isDebugEnabled()) {
        // the token value itself is a credential and is not written to the log
        LOG.debug("Token: '" + COOKIE_NAME + "=" + (ssoTokenStr == null ? "null" : "***") + "'");
      }

      return ssoTokenCookie;
    }
    catch (WSSecurityException ex) {
      LOG.error("", ex);
      // Callers see only GenException; the WebSphere exception is kept as its cause.
      throw new GenException(ex);
    }
  }

  private static SingleSignonToken getSSOTokenFromSubject(Subject subject) {
    SingleSignonToken ssoToken = null;

    // A null subject gives a null token, which getToken turns into "LtpaToken2=null".
    if (subject == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("subject is null");
      }
      return ssoToken;
    }

    // Reading private credentials needs PrivateCredentialPermission when a security manager is
    // active, so the read runs privileged under this class's permissions.
    ssoToken = AccessController.doPrivileged(new PrivilegedAction<SingleSignonToken>() {
      @Override
      public SingleSignonToken run() {
        Set<SingleSignonToken> ssoTokenSet = subject.getPrivateCredentials(SingleSignonToken.class);

        // Only the version 2 credential named LtpaToken is taken, as the cookie is named LtpaToken2;
        // a version 1 token of the same name is skipped.
        SingleSignonToken ssoToken = ssoTokenSet.stream().filter(sso -> TOKEN_NAME.equals(sso.getName()) && sso.getVersion() == 2).findAny().orElse(null);

        if (LOG.isDebugEnabled()) {
          LOG.debug("Token mit Name '" + TOKEN_NAME + "': " + ssoToken);
        }

        // An empty credential set gives null; if several credentials match, findAny may return any
        // one of them.
        return ssoToken;
      }
    });

    return ssoToken;
  }
}
