package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Stand-in for javiersantos' MaterialStyledDialog (not served): builds a real material-dialogs
 * MaterialDialog whose custom view is a coloured header holding the icon, then title and description.
 */
public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private final MaterialDialog.Builder dialog;
        private CharSequence title;
        private CharSequence description;
        private int headerColor;
        private int icon;
        private Duration animation;

        public Builder(Context context) {
            this.context = context;
            dialog = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            headerColor = colorRes;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            icon = drawableRes;
            return this;
        }

        /** HEADER_WITH_ICON, the one style, puts the icon in the header. */
        public Builder setStyle(Style style) {
            // The style argument is ignored in this stub, which always puts the icon in the
            // coloured header, whereas the library also offers HEADER_WITH_TITLE, which puts the
            // title in the header instead.
            return this;
        }

        public Builder withDialogAnimation(boolean animate, Duration duration) {
            animation = animate ? duration : null;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            dialog.positiveText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialog.onPositive(callback);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            dialog.negativeText(text);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            dialog.onNegative(callback);
            return this;
        }

        /**
         * This stub returns the inner MaterialDialog, whereas the library's Builder.show() returns
         * a MaterialStyledDialog.
         */
        public MaterialDialog show() {
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView header = new ImageView(context);
            header.setBackgroundColor(ContextCompat.getColor(context, headerColor));
            header.setImageResource(icon);
            header.setPadding(0, padding, 0, padding);
            layout.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (CharSequence text : new CharSequence[]{title, description}) {
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setPadding(padding, padding / 2, padding, 0);
                layout.addView(textView);
            }
            if (animation != null) {
                header.setAlpha(0f);
                header.animate().alpha(1f).setDuration(animation.millis);
            }
            return dialog.customView(layout, false).show();
        }
    }
}
