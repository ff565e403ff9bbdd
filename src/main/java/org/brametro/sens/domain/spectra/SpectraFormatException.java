/*
 * Reports a spectra format problem as a PlotFormatException, with or without an underlying cause.
 */
package org.brametro.sens.domain.spectra;

import org.brametro.sens.domain.PlotFormatException;

public class SpectraFormatException extends PlotFormatException {
    public static final long serialVersionUID = 6_000_288_198_160_566_614L;
    
    public SpectraFormatException(String message) {
        super(message);
    }
    
    public SpectraFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
