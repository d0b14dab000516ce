/*
 * Callback interface with one method that receives an int view value.
 */
package net.kk.finddoctor.doctor.view;

public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
