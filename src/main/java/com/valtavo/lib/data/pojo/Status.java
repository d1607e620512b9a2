package com.valtavo.lib.data.pojo;

/** Server tier: free for everyone, or PRO accounts only. */
public enum Status {
    FREE, PRO
}
