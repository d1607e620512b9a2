package com.valtavo.lib.data.pojo;

/** A manually added server entry. */
public class MenuItem {
    public String name;
    public String goId;
}
