/*
 * Checks that a ScanCodeView built from code holds its ImageView as its first child, the same
 * object that getImageView returns.
 */
package com.vellara.scan;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeViewTest {

    @Test
    public void holdsItsImageView() {
        ScanCodeView view = new ScanCodeView(RuntimeEnvironment.getApplication(), null);

        assertSame(view.getImageView(), view.getChildAt(0));
    }
}
