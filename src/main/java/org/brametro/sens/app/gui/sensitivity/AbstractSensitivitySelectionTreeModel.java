/*
 * Fills the origin nodes of a sensitivity selection tree on demand. When an origin node is about
 * to expand, expandOrigin fills it once, either by parsing a user file or by handing its case id
 * to the subclass. fillOriginNodeFile opens the file through AutoDecompress and resolves an AUTO
 * format by detection. It then asks the subclass for the PLOTPATH and passes the parsed content to
 * the fillNode overload for that format. Each fillNode adds folder nodes (per isotope, or per
 * parameter then isotope for SG33) whose leaves carry plot ids sharing that PLOTPATH.
 */
package org.brametro.sens.app.gui.sensitivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.app.gui.SelectionTreeModel;
import org.brametro.sens.app.gui.SelectionTreeNodeOrigin;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.AutoDetectFormat;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.ESensitivitiesSortOrder;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityOrder;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotId;
import org.brametro.sens.domain.sensitivity.mcnp.MCNPFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFile;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DSensitivityPlotId;
import org.brametro.tools.zip.AutoDecompress;

/**
 * Common code for the sensitivity selection tree models.
 * <p>
 * Contains the code relative to sensitivities files (parsing+display).
 * <p>
 * 
 * @param <ID> type used for identifying one of the root folder.
 * @param <PLOTPATH> type used for representing the path of a plot in the model.
 */
