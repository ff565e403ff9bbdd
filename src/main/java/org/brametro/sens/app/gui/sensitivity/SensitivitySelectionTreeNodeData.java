package org.brametro.sens.app.gui.sensitivity;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

/**
 * TreeNode of the sensitivity selection tree.
 */
public class SensitivitySelectionTreeNodeData<PLOTPATH extends PlotPath> extends CheckBoxTreeNode {
    /**
     * The visual nodeId.
     */
    private final Object nodeId;

    /**
     * The curve associated to the node or null if the folder node is not a profile.
     */
    private final SensitivityPlotId<PLOTPATH> sensitivityPlotId;

    public SensitivitySelectionTreeNodeData(Object nodeId) {
        // A folder node: no plot id and disabled.
        this(nodeId, null, false);
    }

    public SensitivitySelectionTreeNodeData(Object nodeId, SensitivityPlotId<PLOTPATH> sensitivityPlotId, boolean enabled) {
        // Super must run first, so the null check on nodeId comes after it.
        super(sensitivityPlotId != null, sensitivityPlotId == null);

        setEnabled(enabled);

        if (nodeId == null) {
            throw new NullPointerException("nodeId is null");
        }
        this.nodeId = nodeId;
        this.sensitivityPlotId = sensitivityPlotId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public SensitivityPlotId<PLOTPATH> getSensitivityPlotId() {
        return sensitivityPlotId;
    }

    @Override
    public String toString() {
        // nodeId is never null here; enum node ids show their own toString.
        return String.valueOf(nodeId);
    }
}
