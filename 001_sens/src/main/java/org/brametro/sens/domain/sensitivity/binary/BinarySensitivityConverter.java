package org.brametro.sens.domain.sensitivity.binary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.brametro.sens.domain.sensitivity.AutoDetectFormat;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.tools.zip.AutoDecompress;

public class BinarySensitivityConverter {

	/**
	 * Buffer size passed to AutoDecompress when the file is opened.
	 */
	private static final int BUFFER_SIZE = 4096;

	private BinarySensitivityConverter() {
	}

	public static BinarySensitivity convert(File file) throws SensitivityFormatException, IOException {
		AutoDecompress ad = null;
		try {
			ad = AutoDecompress.fromFile(file, BUFFER_SIZE);
			return convert(ad.getInputStream());
		} finally {
			if (ad != null) {
				ad.closeInputStream();
			}
		}
	}

	public static BinarySensitivity convert(InputStream is) throws SensitivityFormatException, IOException {
		// Detection buffers and consumes bytes, so parsers must read adf.getInputStream() and not
		// the original stream.
		AutoDetectFormat.Result adf = AutoDetectFormat.detect(is);
		EFormat fmt = adf.getFormat();
		switch (fmt) {
			case ABBN:
				return convert(AbbnSensitivityFileParser.parse(adf.getInputStream()));
			case TSUNAMI1D:
				return convert(Tsunami1DFileParser.parse(adf.getInputStream()));
			case TSUNAMI3D:
				return convert(Tsunami3DFileParser.parse(adf.getInputStream()));
			case SG33:
				return convert(SG33SensitivityFileParser.parse(adf.getInputStream()));
			case BINARY:
				return BinarySensitivityIO.read(adf.getInputStream(), true);
			// Formats with no converter here, such as MCNP_OUTPUT, end up in this error.
			default:
				throw new SensitivityFormatException("Unsupported format : " + fmt);
		}
	}