public abstract class AbstractSensitivitySelectionTreeModel<ID extends Comparable<ID>, PLOTPATH extends PlotPath>
        extends SelectionTreeModel<ID, PLOTPATH> implements TreeWillExpandListener {

    /**
     * Buffer size handed to AutoDecompress.fromFile each time a user file is opened.
     */
    private static final int AUTODECOMPRESS_BUFFER_SIZE = 65536;

    /**
     * Fixed at construction; it orders the profiles of each isotope for the Tsunami1D, Tsunami3D
     * and binary formats, while ABBN and SG33 ignore it.
     */
    private final ESensitivitiesSortOrder sensitivitiesSortOrder;

    public AbstractSensitivitySelectionTreeModel(ESensitivitiesSortOrder sensitivitiesSortOrder) {
        this.sensitivitiesSortOrder = sensitivitiesSortOrder;
    }

    /**
     * Creates the PLOTPATH instance for an user file.
     * 
     * @param plotOrigin the plotOrigin.
     * @param format the format of the sensitivity file.
     */
    protected abstract PLOTPATH buildPathForUserFile(PlotOrigin<ID> plotOrigin, EFormat format);

    /**
     * The last component of the event path must be a SelectionTreeNodeOrigin, or the cast below
     * throws ClassCastException. Parsing and I/O exceptions propagate to the caller.
     */
    protected void expandOrigin(TreeExpansionEvent event) throws ExpandVetoException, IOException,
            SensitivityFormatException {

        // The cast cannot check the ID type argument at runtime, hence the suppressed warning.
        @SuppressWarnings("unchecked")
        SelectionTreeNodeOrigin<ID> originNode = (SelectionTreeNodeOrigin<ID>) event.getPath()
                .getLastPathComponent();
        // The expanded flag makes filling happen once, so collapsing and reopening a node does not
        // append a second copy of its children.
        if (originNode.isExpanded()) {
            return;
        }

        PlotOrigin<ID> plotOrigin = originNode.getPlotOrigin();
        // User-file origins are parsed from disk here; all other origins are filled by the
        // subclass from their case id.
        if (plotOrigin.isUserFile()) {
            fillOriginNodeFile(originNode, plotOrigin.getUserFile(), plotOrigin.getUserFileFormat());
        } else {
            fillOriginNodeCase(originNode, plotOrigin.getCaseId());
        }
        // Set only after filling returns normally, so if parsing throws, the node stays unexpanded
        // and the next expansion parses again.
        originNode.setExpanded(true);
    }

    /**
     * Fill an origin node with the content of an user sensitivity file.
     */
    protected void fillOriginNodeFile(final SelectionTreeNodeOrigin<ID> originNode, File userFile, final Object format)
            throws ExpandVetoException, IOException, SensitivityFormatException {

        // check for format
        EFormat sensitivitiesFormat = (EFormat) format;

        // Stays null if fromFile throws, in which case the finally block has nothing to close.
        AutoDecompress ad = null;
        try {
            ad = AutoDecompress.fromFile(userFile, AUTODECOMPRESS_BUFFER_SIZE);
            InputStream is = ad.getInputStream();

            // check for AUTO
            if (EFormat.AUTO == sensitivitiesFormat) {
                // Detection reads from the stream, so parsing continues on the stream held by the
                // result rather than the one detection consumed.
                AutoDetectFormat.Result adfResult = AutoDetectFormat.detect(is);
                // The detected format decides both the path built below and the parser chosen by
                // the switch.
                sensitivitiesFormat = adfResult.getFormat();
                is = adfResult.getInputStream();
            }

            // parse the model
            PlotOrigin<ID> plotOrigin = originNode.getPlotOrigin();
            // Built after detection, so the subclass receives the format the file is actually
            // parsed as.
            PLOTPATH plotPath = buildPathForUserFile(plotOrigin, sensitivitiesFormat);

            // Each case parses the whole stream into an in-memory object and fills the origin node
            // from it. MCNP output is parsed into a Tsunami3DFile, so it gets the Tsunami3D tree
            // layout.
            switch (sensitivitiesFormat) {
            case ABBN:
                AbbnSensitivityFile abbnFile = AbbnSensitivityFileParser.parse(is);
                fillNode(originNode, plotPath, abbnFile);
                break;
            case TSUNAMI1D:
                Tsunami1DFile tsunami1DFile = Tsunami1DFileParser.parse(is);
                fillNode(originNode, plotPath, tsunami1DFile);
                break;
            case TSUNAMI3D:
                Tsunami3DFile tsunami3DFile = Tsunami3DFileParser.parse(is);
                fillNode(originNode, plotPath, tsunami3DFile);
                break;
            case MCNP_OUTPUT:
                Tsunami3DFile mcnpTsunami3DFile = MCNPFileParser.parse(is);
                fillNode(originNode, plotPath, mcnpTsunami3DFile);
                break;
            case SG33:
                SG33SensitivityFile sg33File = SG33SensitivityFileParser.parse(is);
                fillNode(originNode, plotPath, sg33File);
                break;
            case BINARY:
                BinarySensitivity binarySens = BinarySensitivityIO.read(is, true);
                fillNode(originNode, plotPath, binarySens);
                break;
            // Any other format only shows a dialog naming the format argument. The node gets no
            // children and no exception is thrown, so expandOrigin still marks it expanded.
            default:
                JOptionPane.showMessageDialog(null, "Unexpected format : " + String.valueOf(format));
            }
        } finally {
            // Runs whether parsing succeeded or threw, so the decompressed stream is closed on
            // every path once it was opened.
            if (ad != null) {
                ad.closeInputStream();
            }
        }
    }

    /**
     * Fill an origin node with the content of a case.
     */
    protected abstract void fillOriginNodeCase(final SelectionTreeNodeOrigin<ID> originNode, ID caseId);

    /**
     * Fill a TreeNode (from an origin) with the AbbnSensitivityFile content.
     */
    protected void fillNode(CheckBoxTreeNode parentNode, PLOTPATH plotPath,
            AbbnSensitivityFile abbnSensitivityFile) {
        // One folder per isotope code, each holding one enabled leaf for every ESensitivityData
        // constant. Every isotope therefore gets the same leaves, whatever data the file holds for
        // it.
        for (String isotopeCode : abbnSensitivityFile.getIsotopes()) {
            SensitivitySelectionTreeNodeData<PLOTPATH> node1 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                    isotopeCode);

            for (AbbnSensitivityFile.ESensitivityData data : AbbnSensitivityFile.ESensitivityData.values()) {
                AbbnSensitivityPlotId<PLOTPATH> plotId = new AbbnSensitivityPlotId<>(plotPath, data, isotopeCode);
                SensitivitySelectionTreeNodeData<PLOTPATH> node2 = new SensitivitySelectionTreeNodeData<PLOTPATH>(data,
                        plotId, true);
                node1.add(node2);
            }
            parentNode.add(node1);
        }
    }

    /**
     * Fill a TreeNode (from an origin) with the Tsunami1DFile content.
     */
    protected void fillNode(CheckBoxTreeNode parentNode, PLOTPATH plotPath, Tsunami1DFile tsunami1DFile) {
        // Isotope folders follow the iteration order of the sorted set the file returns.
        SortedSet<String> isotopeNames = tsunami1DFile.getIsotopeNames();
        for (String isotopeName : isotopeNames) {
            SensitivitySelectionTreeNodeData<PLOTPATH> node1 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                    isotopeName);

            // The profiles of each isotope come back already ordered by the model's sort order,
            // and leaves are added in that order.
            List<Tsunami1DFile.ProfileId> profilesIds = tsunami1DFile.getProfiles(isotopeName, sensitivitiesSortOrder);
            for (Tsunami1DFile.ProfileId profileId : profilesIds) {
                StringBuilder sb = new StringBuilder();
                sb.append(profileId.getSensitivityName());
                // Zone and material are appended only when present. For example, sensitivity name
                // "capture" with zone 2 and no material gives the label "capture zone #2".
                if (profileId.getZoneNumber() != null) {
                    sb.append(" zone #").append(profileId.getZoneNumber());
                }
                if (profileId.getMaterialNumber() != null) {
                    sb.append(" material #").append(profileId.getMaterialNumber());
                }

                Tsunami1DSensitivityPlotId<PLOTPATH> plotId = new Tsunami1DSensitivityPlotId<>(plotPath, profileId);
                SensitivitySelectionTreeNodeData<PLOTPATH> node2 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                        sb.toString(), plotId, true);
                node1.add(node2);
            }
            parentNode.add(node1);
        }
    }

    /**
     * Fill a TreeNode (from an origin) with the Tsunami3DFile content.
     */
    protected void fillNode(CheckBoxTreeNode parentNode, PLOTPATH plotPath, Tsunami3DFile tsunami3DFile) {
        // Same layout as Tsunami1D, but the label parts are unit, material and region, appended in
        // that order and only when non-null.
        SortedSet<String> isotopeNames = tsunami3DFile.getIsotopeNames();
        for (String isotopeName : isotopeNames) {
            SensitivitySelectionTreeNodeData<PLOTPATH> node1 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                    isotopeName);

            List<Tsunami3DFile.ProfileId> profilesIds = tsunami3DFile.getProfiles(isotopeName, sensitivitiesSortOrder);
            for (Tsunami3DFile.ProfileId profileId : profilesIds) {
                StringBuilder sb = new StringBuilder();
                sb.append(profileId.getSensitivityName());
                if (profileId.getUnitNumber() != null) {
                    sb.append(" unit #").append(profileId.getUnitNumber());
                }
                if (profileId.getMaterialNumber() != null) {
                    sb.append(" material #").append(profileId.getMaterialNumber());
                }
                if (profileId.getRegionNumber() != null) {
                    sb.append(" region #").append(profileId.getRegionNumber());
                }

                Tsunami3DSensitivityPlotId<PLOTPATH> plotId = new Tsunami3DSensitivityPlotId<>(plotPath, profileId);
                SensitivitySelectionTreeNodeData<PLOTPATH> node2 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                        sb.toString(), plotId, true);
                node1.add(node2);
            }
            parentNode.add(node1);
        }
    }

    /**
     * Fill a TreeNode (from an origin) with the SG33SensitivityFile content.
     */
    private void fillNode(CheckBoxTreeNode parentNode, PLOTPATH plotPath, SG33SensitivityFile sg33File) {
        // SG33 has three levels: a folder per parameter, under it a folder per isotope for that
        // parameter, and then one leaf per column of that pair's table.
        SortedSet<String> parameters = sg33File.getParameters();
        for (String parameter : parameters) {
            SensitivitySelectionTreeNodeData<PLOTPATH> node1 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                    parameter);
            SortedSet<String> isotopeNames = sg33File.getIsotopeNames(parameter);
            for (String isotopeName : isotopeNames) {
                SensitivitySelectionTreeNodeData<PLOTPATH> node2 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                        isotopeName);

                // Each parameter and isotope pair is looked up separately, so the set of columns
                // may differ from one isotope to another.
                SG33SensitivityFile.Table t = sg33File.getTable(parameter, isotopeName);
                String[] columns = t.getColumns();
                for (int i = 0; i < columns.length; i++) {
                    SG33SensitivityPlotId<PLOTPATH> plotId = new SG33SensitivityPlotId<>(plotPath, parameter,
                            isotopeName, columns[i]);
                    SensitivitySelectionTreeNodeData<PLOTPATH> node3 = new SensitivitySelectionTreeNodeData<>(
                            columns[i], plotId, !t.isZero(columns[i]));
                    node2.add(node3);
                }
                node1.add(node2);
            }
            parentNode.add(node1);
        }
    }

    /**
     * Fill a TreeNode (from an origin) with the BinarySensitivity content.
     */
    protected void fillNode(CheckBoxTreeNode parentNode, PLOTPATH plotPath, BinarySensitivity binarySensitivity) {
        // organize the profiles by isotopes
        Map<String, Set<BinarySensitivity.ProfileId>> isotopesProfilesMap = new TreeMap<>();

        // Groups profiles by their isotope id string. The TreeMap keeps isotope folders in natural
        // string order, and each HashSet drops profile ids that are equal to one already seen.
        for (BinarySensitivity.ProfileId prfId : binarySensitivity.getProfilesIds()) {
            String isotopeId = prfId.getIsotopeIdStr();
            Set<BinarySensitivity.ProfileId> profilesIds = isotopesProfilesMap.get(isotopeId);
            // The set for an isotope is created the first time that isotope appears and is then
            // reused for its later profiles.
            if (profilesIds == null) {
                isotopesProfilesMap.put(isotopeId, profilesIds = new HashSet<BinarySensitivity.ProfileId>());
            }
            profilesIds.add(prfId);
        }

        // build the model tree
        for (Map.Entry<String, Set<BinarySensitivity.ProfileId>> en : isotopesProfilesMap.entrySet()) {
            String isotopeId = en.getKey();
            Set<BinarySensitivity.ProfileId> profilesIds = en.getValue();

            // sort the profiles
            SortedSet<BinarySensitivity.ProfileId> sortedProfilesIds = new TreeSet<>(
                    BinarySensitivityOrder.getComparator(binarySensitivity,
                            sensitivitiesSortOrder));
            // The TreeSet orders profiles with the comparator chosen for the model's sort order;
            // profiles that this comparator ranks equal end up as a single leaf.
            sortedProfilesIds.addAll(profilesIds);

            // create child node
            SensitivitySelectionTreeNodeData<PLOTPATH> node1 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                    isotopeId);

            for (BinarySensitivity.ProfileId prfId : sortedProfilesIds) {
                BinarySensitivityPlotId<PLOTPATH> plotId = new BinarySensitivityPlotId<>(plotPath, prfId);
                // Leaves are labelled with the reaction id string, since the isotope is already
                // shown by the parent folder.
                SensitivitySelectionTreeNodeData<PLOTPATH> node2 = new SensitivitySelectionTreeNodeData<PLOTPATH>(
                        prfId.getReactionIdStr(), plotId, true);
                node1.add(node2);
            }
            parentNode.add(node1);
        }
    }

}
