// Working replacement for the tree-list library's Node (com.zhy.tree.bean, not served): a FileBean
// placed in the tree, with its depth, children and expanded state.
package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

public class Node {
    final FileBean bean;
    final List<Node> children = new ArrayList<Node>();
    Node parent;
    int level;
    boolean expanded;

    Node(FileBean bean) {
        this.bean = bean;
    }

    public String getLoginNo() {
        return bean.loginNo;
    }

    public String getName() {
        return bean.name;
    }

    /** Shown when every node above it is expanded. */
    boolean isVisible() {
        return parent == null || parent.expanded && parent.isVisible();
    }
}
