/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.exception;

public class ProgramException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProgramException(String message) {
        super(message);
    }

    public ProgramException(Throwable cause) {
        super(cause);
    }
}
