// Stand-in for the SDK's exchange renderer (not in the project): a render failure with its auction loss code.
package com.velvovik.adapters.exchange.api.exceptions;

public class ExchangeException extends Exception {
    private final int code;

    public ExchangeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
