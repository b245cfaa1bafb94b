/*
 * Renders each visible tree node as a row with an expand icon and the username, indented by depth.
 * It builds no tree itself and reads the nodes prepared by TreeListViewAdapter.
 */
package com.sytetor.anbattery.agent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.util.Currency;

import java.util.List;

/**
 * 代理商树的行：展开/收起图标 + 名称，按层级缩进
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the visible nodes, not all nodes, matching getCount.
        Nodes node = mVisibleNodes.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.agent_tree_item, parent, false);
        }
        ImageView agent_tree_icon = (ImageView) convertView.findViewById(R.id.agent_tree_icon);
        TextView agent_tree_label = (TextView) convertView.findViewById(R.id.agent_tree_label);
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with their
            // siblings.
            agent_tree_icon.setVisibility(View.INVISIBLE);
        } else {
            agent_tree_icon.setVisibility(View.VISIBLE);
            agent_tree_icon.setImageResource(node.isExpand() ? R.drawable.agent_tree_open : R.drawable.agent_tree_close);
        }
        agent_tree_label.setText(node.getUsername());
        // Example: a level 2 node gets 2 × 20 dp of left padding; padding is set on every call, so
        // a reused row loses its old indent.
        convertView.setPadding(Currency.dp2px(mContext, 20) * node.getLevel(), 0, 0, 0);
        return convertView;
    }
}
