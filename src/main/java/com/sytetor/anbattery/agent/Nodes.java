/*
 * One agent in a tree of parent and child links. Level and visibility are not stored; each call
 * computes them by walking up the parent chain.
 */
package com.sytetor.anbattery.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理商树的节点
 */
public class Nodes {
    private int id;
    /**
     * The parent's id; a node that is never linked to a parent stays a root.
     */
    private int pId;
    private String username;
    private boolean expand;
    private Nodes parent;
    /**
     * Filled by the tree builder; isLeaf depends only on whether this list is empty.
     */
    private List<Nodes> children = new ArrayList<>();

    public Nodes(int id, int pId, String username) {
        this.id = id;
        this.pId = pId;
        this.username = username;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public Nodes getParent() {
        return parent;
    }

    public void setParent(Nodes parent) {
        this.parent = parent;
    }

    public List<Nodes> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * 没有下级代理商
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        // Example: a root is level 0, its child level 1, and a grandchild level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 所有上级都展开时可见
     */
    public boolean isVisible() {
        // A grandchild is hidden if its parent or grandparent is collapsed; && binds before ||, so
        // a root is always visible.
        return parent == null || parent.isExpand() && parent.isVisible();
    }
}
