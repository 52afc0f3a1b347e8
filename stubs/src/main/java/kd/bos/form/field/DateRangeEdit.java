// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field;

import java.util.Date;

public class DateRangeEdit extends FieldEdit {
    public Date minDate;

    public DateRangeEdit(String key) {
        super(key);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
