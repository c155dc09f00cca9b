package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for androidx's DialogFragment: a fragment without a place in the layout that shows the dialog from
// onCreateDialog while it exists; V(..) = dismiss.
public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public final Dialog getDialog() {
        return dialog;
    }

    /** Adds this fragment to the manager under the tag; the dialog shows once it is created. */
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(0, this, tag).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(d -> V(false, true));
        // The dialog is created and shown as soon as the view would be made in this stub, where
        // androidx's DialogFragment creates it in onGetLayoutInflater and shows it in onStart.
        dialog.show();
        return null;
    }

    /** dismissInternal(allowStateLoss, fromOnDismiss): closes the dialog and takes the fragment out. */
    public void V(boolean allowStateLoss, boolean fromOnDismiss) {
        Dialog shown = dialog;
        dialog = null;
        if (shown != null && !fromOnDismiss) shown.dismiss();
        FragmentActivity activity = getActivity();
        if (activity != null) activity.getSupportFragmentManager().remove(this);
    }

    public void dismiss() {
        V(false, false);
    }
}
