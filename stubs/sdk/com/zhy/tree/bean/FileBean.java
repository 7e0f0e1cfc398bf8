// Working replacement for the tree-list library's FileBean (com.zhy.tree.bean, not served): one
// row of a tree, found under its parent by parentId; this app adds the user's loginNo.
package com.zhy.tree.bean;

public class FileBean {
    final int userId;
    final int parentId;
    final String name;
    final String loginNo;

    public FileBean(int userId, int parentId, String name, String loginNo) {
        this.userId = userId;
        this.parentId = parentId;
        this.name = name;
        this.loginNo = loginNo;
    }
}
