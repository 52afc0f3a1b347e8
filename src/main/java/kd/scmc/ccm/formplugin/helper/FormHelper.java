package kd.scmc.ccm.formplugin.helper;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;

public class FormHelper {

    /**
     * Viewing the value of this basedata field opens its form modal.
     */
    public static void registerModalBasedataViewListener(IFormView view, String fieldKey) {
        BasedataEdit edit = view.getControl(fieldKey);
        if (edit != null) {
            edit.addBeforeF7ViewListener(e -> e.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal));
        }
    }
}