	public static BinarySensitivity convert(AbbnSensitivityFile abbn) {

		List<String> tIsotopes = abbn.getIsotopes();
		// One profile is made for every isotope and reaction pair, even when all its values are
		// zero.
		int nbProfiles = tIsotopes.size() * AbbnSensitivityFile.ESensitivityData.values().length;
		double[] eValues = abbn.getEnergyGroups().getBounds();
		int nbEValues = eValues.length;
		int nbGroups = nbEValues - 1;

		BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];
		int iProf = 0;
		for (String tIsotope : tIsotopes) {
			for (AbbnSensitivityFile.ESensitivityData tReaction : AbbnSensitivityFile.ESensitivityData.values()) {
				BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tIsotope, tReaction.name());
				double[] tSens = abbn.getSensitivities(tIsotope, tReaction);
				// Trailing zero groups are trimmed and interior zeros kept. For example, {0.1, 0,
				// 0.2, 0, 0} stops at j = 2 and copies 3 values. An all-zero profile gives an
				// empty array.
				int j = nbGroups - 1;
				while (j >= 0 && tSens[j] == 0.0) {
					j--;
				}
				j++;
				double[] bSens = new double[j];
				System.arraycopy(tSens, 0, bSens, 0, j);

				bProfiles[iProf++] = new BinarySensitivity.Profile(bProfileId, bSens, null);
			}
		}

		return new BinarySensitivity(BinarySensitivity.Flavor.ABBN, eValues, bProfiles);
	}

	public static BinarySensitivity convert(Tsunami1DFile tsu) {
		// Each TSUNAMI 1D profile becomes one binary profile carrying no uncertainty array.
		Tsunami1DFile.ProfileId[] tProfileIds = tsu.getProfiles(true).toArray(new Tsunami1DFile.ProfileId[0]);

		int nbProfiles = tProfileIds.length;
		double[] eValues = tsu.getEValues();
		int nbEValues = eValues.length;
		int nbGroups = nbEValues - 1;

		BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];

		for (int iProf = 0; iProf < tProfileIds.length; iProf++) {
			Tsunami1DFile.Profile tProfile = tsu.getProfile(tProfileIds[iProf]);
			BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tProfile.getIsotopeName(),
					tProfile.getSensitivityName());
			double[] tSens = tProfile.getSensitivities();
			int j = nbGroups - 1;
			while (j >= 0 && tSens[j] == 0.0) {
				j--;
			}
			j++;
			double[] bSens = new double[j];
			System.arraycopy(tSens, 0, bSens, 0, j);
			bProfiles[iProf] = new BinarySensitivity.Profile(bProfileId, bSens, null);
		}

		return new BinarySensitivity(BinarySensitivity.Flavor.TSUNAMI1D, eValues, bProfiles);
	}

	public static BinarySensitivity convert(Tsunami3DFile tsu) {
		Tsunami3DFile.ProfileId[] tProfileIds = tsu.getProfiles(true).toArray(new Tsunami3DFile.ProfileId[0]);

		int nbProfiles = tProfileIds.length;
		double[] eValues = tsu.getEValues();
		int nbEValues = eValues.length;
		int nbGroups = nbEValues - 1;

		BinarySensitivity.Profile[] bProfiles = new BinarySensitivity.Profile[nbProfiles];

		for (int iProf = 0; iProf < tProfileIds.length; iProf++) {
			Tsunami3DFile.Profile tProfile = tsu.getProfile(tProfileIds[iProf]);
			BinarySensitivity.ProfileId bProfileId = new BinarySensitivity.ProfileId(tProfile.getIsotopeName(),
					tProfile.getSensitivityName());
			// These arrays are only read and copied, never modified.
			double[] tSens = tProfile.getSensitivitiesNoCopy();
			double[] tDelt = tProfile.getDeltaSensitivitiesNoCopy();
			int j = nbGroups - 1;
			// A group is trimmed only when both its sensitivity and its uncertainty are zero, so
			// the two arrays keep the same length.
			while (j >= 0 && tSens[j] == 0.0 && tDelt[j] == 0.0) {
				j--;
			}
			j++;
			double[] bSens = new double[j];
			double[] bDelt = new double[j];
			System.arraycopy(tSens, 0, bSens, 0, j);
			System.arraycopy(tDelt, 0, bDelt, 0, j);

			bProfiles[iProf] = new BinarySensitivity.Profile(bProfileId, bSens, bDelt);
		}

		return new BinarySensitivity(BinarySensitivity.Flavor.TSUNAMI3D, eValues, bProfiles);
	}

	public static BinarySensitivity convert(SG33SensitivityFile sg33) throws SensitivityFormatException {

		Set<String> sg33Parameters = sg33.getParameters();

		// Exactly one parameter is accepted; an empty set is rejected as well.
		if (sg33Parameters.size() != 1) {
			throw new SensitivityFormatException("Only support SG33 sensitivities files with a single parameter");
		}

		String sg33Parameter = sg33Parameters.iterator().next();

		double[] commonEValues = null;
		int nbGroups = 0;

		List<BinarySensitivity.Profile> bProfilesList = new ArrayList<>();

		Set<String> sg33Isotopes = sg33.getIsotopeNames(sg33Parameter);
		for (String sg33Isotope : sg33Isotopes) {
			SG33SensitivityFile.Table table = sg33.getTable(sg33Parameter, sg33Isotope);
			String[] sg33Columns = table.getColumns();
			for (int iCol = 0; iCol < sg33Columns.length; iCol++) {
				String sg33Column = sg33Columns[iCol];
				BinarySensitivity.ProfileId prfId = new BinarySensitivity.ProfileId(sg33Isotope, sg33Column);

				double[] eValues = table.getGroups();
				// The first table defines the energy bounds, and every later column must use
				// identical bounds.
				if (commonEValues == null) {
					commonEValues = eValues;
					nbGroups = commonEValues.length - 1;
				} else if (!Arrays.equals(commonEValues, eValues)) {
					throw new SensitivityFormatException(
							"Only support SG33 sensitivities files with a single energy group structure");
				}

				double[] tSens = table.getSensitivities(sg33Column);
				// The relative uncertainties are stored as the binary profile's second array.
				double[] tDelt = table.getRelativeUncertainties(sg33Column);
				int j = nbGroups - 1;
				while (j >= 0 && tSens[j] == 0.0 && tDelt[j] == 0.0) {
					j--;
				}
				j++;
				double[] bSens = new double[j];
				double[] bDelt = new double[j];
				System.arraycopy(tSens, 0, bSens, 0, j);
				System.arraycopy(tDelt, 0, bDelt, 0, j);

				bProfilesList.add(new BinarySensitivity.Profile(prfId, bSens, bDelt));
			}
		}

		return new BinarySensitivity(BinarySensitivity.Flavor.SG33, commonEValues,
				bProfilesList.toArray(new BinarySensitivity.Profile[0]));
	}
}
