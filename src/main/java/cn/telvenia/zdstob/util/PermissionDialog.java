/*
 * Shows a permission prompt that cannot be cancelled, on an AlertDialog whose window is filled
 * with R.layout.dialog_permission, and then wires its two buttons. The dialog has to be shown
 * before its window content is replaced, and the listeners are attached to the live dialog. "取消"
 * closes it, and the dismiss listener may also finish the activity. "去设置" opens the system details
 * page for this app, then removes the dismiss listener before closing, so the activity is not
 * finished.
 */
package cn.telvenia.zdstob.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.telvenia.zdstob.R;

/**
 * 权限设置弹窗
 */
public class PermissionDialog{

    /**
     * Shows a dialog that cannot be cancelled and sends the user to this app's settings page. When
     * finishActivity is true, "取消" finishes the activity.
     */
    public static void showPermissionDialog(final Activity activity, String message, final boolean finishActivity) {

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // A dialog that was just created is never showing, so this always calls show().
        if (!dialog.isShowing()){
            dialog.show();
        }
        // 不允许取消，拦截返回键
        dialog.setCancelable(false);
        // Returning true consumes both the down and the up event for Back, and other keys keep
        // their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // show() must come first: AlertDialog installs its own content while it is being created,
        // and that would replace a view set earlier.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_permission);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no input field; clearing
        // it lets views in the custom layout bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The caller's message goes into tv_dialog_version_info, and the fixed title goes into
        // tv_dialog_desc.
        TextView messageView = window.findViewById(R.id.tv_dialog_version_info);
        TextView titleView = window.findViewById(R.id.tv_dialog_desc);
        titleView.setText("权限申请");
        messageView.setText(message);

        TextView cancel = window.findViewById(R.id.cancel);
        TextView ok = window.findViewById(R.id.ok);
        cancel.setText("取消");
        ok.setText("去设置");


        // cancel() also dismisses the dialog, so this runs after "取消"; "去设置" removes it first,
        // so the activity stays to receive the settings result.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.cancel();
                if (finishActivity){
                    activity.finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                if (finishActivity){
                    activity.finish();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 打开应用详情页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The URI has the form package:<name>, which selects this app's page in the system
                // settings.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // Request code 2 lets the activity's onActivityResult tell that the user came back
                // from settings.
                activity.startActivityForResult(intent, 2);
                dialog.setOnDismissListener(null);
                dialog.cancel();
            }
        });
    }


}
