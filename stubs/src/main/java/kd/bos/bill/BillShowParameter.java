// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Opens a bill form; with a pk it shows that stored bill, without one a new bill. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
