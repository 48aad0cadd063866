/*
 * Shows comments for one anime in a bottom sheet. newInstance stores the link and title as
 * arguments. On first creation, onViewCreated puts a CommentFragment built from them into
 * comment_container. Each onStart opens the sheet fully expanded, with a transparent container, at
 * 75% of the screen height. Dismissal calls the listener set through setDismissListener.
 */
package info.zalbebex.pro.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import info.zalbebex.pro.R;

public class CommentSheetDialog extends BottomSheetDialogFragment {

    private OnCommentDialogListener listener;

    public static CommentSheetDialog newInstance(String animeLink, String title) {
        CommentSheetDialog fragment = new CommentSheetDialog();

        Bundle bundle = new Bundle();
        bundle.putString("animeLink", animeLink);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_bottom_sheet_comment, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional and is called after the superclass has handled the dismissal.
        if (listener != null) listener.onDismissed();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            // Looks up the sheet's container by the design_bottom_sheet id; if it is not found,
            // the sheet keeps its default look and behavior.
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.qmuiteam.qmui.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                // Clears the container's own background so only the inflated layout's background
                // is drawn.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                // Set initial state to expanded
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                // With collapsing skipped, dragging the expanded sheet down hides it rather than
                // stopping at a peek height.
                bottomSheetBehavior.setSkipCollapsed(true);

                // Set height
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                // The cast truncates; for example, a 2001-pixel-tall display gives 1500.75, so the
                // height becomes 1500.
                layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75); // 75% of screen height
                bottomSheet.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only on first creation; after recreation the child fragment manager restores the
        // existing CommentFragment itself.
        if (savedInstanceState == null) {
            String animeLink = getArguments().getString("animeLink");
            String title = getArguments().getString("title");

            CommentFragment commentFragment = CommentFragment.newInstanceWithSendLayout(animeLink, title, true);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.comment_container, commentFragment)
                    .commit();
        }
    }

    public interface OnCommentDialogListener {
        void onDismissed();
    }

    /**
     * The listener is held in a plain field and not saved in the arguments, so it must be set
     * again after the fragment is recreated.
     */
    public void setDismissListener(OnCommentDialogListener listener) {
        this.listener = listener;
    }
}
