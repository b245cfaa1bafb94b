package com.iflytek.autoupdate;

// 更新管理器：应用只把它用作字段类型，没有用到任何成员
public class IFlytekUpdate {
}
