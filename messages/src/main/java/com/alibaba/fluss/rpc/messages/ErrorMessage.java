/*
 * Lets callers read, set and clear an optional error code and error message on any message that
 * carries them; the setters return the message for chaining.
 */
package com.alibaba.fluss.rpc.messages;

/** A message that carries an optional error code and error message, such as a per-bucket result. */
public interface ErrorMessage {

    boolean hasErrorCode();

    int getErrorCode();

    ErrorMessage setErrorCode(int errorCode);

    ErrorMessage clearErrorCode();

    boolean hasErrorMessage();

    String getErrorMessage();

    ErrorMessage setErrorMessage(String errorMessage);

    ErrorMessage clearErrorMessage();
}
