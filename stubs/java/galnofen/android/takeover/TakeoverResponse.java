// Stand-in for the Galnofen SDK's loaded takeover. Showing its built-in view only counts the showings.
package galnofen.android.takeover;

public class TakeoverResponse {
    private int shownCount;

    public void showBuiltInView() {
        shownCount++;
    }

    /** How often showBuiltInView was called. */
    public int getShownCount() {
        return shownCount;
    }
}
