// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

public class BeforeF7ViewEvent extends EventObject {
    private final BillShowParameter formShowParameter;

    public BeforeF7ViewEvent(Object source, BillShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public BillShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
