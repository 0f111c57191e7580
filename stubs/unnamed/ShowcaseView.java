/*
 * Stand-in for the showcase (tutorial hint) library. show() lays the hint's text over the screen
 * and its target, once per usage id; a tap takes it away, and passes the click on to the target
 * when performClick is set. Animations, size, shape and touch options are not drawn or used.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ShowcaseView {

    public static class ShowcaseViewBuilder {

        private final Activity activity;
        private String text;
        private View target;
        private String usageId;
        private boolean performClick;

        public ShowcaseViewBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShowcaseViewBuilder setDotAnimation(boolean dotAnimation) {
            return this;
        }

        public ShowcaseViewBuilder setFadeAnimation(boolean fadeAnimation) {
            return this;
        }

        public ShowcaseViewBuilder setGravity(ShowcaseGravity gravity) {
            return this;
        }

        public ShowcaseViewBuilder setSize(ShowcaseSize size) {
            return this;
        }

        public ShowcaseViewBuilder setShape(ShowcaseShape shape) {
            return this;
        }

        public ShowcaseViewBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ShowcaseViewBuilder setTarget(View target) {
            this.target = target;
            return this;
        }

        public ShowcaseViewBuilder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public ShowcaseViewBuilder setDismissOnTouch(boolean dismissOnTouch) {
            return this;
        }

        public ShowcaseViewBuilder setCancelable(boolean cancelable) {
            return this;
        }

        public ShowcaseViewBuilder setPerformClick(boolean performClick) {
            this.performClick = performClick;
            return this;
        }

        public ShowcaseViewBuilder setBlockTouches(boolean blockTouches) {
            return this;
        }

        public void show() {
            SharedPreferences shown = activity.getSharedPreferences("showcase", Activity.MODE_PRIVATE);
            if (shown.getBoolean(usageId, false)) {
                return;
            }
            shown.edit().putBoolean(usageId, true).apply();

            final ViewGroup content = activity.findViewById(android.R.id.content);
            final TextView hint = new TextView(activity);
            hint.setText(text);
            hint.setTextColor(Color.WHITE);
            hint.setTextSize(20);
            hint.setGravity(Gravity.CENTER);
            hint.setBackgroundColor(Color.argb(200, 0, 0, 0));
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    content.removeView(hint);
                    if (performClick && target != null) {
                        target.performClick();
                    }
                }
            });
            content.addView(hint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
