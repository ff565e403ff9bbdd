/*
 * Tree node standing for one sensitivity file format: it passes false and true to
 * CheckBoxTreeNode, keeps the EFormat, and uses that format's toString as its label.
 */
package org.brametro.sens.app.gui.sensitivity;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.domain.sensitivity.EFormat;

/**
 * TreeNode that is used to represents format in a SelectionTreeModel.
 */
public class SensitivitySelectionTreeNodeFormat extends CheckBoxTreeNode {
    private final EFormat format;

    public SensitivitySelectionTreeNodeFormat(EFormat format) {
        super(false, true);
        this.format = format;
    }

    public EFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return format.toString();
    }
}
