/*
 * Shows long-duration snackbars pinned to the top of the view's window area. Each public method
 * only picks a fixed background colour for error, success or info text.
 */
package app.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    public static void showError(View view, String message) {
        showSnackbar(view, "#d32f2f", message);
    }

    private static void showSnackbar(View view, String color, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // Color.parseColor reads the hex string and throws IllegalArgumentException for malformed
        // text.
        snackbarView.setBackgroundColor(Color.parseColor(color));
        // Setting gravity TOP moves the bar from its usual bottom position, and the cast requires
        // the view's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    public static void showSuccess(View view, String message) {
        showSnackbar(view, "#43a047", message);
    }

    public static void showInfo(View view, String message) {
        showSnackbar(view, "#616161", message);
    }

}
