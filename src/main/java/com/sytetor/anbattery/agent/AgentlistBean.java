package com.sytetor.anbattery.agent;

/**
 * 代理商列表项（querrAgent 返回，Gson 解析），user_id 为上级账号 id；
 * TreeListViewAdapter 按字段名读取 id / user_id / username
 */
public class AgentlistBean {
    private int id;
    private int user_id;
    private String username;
}
