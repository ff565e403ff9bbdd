package org.brametro.sens.domain.sensitivity;

import org.brametro.sens.domain.PlotFormatException;

/**
 * Raised by the sensitivity file parsers for malformed input, keeping the number-parsing cause
 * when there is one.
 */
public class SensitivityFormatException extends PlotFormatException {
	public static final long serialVersionUID = 6000288198160566614L;

	public SensitivityFormatException(String message) {
		super(message);
	}

	public SensitivityFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
