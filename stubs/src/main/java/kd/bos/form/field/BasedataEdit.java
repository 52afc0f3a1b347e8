// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewListener;

/** A basedata field's editor; its listeners last for one user action, as the plug-ins that add them. */
public class BasedataEdit extends FieldEdit {
    public final List<BeforeF7SelectListener> selectListeners = new ArrayList<>();
    public final List<BeforeF7ViewListener> viewListeners = new ArrayList<>();

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        selectListeners.add(listener);
    }

    public void addBeforeF7ViewListener(BeforeF7ViewListener listener) {
        viewListeners.add(listener);
    }
}
