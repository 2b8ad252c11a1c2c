/*
 * Checked exception that only wraps a cause throwable.
 */
package vwg.sys42.util.exception;

public class GenException extends Exception {

  public GenException(Throwable cause) {
    super(cause);
  }
}
