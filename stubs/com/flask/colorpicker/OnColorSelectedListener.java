// Stand-in for colorpicker (com.flask.colorpicker): told each time a colour is picked in the dialog.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
