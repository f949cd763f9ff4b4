// Stand-in for the Umeng social SDK, which can't be had here: a failed sign-in.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
