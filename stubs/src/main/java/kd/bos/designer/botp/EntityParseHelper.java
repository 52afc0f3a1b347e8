// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/** The bill's field tree: header fields by key, each entry with its fields as "entry.field" and text "Entry.Field". */
public class EntityParseHelper {
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        DynamicObjectType type = parameter.entityType;
        TreeNode root = new TreeNode(type.getName(), type.getDisplayName().getLocaleValue());
        add(root, type, "", "", parameter.includePKField);
        return root;
    }

    private static void add(TreeNode node, DynamicObjectType type, String idPrefix, String textPrefix, boolean includePK) {
        for (IDataEntityProperty p : type.getProperties()) {
            String text = textPrefix + p.getDisplayName().getLocaleValue();
            if (p instanceof EntryProp) {
                TreeNode entry = new TreeNode(p.getName(), text);
                add(entry, ((EntryProp) p)._collectionItemPropertyType, p.getName() + ".", text + ".", false);
                node.children.add(entry);
            } else if (includePK || !"id".equals(p.getName())) {
                node.children.add(new TreeNode(idPrefix + p.getName(), text));
            }
        }
    }
}
