// Working replacement for the tree-list library's SimpleTreeAdapter (com.zhy.tree.bean, not served):
// draws each row of the tree as layout list_item, indented by depth, with an expanded or collapsed
// icon on a node that has children, and the chosen row highlighted.
package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sunstar.R;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    private final Context context;

    public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(tree, datas, defaultExpandLevel);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        Node node = nodes.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
        icon.setVisibility(node.children.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        icon.setImageResource(node.expanded ? R.drawable.tree_ex : R.drawable.tree_ec);
        ((TextView) convertView.findViewById(R.id.id_treenode_label)).setText(node.getName());
        convertView.setPadding(node.level * 30, 3, 3, 3);
        convertView.setBackgroundResource(position == selectItem ? R.color.car_list_select : android.R.color.transparent);
        return convertView;
    }
}
