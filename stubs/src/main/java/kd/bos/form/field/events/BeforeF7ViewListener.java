// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form.field.events;

/** Called before the form that shows a basedata field's value opens. */
public interface BeforeF7ViewListener {
    void beforeF7View(BeforeF7ViewEvent e);
}
