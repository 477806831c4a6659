package asco.asco.spinnerbuttonlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int internalLayout=0x7f010052;
        public static final int internalMaxHeight=0x7f01004f;
        public static final int internalMaxWidth=0x7f010051;
        public static final int internalMinHeight=0x7f01004e;
        public static final int internalMinWidth=0x7f010050;
        public static final int myTextAppearence=0x7f010065;
        /** numberpicker style
         */
        public static final int numberPickerStyle=0x7f010005;
        public static final int selectionDivider=0x7f01004b;
        public static final int selectionDividerHeight=0x7f01004c;
        public static final int selectionDividersDistance=0x7f01004d;
        public static final int solidColor=0x7f01004a;
        public static final int virtualButtonPressedDrawable=0x7f010053;
    }
    public static final class styleable {
        public static final int[] NumberPicker = {
                0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
                0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
                0x7f010052, 0x7f010053
        };
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int[] Spinnerbutton = {
                0x7f010065
        };
        public static final int Spinnerbutton_myTextAppearence = 0;
    }
    public static final class color {
        public static final int transparent=0x7f0d004d;
    }
    public static final class drawable {
        public static final int item_background_holo_dark=0x7f0200d7;
        public static final int item_background_holo_light=0x7f0200d8;
        public static final int list_selector_background_transition_holo_dark=0x7f0200de;
        public static final int list_selector_background_transition_holo_light=0x7f0200df;
        public static final int np_list_focused_holo=0x7f0200e2;
        public static final int np_list_longpressed_holo=0x7f0200e3;
        public static final int np_list_pressed_holo_dark=0x7f0200e4;
        public static final int np_list_pressed_holo_light=0x7f0200e5;
        public static final int np_list_selector_disabled_holo_dark=0x7f0200e6;
        public static final int np_list_selector_disabled_holo_light=0x7f0200e7;
        public static final int np_numberpicker_selection_divider=0x7f0200e8;
    }
    public static final class id {
        public static final int max=0x7f0e007f;
        public static final int min=0x7f0e007e;
        /** numberpicker
 buttons
         */
        public static final int np__decrement=0x7f0e0021;
        public static final int np__increment=0x7f0e0022;
        /** NumberPicker input text
         */
        public static final int np__numberpicker_input=0x7f0e00d8;
        public static final int pickerroot=0x7f0e007d;
        public static final int spinner=0x7f0e00e3;
        public static final int textView1=0x7f0e0080;
        public static final int textView2=0x7f0e0097;
    }
    public static final class layout {
        public static final int dialog_doublepicker=0x7f03003e;
        public static final int empty=0x7f030043;
        public static final int number_picker_with_selector_wheel=0x7f030062;
        public static final int uielement_spinnerbutton=0x7f03006a;
    }
    public static final class string {
        public static final int app_name=0x7f070033;
    }
    public static final class style {
        /** base style for NumberPicker
         */
        public static final int NPWidget=0x7f0b0089;
        public static final int NPWidget_Holo_Light_NumberPicker=0x7f0b008a;
        public static final int NPWidget_Holo_NumberPicker=0x7f0b008b;
        public static final int NPWidget_NumberPicker=0x7f0b008c;
    }
}
