// Stand-in for the support library's PercentLayoutHelper (com.android.support:percent, not served by the registry):
// the share of its parent's width a child takes.
package android.support.percent;

public class PercentLayoutHelper {

    public static class PercentLayoutInfo {
        /** The share of the parent's width, 0..1; negative when the child keeps its own width. */
        public float widthPercent = -1f;
    }
}
