// Stand-in for the DataMan reader SDK (closed, not served): the results of one scan.
package c.f.a.a.a;

import java.util.List;

public class c_2 {
    private final List<b_2> results;

    c_2(List<b_2> results) {
        this.results = results;
    }

    public int a() {
        return results.size();
    }

    public b_2 a(int index) {
        return results.get(index);
    }

    /** The results of a scan that read several codes; null when it gave one result. */
    public List<b_2> b() {
        return results.size() > 1 ? results : null;
    }
}
