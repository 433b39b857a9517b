package com.evlerio.reader.ui.reading;

/**
 * The quick themes of the reading page, each with its page and text colours.
 */
public enum ReadingTheme {
    THEME1(0xfff6f1e7, 0xff333333),
    THEME14(0xffe3edcd, 0xff2f3a26),
    THEME8(0xffdce8f0, 0xff25313b),
    THEME18(0xff1c1c1e, 0xff8a8a8e);

    final int backgroundColor;
    final int textColor;

    ReadingTheme(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }
}
