// Stand-in for the host platform's kd.bos API: a plain in-memory host that lets the plug-ins run.
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
