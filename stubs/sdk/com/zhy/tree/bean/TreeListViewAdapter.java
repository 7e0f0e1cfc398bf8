// Working replacement for the tree-list library's TreeListViewAdapter (com.zhy.tree.bean, not
// served): builds the tree from FileBeans, lists its visible nodes in a ListView, and on a row click
// expands or collapses that node and tells the OnTreeNodeClickListener.
package com.zhy.tree.bean;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    /** Every node, each after its parent. */
    private final List<Node> allNodes = new ArrayList<Node>();
    /** The rows shown. */
    final List<Node> nodes = new ArrayList<Node>();
    int selectItem = -1;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public TreeListViewAdapter(ListView tree, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        TreeListViewUpdateDate(datas, defaultExpandLevel);
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = nodes.get(position);
                if (!node.children.isEmpty()) {
                    node.expanded = !node.expanded;
                    showVisible();
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        onTreeNodeClickListener = listener;
    }

    /** Marks the row at position as the chosen one. */
    public void setSelectItem(int position) {
        selectItem = position;
        notifyDataSetChanged();
    }

    /** Rebuilds the tree from datas (FileBeans); nodes above defaultExpandLevel start expanded. */
    public void TreeListViewUpdateDate(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        for (T data : datas) {
            FileBean bean = (FileBean) data;
            byId.put(bean.userId, new Node(bean));
        }
        for (T data : datas) {
            Node node = byId.get(((FileBean) data).userId);
            node.parent = byId.get(node.bean.parentId);
            if (node.parent != null) {
                node.parent.children.add(node);
            }
        }
        allNodes.clear();
        for (T data : datas) {
            Node node = byId.get(((FileBean) data).userId);
            if (node.parent == null) {
                add(node, 0, defaultExpandLevel);
            }
        }
        showVisible();
    }

    private void add(Node node, int level, int defaultExpandLevel) {
        node.level = level;
        node.expanded = level < defaultExpandLevel;
        allNodes.add(node);
        for (Node child : node.children) {
            add(child, level + 1, defaultExpandLevel);
        }
    }

    private void showVisible() {
        nodes.clear();
        for (Node node : allNodes) {
            if (node.isVisible()) {
                nodes.add(node);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
