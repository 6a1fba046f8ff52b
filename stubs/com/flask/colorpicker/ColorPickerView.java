// Stand-in for colorpicker (com.flask.colorpicker): only the wheel types are used.
package com.flask.colorpicker;

public final class ColorPickerView {

    private ColorPickerView() {
    }

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
