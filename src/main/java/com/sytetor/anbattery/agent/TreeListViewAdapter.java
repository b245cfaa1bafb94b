/*
 * Builds an expandable tree from any objects by reading their id, user_id and username fields
 * through reflection. Each node is linked to the node whose id matches its user_id, and the tree
 * is flattened depth-first into mAllNodes. mVisibleNodes, the list the ListView shows, is rebuilt
 * from mAllNodes whenever a tap expands or collapses a node. Subclasses supply getView and read
 * both lists.
 */
package com.sytetor.anbattery.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的树形 ListView 适配器：由数据对象的 id / user_id(上级) / username 字段建树
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * 按先序排列的全部节点 / 当前可见节点
     */
    protected List<Nodes> mAllNodes = new ArrayList<>();
    protected List<Nodes> mVisibleNodes = new ArrayList<>();
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Nodes node, int position);
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * @param defaultExpandLevel 层级小于它的节点默认展开
     */
    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Any object works if it declares fields with these names; a missing field leaves id or
        // user_id at 0 and username null.
        List<Nodes> nodes = new ArrayList<>();
        for (T t : datas) {
            nodes.add(toNode(t));
        }
        // Every pair is compared, so building takes time that grows with the square of the list
        // size; a node whose user_id matches several ids is added under each, and the last one
        // becomes its parent.
        for (Nodes n : nodes) {
            for (Nodes m : nodes) {
                if (m != n && m.getpId() == n.getId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                }
            }
        }
        // 上级不在列表中的为根
        for (Nodes n : nodes) {
            if (n.isRoot()) {
                // Only roots start the recursion; each child is added by its parent, giving
                // depth-first order such as A, A's child, A's grandchild, then B.
                addNode(n, defaultExpandLevel);
            }
        }
        filterVisibleNodes();
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is in the visible list, which is what the ListView shows.
                Nodes node = mVisibleNodes.get(position);
                if (!node.isLeaf()) {
                    // Toggling a parent changes which descendants are visible, so the visible list
                    // is rebuilt before the redraw.
                    node.setExpand(!node.isExpand());
                    filterVisibleNodes();
                    notifyDataSetChanged();
                }
                // The listener is told about leaves as well as parents, after any toggle.
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    private Nodes toNode(T t) throws IllegalAccessException {
        int id = 0, pId = 0;
        String username = null;
        // getDeclaredFields reads only the class's own fields, not inherited ones; setAccessible
        // lets private fields be read.
        for (Field field : t.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            switch (field.getName()) {
                case "id":
                    id = field.getInt(t);
                    break;
                case "user_id":
                    pId = field.getInt(t);
                    break;
                case "username":
                    username = (String) field.get(t);
                    break;
            }
        }
        return new Nodes(id, pId, username);
    }

    private void addNode(Nodes node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // Example: with defaultExpandLevel 1, roots (level 0) start expanded and deeper nodes
        // start collapsed, so roots and their children show; with 0, only roots show.
        node.setExpand(node.getLevel() < defaultExpandLevel);
        for (Nodes child : node.getChildren()) {
            addNode(child, defaultExpandLevel);
        }
    }

    private void filterVisibleNodes() {
        mVisibleNodes.clear();
        // Walking mAllNodes keeps depth-first order, so children follow their parent.
        for (Nodes node : mAllNodes) {
            if (node.isVisible()) {
                mVisibleNodes.add(node);
            }
        }
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when nodes are expanded or collapsed.
        return position;
    }
}
