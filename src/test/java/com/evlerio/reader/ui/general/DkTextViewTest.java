package com.evlerio.reader.ui.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DkTextViewTest {

    @Test
    public void showsSimplifiedTextInTraditionalCharacters() {
        DkTextView view = new DkTextView(RuntimeEnvironment.getApplication());
        view.setChsToChtChars(true);
        view.setFirstLineIndent(2.0);
        view.setText("简体书");
        assertEquals("簡體書", view.getText().toString());
    }
}
