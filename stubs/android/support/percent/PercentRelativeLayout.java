// Stand-in for the support library's PercentRelativeLayout (com.android.support:percent, not served by the registry):
// a RelativeLayout whose children may take a share of its width (attribute layout_widthPercent, e.g. "50%").
package android.support.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                float percent = ((LayoutParams) child.getLayoutParams()).mPercentLayoutInfo.widthPercent;
                if (percent >= 0) {
                    child.getLayoutParams().width = Math.round(width * percent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        private final PercentLayoutHelper.PercentLayoutInfo mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            int attr = context.getResources().getIdentifier("layout_widthPercent", "attr", context.getPackageName());
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            mPercentLayoutInfo.widthPercent = a.getFraction(0, 1, 1, -1f);
            a.recycle();
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return mPercentLayoutInfo;
        }
    }
}
