/*
 * Dialog click listener whose onClick ignores every button.
 */
package cn.com.ad4.quad.base;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener{
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
