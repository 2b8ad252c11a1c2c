/*
 * Serves GET requests on /token by writing the string from LtpaAuthentication.getToken() as the
 * response body. A GenException from that call is rethrown inside a ServletException.
 */
package vwg.sys42.core.server.util.ng.ltpa;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vwg.sys42.util.exception.GenException;

@WebServlet("/token")
public class TokenServlet extends HttpServlet {

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      response.getWriter().print(LtpaAuthentication.getToken());
    }
    catch (GenException ex) {
      // Wrapping keeps the original cause while matching doGet's declared exceptions.
      throw new ServletException(ex);
    }
  }
}
