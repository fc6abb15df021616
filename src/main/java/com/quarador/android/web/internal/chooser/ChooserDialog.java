/*
 * Shows a titled list dialog of file sources for the accept types a page asked for. Both entry
 * points normalise the types into an array, splitting comma-joined values. showDialog then asks
 * ChooserItemFactory for the entries and hands taps to AlbumClickListener and cancels to
 * CancelCallback.
 */
package com.quarador.android.web.internal.chooser;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.quarador.android.web.R;
import com.quarador.android.web.internal.chooser.item.ChooserItem;
import com.quarador.android.web.internal.chooser.item.ChooserItemFactory;

import java.util.List;

final class ChooserDialog {

    /**
     * 选择了黑色字体{@link AlertDialog }样式<br/>
     */
    static void showWithAcceptType(FragmentActivity activity, String acceptType, FileChooserCallback callback) {
        String[] types = null;
        if(!TextUtils.isEmpty(acceptType)){
            if(acceptType.indexOf(",")>0){
               types = acceptType.split(",");
            }else{
               types = new String[]{acceptType};
            }
        }else{
           types = new String[]{ "" };
        }
        showWithAcceptTypes(activity, types, callback);
    }

    static void showWithAcceptTypes(FragmentActivity activity, String[] acceptTypes, FileChooserCallback callback) {
           // Only a one-element array is split, as in showWithAcceptType; longer arrays and null
           // pass through unchanged.
           if(acceptTypes!=null &&
               acceptTypes.length==1
              )
           {
               String acceptType = acceptTypes[0];
               if(acceptType.indexOf(",")>0){
                   acceptTypes = acceptType.split(",");
               }
           }
          showDialog(activity,acceptTypes,callback);
    }

    @NonNull
    private static String[] getItemNames(@NonNull List<ChooserItem> itemList) {
        String[] itemNames = new String[itemList.size()];

        // Starts at -1 because of the pre-increment, so the first name lands at index 0.
        int index = -1;
        for (ChooserItem item : itemList) {
            itemNames[++index] = item.getName();
        }

        return itemNames;
    }

    private static void showDialog(FragmentActivity activity, String[] acceptTypes, FileChooserCallback callback){
        List<ChooserItem> itemList = ChooserItemFactory.create(activity, acceptTypes);
        // With no item list from the factory, no dialog is shown.
        if (itemList == null) return;
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.web_string_file_chooser_title)
                .setItems(getItemNames(itemList), new AlbumClickListener(activity, itemList, callback))
                .setOnCancelListener(new CancelCallback(callback))
                .create()
                .show();
    }
}
