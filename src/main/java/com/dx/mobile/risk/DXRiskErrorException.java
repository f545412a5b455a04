/*
 * Unchecked, so SDK methods can throw it without callers declaring it; both constructors only pass
 * their arguments on to RuntimeException.
 */
package com.dx.mobile.risk;

/**
 * Thrown by the SDK when setup or a call into the native core fails, or an argument is refused.
 */
public class DXRiskErrorException extends RuntimeException {
    public DXRiskErrorException(String message) {
        super(message);
    }

    public DXRiskErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
