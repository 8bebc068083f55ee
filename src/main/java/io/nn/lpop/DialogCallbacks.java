/*
 * Groups the callback interfaces that CustomDialogs' dialogs call back into, one per dialog kind.
 * Most methods get the Dialog, so the caller decides when to dismiss it and can read its result.
 * The private constructor prevents instances; only the nested interfaces are meant to be used.
 */
package io.nn.lpop;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The listeners of the dialogs in CustomDialogs. */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    public interface EpgListener {
        void onCancel(Dialog dialog);

        /**
         * url is the address entered in the dialog, handed over together with the dialog to save.
         */
        void onSave(Dialog dialog, String url);
    }

    public interface InstructionListener {
        void onOk();
    }

    public interface VersionListener {
        void onRemindLater(Dialog dialog);

        void onUpdate(Dialog dialog);
    }

    public interface ConfirmListener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

    public interface UpdateByListener {
        void onCancel(Dialog dialog);

        /**
         * method is an int code for the chosen option; its values are set by the dialog that calls
         * back.
         */
        void onSelect(Dialog dialog, int method);
    }

    public interface YesNoListener {
        void onNo(Dialog dialog);

        void onYes(Dialog dialog);
    }

    public interface SortListener {
        /**
         * sortCode is the int for the chosen sort, passed with the dialog so the caller can close
         * it.
         */
        void onSort(Dialog dialog, int sortCode);
    }

    public interface ProCodeListener {
        void onClose(Dialog dialog);

        void onSubmit(Dialog dialog, String code);
    }

    public interface ProgressListener {
        /**
         * onSetup hands over the dialog's progress bar and percentage text, so the caller drives
         * the progress shown while its work runs.
         */
        void onSetup(Dialog dialog, ProgressBar progressBar, TextView percentage);

        void onCancel(Dialog dialog);
    }

    public interface FolderListener {
        /**
         * Gets only the path, with no dialog; PlayerLauncher.pickDirectory stores that path in
         * preferences before passing it on.
         */
        void onFolderSelected(String path);
    }

    public interface AskPermissionListener {
        void onDeny(Dialog dialog);

        void onAllow(Dialog dialog);
    }

    public interface DeclinePermissionListener {
        void onNo(Dialog dialog);

        void onYes(Dialog dialog);
    }

    public interface AutoBootListener {
        void onChoice(Dialog dialog);
    }

    public interface DeleteListener {
        void onDelete(Dialog dialog);
    }

    public interface NoInternetListener {
        void onCancel(Dialog dialog);

        void onOk(Dialog dialog);
    }

    public interface MultiscreenListener {
        /**
         * Neither method gets a Dialog, so the implementer keeps its own reference if it needs
         * one.
         */
        void onExit();

        void onChangeLayout();
    }

    public interface DeviceTypeListener {
        void onSelected(Dialog dialog);
    }

    public interface ConfirmActionListener {
        void onNegative(Dialog dialog);

        void onPositive(Dialog dialog);
    }

    public interface LayoutListener {
        void onLayoutSelected(int layout);
    }
}
