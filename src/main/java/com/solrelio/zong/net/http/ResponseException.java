/*
 * Unchecked exception that carries a numeric result code beside its message; CODE_SUCCESS and
 * CODE_RELOGIN name two such codes.
 */
package com.solrelio.zong.net.http;

public class ResponseException extends RuntimeException {

  public static final int CODE_SUCCESS = 0;
  public static final int CODE_RELOGIN = 2;

  public int code;

  ResponseException(int code, String message) {
    super(message);
    this.code = code;
  }
}
