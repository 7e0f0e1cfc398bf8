/*
 * Lists saved account names, and routes row taps to a Handler instead of acting on them. getView
 * fills each row and binds two click listeners that capture the row's position; sendIndex wraps
 * that position in a Message whose what says select or delete, so the handler's thread decides
 * what to change.
 */
package com.example.sunstar.tool.copy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sunstar.R;

import java.util.ArrayList;

/**
 * Rows of the saved-account list under the login field. A tap on the text sends what 1 with
 * "selIndex", a tap on the delete icon sends what 2 with "delIndex".
 */
public class OptionsAdapter extends BaseAdapter {
    /**
     * The caller's list, not a copy of it: the indexes sent refer to it, so the handler must
     * change this list and then refresh the adapter.
     */
    private ArrayList<String> list;
    private Activity activity;
    private Handler handler;

    public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> list) {
        this.activity = activity;
        this.handler = handler;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = activity.getLayoutInflater().inflate(R.layout.login_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.item_text);
        ImageView delImage = (ImageView) convertView.findViewById(R.id.delImage);
        textView.setText(list.get(position));
        // Listeners are bound again on every call, so a recycled row sends its current position
        // and not the one it was built for.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIndex(1, "selIndex", position);
            }
        });
        delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIndex(2, "delIndex", position);
            }
        });
        return convertView;
    }

    private void sendIndex(int what, String key, int position) {
        // A new Message each time carries the position in its Bundle under the given key; handler
        // must not be null.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt(key, position);
        msg.setData(data);
        msg.what = what;
        // Posts to the handler's queue, so the select or delete runs after this click returns.
        handler.sendMessage(msg);
    }
}
