/*
 * Keeps at most one dialog for the whole app in a static field, so showing a new one first closes
 * the one before it. AlertDialogBuilder passes each setter on to a platform AlertDialog.Builder
 * and returns itself, so calls can be chained. Its show() calls dismiss(), stores the created
 * dialog in the shared field, and then calls DialogManager.show(). dismiss() and isShowing() act
 * on that same field, which is null when no dialog is held.
 */
package com.obvonor.obvonor.managers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogManager
{
    /**
     * The one dialog held right now. It is null before any builder show() and after every
     * dismiss().
     */
    private static Dialog _dialog;

    /**
     * Hides the currently shown dialog, if any
     */
    public static void dismiss()
    {
        try
        {
            // A dialog that exists but is not showing is not dismissed, yet the finally block
            // still drops it.
            if (_dialog == null || !_dialog.isShowing()) return;

            _dialog.dismiss();
        } catch (IllegalArgumentException ex)
        {
            // Ignore calls to dismiss if the dialog was never shown
        } catch (Exception ex)
        {
            // Do nothing...
        } finally
        {
            // This runs on every path, including the early return and any caught exception. After
            // dismiss() the field is always null, so isShowing() reports false.
            _dialog = null;
        }
    }

    /**
     * Shows this pending dialog (if any)
     */
    public static void show()
    {
        // The field is private, and only AlertDialogBuilder.show() sets it. Calling show()
        // directly after dismiss() therefore lands here.
        if (_dialog == null)
        {
            throw new RuntimeException("Did not set _dialog before calling show");
        }

        // Touching outside the dialog does not close it. The back key still follows whatever was
        // passed to setCancelable.
        _dialog.setCanceledOnTouchOutside(false);
        _dialog.show();
    }

    /**
     * Determines whether the currently pending dialog is showing
     */
    public static boolean isShowing()
    {
        return (_dialog != null ? _dialog.isShowing() : false);
    }

    /**
     * A simple builder which mimics the android.app.AlertDialog.Builder. The purpose is to set the private _dialog
     * property right before calling show(). This way you don't have to remember to call DialogManager.show(). Any
     * dialog that is already showing is dismissed first.
     */
    public static class AlertDialogBuilder
    {
        /**
         * The wrapped platform builder. Each setter forwards to it and returns this wrapper.
         */
        private AlertDialog.Builder _builder;

        public AlertDialogBuilder(Context context)
        {
            _builder = new AlertDialog.Builder(context);
        }

        public AlertDialogBuilder setTitle(int titleRes)
        {
            _builder.setTitle(titleRes);
            return this;
        }

        public AlertDialogBuilder setTitle(String titleStr)
        {
            _builder.setTitle(titleStr);
            return this;
        }

        public AlertDialogBuilder setContentView(View contentView)
        {
            _builder.setView(contentView);
            return this;
        }

        public AlertDialogBuilder setMessage(int messageRes)
        {
            _builder.setMessage(messageRes);
            return this;
        }

        public AlertDialogBuilder setMessage(String messageStr)
        {
            _builder.setMessage(messageStr);
            return this;
        }

        public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener clickListener)
        {
            _builder.setItems(items, clickListener);
            return this;
        }

        public AlertDialogBuilder setItems(int itemsRes, DialogInterface.OnClickListener clickListener)
        {
            _builder.setItems(itemsRes, clickListener);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int posButtonRes, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setPositiveButton(posButtonRes, onClickListener);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String posButtonStr, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setPositiveButton(posButtonStr, onClickListener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int negButtonRes, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setNegativeButton(negButtonRes, onClickListener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String negButtonStr, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setNegativeButton(negButtonStr, onClickListener);
            return this;
        }

        public AlertDialogBuilder setNeutralButton(int neuButtonRes, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setNeutralButton(neuButtonRes, onClickListener);
            return this;
        }

        public AlertDialogBuilder setNeutralButton(String neuButtonStr, DialogInterface.OnClickListener onClickListener)
        {
            _builder.setNeutralButton(neuButtonStr, onClickListener);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable)
        {
            _builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
        {
            _builder.setOnDismissListener(onDismissListener);
            return this;
        }

        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
        {
            _builder.setOnKeyListener(onKeyListener);
            return this;
        }

        /**
         * Closes any held dialog, builds this one, stores it and shows it. The order matters:
         * dismiss() nulls the field in its finally block, so storing the new dialog before
         * dismissing would lose it and make DialogManager.show() throw.
         */
        public void show()
        {
            DialogManager.dismiss();

            _dialog = _builder.create();
            DialogManager.show();
        }
    }
}
