/*
 * Translucent dialog that shows a list of strings under an optional title. Callers attach an
 * item-click listener after construction.
 */
package com.dralevo.squaredance.paiwu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.paiwu.R;

import java.util.List;

/**
 * 带可选标题的列表菜单
 */
public class MenuDialog extends Dialog {

    private final ListView listView;

    public MenuDialog(Context context, List<String> items, String title) {
        super(context, R.style.translucentDialog);
        setContentView(R.layout.dialog_menu);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        // A null or empty title leaves the title view with whatever visibility the layout gives
        // it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        listView = (ListView) findViewById(R.id.lv_menu);
        // This ArrayAdapter constructor needs the root view of item_menu to be a TextView, and
        // each row shows the string's toString.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_menu, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
