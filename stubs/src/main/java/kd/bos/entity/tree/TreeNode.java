// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    public String id;
    public String text;
    public List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The node with the id, searched this many levels down. */
    public TreeNode getTreeNode(String id, int depth) {
        if (this.id.equals(id)) {
            return this;
        }
        for (TreeNode child : depth > 0 ? children : new ArrayList<TreeNode>()) {
            TreeNode found = child.getTreeNode(id, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
