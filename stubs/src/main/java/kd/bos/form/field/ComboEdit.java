// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public List<ComboItem> items;

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        this.items = items;
    }
}
