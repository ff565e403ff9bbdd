package org.brametro.sens.domain;

/**
 * Base of the exceptions raised when a file holding plot data is malformed.
 */
public class PlotFormatException extends Exception {
	public static final long serialVersionUID = 6000288198160566614L;

	public PlotFormatException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying parse failure as the cause.
	 */
	public PlotFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
