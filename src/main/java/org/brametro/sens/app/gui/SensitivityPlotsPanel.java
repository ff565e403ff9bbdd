/*
 * Sensitivity flavour of PlotsPanel: it supplies the settings prefix, titles, the list of
 * user-file formats and a fresh selection tree model, and turns a selected plot id into a
 * PlotProducer. getPlotProducer takes the format from the plot path and resolves AUTO through
 * AutoDetectFormat for user files. On each call it parses the whole file with that format's parser
 * and wraps the result in a format-specific producer. Only user-file origins are handled; any
 * other origin raises IllegalStateException, and parser errors propagate to the caller.
 */
package org.brametro.sens.app.gui;

import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.sens.app.SensitivitiesSettings;
import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.AutoDetectFormat;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.ESensitivitiesSortOrder;
import org.brametro.sens.domain.sensitivity.SensitivityPlotPath;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.mcnp.MCNPFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DSensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DSensitivityPlotProducer;

public class SensitivityPlotsPanel extends PlotsPanel<String, SensitivityPlotPath>
{
	/**
	 * The given status bar goes to PlotsPanel; SensitivitiesdummyHandbookPanel passes null here.
	 */
	public SensitivityPlotsPanel(StatusBarInterface statusBarInterface)
	{
		super("SensitivityPlotsPanel", statusBarInterface, SensitivitiesSettings.getInstance(), false, false);
	}

	@Override
	public String getSettingsKeyPrefix()
	{
		return "sensitivities.";
	}

	@Override
	protected String getTitle()
	{
		return "Sensitivity Plot";
	}

	@Override
	public Object[] getUserFileAvailableFormats()
	{
		// Includes AUTO, which getPlotProducer resolves through AutoDetectFormat.
		return EFormat.values();
	}

	@Override
	protected String getYAxisLabel()
	{
		return "Sensitivity";
	}

	@Override
	protected SelectionTreeModel<String, SensitivityPlotPath> selectionTreeModelFactory()
	{
		// A new model is created on every call, ordered by ESensitivitiesSortOrder.DECREASING_ABS.
		return new SensitivitySelectionTreeModel(ESensitivitiesSortOrder.DECREASING_ABS);
	}

	@Override
	protected PlotProducer getPlotProducer(PlotId<SensitivityPlotPath> plotId) throws Exception
	{
		SensitivityPlotPath plotPath = plotId.getPlotPath();
		PlotOrigin<String> plotOrigin = plotPath.getPlotOrigin();
		EFormat format = plotPath.getFormat();
		// Detection runs only for user files; AUTO on any other origin reaches the default branch
		// and throws "Unexpected format : AUTO".
		if (EFormat.AUTO == format && plotOrigin.isUserFile())
		{
			format = AutoDetectFormat.detect(plotOrigin.getUserFile());
		}
		switch (format)
		{
			case ABBN:
			{
				// Each branch casts plotId to its format's id type, so an id built for another
				// format throws ClassCastException here.
				AbbnSensitivityPlotId<SensitivityPlotPath> abbnPlotId = (AbbnSensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					AbbnSensitivityFile sensitivityFile = AbbnSensitivityFileParser.parse(plotOrigin.getUserFile());
					if (sensitivityFile.isEmpty(abbnPlotId.getIsotopeCode(), abbnPlotId.getSensitivityData()))
					{
						// no data to plot: return no plot producer rather than an exception
						return null;
					}
					return new AbbnSensitivityPlotProducer(abbnPlotId, sensitivityFile);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}
			}
			case TSUNAMI1D:
			{
				Tsunami1DSensitivityPlotId<SensitivityPlotPath> tsunami1DPlotId = (Tsunami1DSensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					Tsunami1DFile tsunami1DFile = Tsunami1DFileParser.parse(plotOrigin.getUserFile());
					// Emptiness is judged per profile id, so one file can give a producer for some
					// profiles and null for others.
					if (tsunami1DFile.isEmpty(tsunami1DPlotId.getProfileId()))
					{
						return null;
					}
					return new Tsunami1DSensitivityPlotProducer(tsunami1DPlotId, tsunami1DFile);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}
			}
			case TSUNAMI3D:
			{
				Tsunami3DSensitivityPlotId<SensitivityPlotPath> tsunami3DPlotId = (Tsunami3DSensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					Tsunami3DFile tsunami3DFile = Tsunami3DFileParser.parse(plotOrigin.getUserFile());
					if (tsunami3DFile.isEmpty(tsunami3DPlotId.getProfileId()))
					{
						return null;
					}
					return new Tsunami3DSensitivityPlotProducer(tsunami3DPlotId, tsunami3DFile);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}

			}
			
			case MCNP_OUTPUT:
			{
				// MCNP output is parsed into a Tsunami3DFile and then handled exactly like
				// TSUNAMI3D, with the same id and producer types.
				Tsunami3DSensitivityPlotId<SensitivityPlotPath> mcnpTsunami3DPlotId = (Tsunami3DSensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					Tsunami3DFile mcnpTsunami3DFile = MCNPFileParser.parse(plotOrigin.getUserFile());
					if (mcnpTsunami3DFile.isEmpty(mcnpTsunami3DPlotId.getProfileId()))
					{
						return null;
					}
					return new Tsunami3DSensitivityPlotProducer(mcnpTsunami3DPlotId, mcnpTsunami3DFile);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}
			}
			case SG33:
			{
				SG33SensitivityPlotId<SensitivityPlotPath> sg33PlotId = (SG33SensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					SG33SensitivityFile sg33File = SG33SensitivityFileParser.parse(plotOrigin.getUserFile());
					// no emptiness check for this format
					return new SG33SensitivityPlotProducer(sg33PlotId, sg33File);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}
			}
			case BINARY:
			{
				BinarySensitivityPlotId<SensitivityPlotPath> binaryPlotId = (BinarySensitivityPlotId<SensitivityPlotPath>) plotId;
				if (plotOrigin.isUserFile())
				{
					BinarySensitivity binaryFile = BinarySensitivityIO.read(plotOrigin.getUserFile(), true );
					// no emptiness check for this format
					return new BinarySensitivityPlotProducer(binaryPlotId, binaryFile);
				}
				else
				{
					throw new IllegalStateException("Only user files are supported");
				}
			}

			default:
				throw new IllegalStateException("Unexpected format : " + format);
		}
	}

}
