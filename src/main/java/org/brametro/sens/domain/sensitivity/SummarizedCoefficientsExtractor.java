/*
 * Turns a sensitivity stream into a map from generic profile id to summarized coefficients. Every
 * input is first brought to a BinarySensitivity, either read directly or parsed by a
 * format-specific parser and then converted. Each profile's coefficients then go through
 * SummarizedCoefficients.compute, keyed by the file's flavor and the profile id. The class holds
 * no state and cannot be instantiated.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.sens.domain.sensitivity.mcnp.MCNPFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;

public class SummarizedCoefficientsExtractor {

	/*-------------------------------------------------------------------------------------------------
	 * Constructors
	 *-------------------------------------------------------------------------------------------------
	 */
	//Make this class non-instantiatable and non-heirrable
	private SummarizedCoefficientsExtractor() {		
	}

	/*-------------------------------------------------------------------------------------------------
	 * Public static entry point
	 *-------------------------------------------------------------------------------------------------
	 */
	/** 
	 * Extract summarized informations from a binary sensitivity file.
	 */
	public static Map<SensitivityGenericProfileId, SummarizedCoefficients> 
	extractFromStream_binary(InputStream is) throws IOException {
		// No format detection happens here, so the stream must already hold binary data.
		BinarySensitivity binSens = BinarySensitivityIO.read(is, false);
		
		Map<SensitivityGenericProfileId, SummarizedCoefficients> summaries = new HashMap<>();
		BinarySensitivity.Flavor flavor = binSens.getFlavor();
		for (BinarySensitivity.Profile profile : binSens.getProfiles()) {			
			// A profile id that appears twice in one file replaces the earlier entry in the map.
			summaries.put(
					new SensitivityGenericProfileId(flavor, profile.getProfileId()),
					SummarizedCoefficients.compute(profile.getSens())
			);
		}
		
		return summaries;
	}

	/** 
	 * Extract summarized informations from a sensitivity file (any format).
	 */
	public static Map<SensitivityGenericProfileId, SummarizedCoefficients> 
	extractFromStream(InputStream is) throws IOException, SensitivityFormatException {
		
		// The parsers below read the stream handed back by the detection result, not the one
		// passed in, because is is reassigned to it on the next line.
		AutoDetectFormat.Result detect = AutoDetectFormat.detect(is);
		EFormat sensFormat = detect.getFormat();
		is = detect.getInputStream();

		BinarySensitivity binSens;

		// Each text format has its own parser, and every result is converted to BinarySensitivity
		// so that the summarizing loop below handles all formats the same way.
		switch (sensFormat) {
		case ABBN:
			binSens = BinarySensitivityConverter.convert(AbbnSensitivityFileParser.parse(is));
			break;
		case TSUNAMI1D:
			binSens = BinarySensitivityConverter.convert(Tsunami1DFileParser.parse(is));
			break;
		case TSUNAMI3D:
			binSens = BinarySensitivityConverter.convert(Tsunami3DFileParser.parse(is));
			break;
		case SG33:
			binSens = BinarySensitivityConverter.convert(SG33SensitivityFileParser.parse(is));
			break;
		case MCNP_OUTPUT:
			binSens = BinarySensitivityConverter.convert(MCNPFileParser.parse(is));
			break;
		case BINARY:
			binSens = BinarySensitivityIO.read(is, false);
			break;
		default:
			// A detected format with no case here ends in an IOException, not a
			// SensitivityFormatException.
			throw new IOException("Unsupported sensitivity format : " + sensFormat.name());
		}
		
		// This repeats the summarizing loop of extractFromStream_binary, so the two give identical
		// maps for the same binary content.
		Map<SensitivityGenericProfileId, SummarizedCoefficients> summaries = new HashMap<>();
		BinarySensitivity.Flavor flavor = binSens.getFlavor();
		for (BinarySensitivity.Profile profile : binSens.getProfiles()) {			
			summaries.put(
					new SensitivityGenericProfileId(flavor, profile.getProfileId()),
					SummarizedCoefficients.compute(profile.getSens())
			);
		}
		
		return summaries;

	}

}
