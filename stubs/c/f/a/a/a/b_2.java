// Stand-in for the DataMan reader SDK (closed, not served): one read result.
package c.f.a.a.a;

import android.graphics.Bitmap;

public class b_2 {
    private final Bitmap picture;
    private final String graphics;
    private final String text;
    private final e_2.g_2 symbology;
    private final boolean goodRead;

    b_2(Bitmap picture, String graphics, String text, e_2.g_2 symbology, boolean goodRead) {
        this.picture = picture;
        this.graphics = graphics;
        this.text = text;
        this.symbology = symbology;
        this.goodRead = goodRead;
    }

    /** The picture read, or null when pictures are switched off. */
    public Bitmap a() {
        return picture;
    }

    /** The graphics data for c.e.a.c_2, or null when graphics are switched off. */
    public String b() {
        return graphics;
    }

    public String c() {
        return text;
    }

    public e_2.g_2 d() {
        return symbology;
    }

    /** True for a code read, false for a NO READ. */
    public boolean e() {
        return goodRead;
    }
}
