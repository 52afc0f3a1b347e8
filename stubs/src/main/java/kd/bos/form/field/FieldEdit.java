// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/** A field's editor; caption and mustInput are what the form shows. */
public class FieldEdit extends Control {
    public LocaleString caption;
    public boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
